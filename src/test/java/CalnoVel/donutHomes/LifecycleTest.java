/*
 * Checks the plugin's lifecycle on a fresh test server per test: startup output, the storage-type
 * setting and its fallback, homes kept across restarts for both backends, and switching backend
 * with /ha reload. setStorage edits config.yml on disk, so each test follows it with restart() or
 * /ha reload to have the file read again.
 */
package CalnoVel.donutHomes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInPlayer;

/**
 * Jobs 1, 2 and 22: enabling, disabling, the storage choice, restarts and /ha reload.
 */
class LifecycleTest extends PluginTest {

    /**
     * Rewrites the first storage-type line of the saved config.yml, since \\w+ matches one word:
     * "storage-type: YAML" becomes "storage-type: sqlite" for type sqlite. The value goes in as
     * given; the log below shows the plugin uppercasing it.
     */
    private void setStorage(String type) throws Exception {
        File config = new File(plugin.getDataFolder(), "config.yml");
        String text = Files.readString(config.toPath()).replaceFirst("storage-type: \\w+", "storage-type: " + type);
        Files.writeString(config.toPath(), text);
    }

    @Test
    void enableWritesConfigLogsVersionAndRegisters() {
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        assertTrue(server.getLog().contains("[INFO] [DonutHomes] Detected server version: 1.21.4"));
        assertTrue(server.getLog().contains("[INFO] [DonutHomes] Using storage: YAML"));
        StandInPlayer steve = join("Steve");
        assertTrue(say(steve, "sethome base").contains("Home base set."));
        // Stops the server inside the test to see the shutdown message, then starts a fresh one
        // for the @AfterEach stop to shut down.
        server.stop();
        assertTrue(server.getLog().contains("[INFO] [DonutHomes] DonutHomes has been disabled!"));
        startServer();
    }

    @Test
    void unknownStorageTypeFallsBackToYaml() throws Exception {
        // mongo is no known type, so the expected warning names it as MONGO and YAML is used.
        setStorage("mongo");
        restart();
        assertTrue(server.getLog().contains("[WARNING] [DonutHomes] Invalid storage type: MONGO. Defaulting to YAML."));
        assertTrue(server.getLog().contains("[INFO] [DonutHomes] Using storage: YAML"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "sqlite"})
    void homesSurviveRestart(String type) throws Exception {
        setStorage(type);
        restart();
        StandInPlayer steve = join("Steve");
        // 10.5, 70, -3.25 should list as 10, 70, -3: the list cuts toward zero, where the block
        // coordinate would be -4.
        steve.setLocation(at(10.5, 70, -3.25));
        run(steve, "sethome base");
        run(steve, "sethome mine");
        // A new server and plugin are loaded, so the list below can only come from storage.
        restart();
        steve = join("Steve");
        String list = say(server.getConsole(), "ha list Steve");
        assertTrue(list.contains("Steve's homes (2/5)"), list);
        // base must come before mine, the order they were set in.
        assertTrue(list.indexOf("- base world 10, 70, -3") < list.indexOf("- mine"), list);
    }

    @Test
    void reloadSwitchesStorage() throws Exception {
        StandInPlayer steve = join("Steve");
        run(steve, "sethome old");
        // Only the file changes; the loaded config still says YAML until /ha reload reads it.
        setStorage("SQLITE");
        assertTrue(say(server.getConsole(), "ha reload").contains("Config reloaded."));
        assertTrue(server.getLog().contains("[INFO] [DonutHomes] Using storage: SQLITE"));
        // The SQLite file is empty, and new homes go there, not to homes.yml.
        assertTrue(say(steve, "home old").contains("No home called old."));
        run(steve, "sethome fresh");
        restart();
        // After the restart the count of 1 shows that only fresh is stored in SQLite, and
        // homes.yml must not contain it.
        assertTrue(say(server.getConsole(), "ha count Steve").contains("Steve: 1/5"));
        assertFalse(Files.readString(new File(plugin.getDataFolder(), "homes.yml").toPath()).contains("fresh"));
    }
}
