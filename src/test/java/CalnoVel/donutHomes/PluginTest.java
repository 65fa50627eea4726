package CalnoVel.donutHomes;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInSender;
import standin.StandInServer;

/**
 * Runs the plugin as the stand-in server loads it: from plugin.yml on the test classpath, with
 * its data folder under a fresh server folder.
 */
abstract class PluginTest {

    @TempDir
    File root;
    StandInServer server;
    DonutHomes plugin;

    @BeforeEach
    void startServer() {
        server = new StandInServer(root);
        plugin = (DonutHomes) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    void restart() {
        server.stop();
        startServer();
    }

    /** Changes a setting in the loaded config, as an admin's edit before /ha reload would. */
    void config(String path, Object value) {
        plugin.getConfig().set(path, value);
    }

    StandInPlayer join(String name) {
        return server.join(name, false);
    }

    /** Runs a command line and returns what the sender received from it. */
    List<String> run(StandInSender sender, String line) {
        sender.clearReceived();
        server.dispatchCommand(sender, line);
        return sender.received();
    }

    /** Same, joined into one text for contains checks. */
    String say(StandInSender sender, String line) {
        return String.join("\n", run(sender, line));
    }

    /** Ticks the server for whole seconds and returns what the player received meanwhile. */
    String waitSeconds(StandInSender sender, double seconds) {
        sender.clearReceived();
        server.tick((int) Math.round(seconds * 20));
        return String.join("\n", sender.received());
    }

    Location at(double x, double y, double z) {
        return new Location(Bukkit.getWorld("world"), x, y, z);
    }
}
