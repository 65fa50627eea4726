/*
 * Tests the /homeadmin subcommands by running command lines on the test server as an op admin,
 * another player or the console. It checks the chat text that say returns or the list of output
 * lines that run returns. home() sets homes directly through HomeManager at y 64, under the UUID
 * offlineUuid gives for a name, so a player's homes can be checked after they quit. Before each
 * test, Admin joins as an op and Steve as an ordinary player.
 */
package CalnoVel.donutHomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import CalnoVel.donutHomes.models.Home;
import standin.StandInPlayer;
import standin.StandInServer;

/** Jobs 12-21 and 23: /homeadmin (/ha) typed by an op admin or the console. */
class AdminCommandTest extends PluginTest {

    StandInPlayer admin;
    StandInPlayer steve;

    @BeforeEach
    void players() {
        admin = server.join("Admin", true);
        steve = join("Steve");
    }

    /**
     * This is the same UUID the joined player has: homes Steve sets with /sethome are found under
     * id("Steve").
     */
    static UUID id(String name) {
        return StandInServer.offlineUuid(name);
    }

    /**
     * y is always 64, so the listings expected below show 64 as the middle coordinate.
     */
    void home(String owner, String name, String world, double x, double z) {
        plugin.getHomeManager().setHome(name, id(owner), new Location(Bukkit.getWorld(world), x, 64, z));
    }

    int count(String owner) {
        return plugin.getHomeManager().getHomeCount(id(owner));
    }

    /**
     * On failure, the whole output is shown as the message.
     */
    void assertHas(String text, String... parts) {
        for (String p : parts) {
            assertTrue(text.contains(p), text);
        }
    }

    @Test
    void helpForHelpNoArgsAndUnknownSubcommand() {
        // A bare "ha", "ha help" and an unknown subcommand all print the same help.
        for (String line : List.of("ha", "ha help", "homeadmin bogus")) {
            assertHas(say(admin, line), "DonutHomes Admin", "/ha list <player>", "/ha search <radius>", "/ha reload");
        }
    }

    @Test
    void listShowsCountMaxAndEntriesAlsoOffline() {
        // Alex has joined but has no homes. Steve quits before the listing, showing that it works
        // for offline players. Ghost never joined.
        join("Alex");
        assertHas(say(admin, "ha list Alex"), "Alex has no homes.");
        home("Steve", "base", "world", 10, -3);
        home("Steve", "mine", "world_nether", 1, 2);
        server.quit("Steve");
        String list = say(admin, "ha list Steve");
        // 2/5 uses the default limit of 5; coordinates are printed as whole numbers.
        assertHas(list, "Steve's homes (2/5)", "- base world 10, 64, -3", "- mine world_nether 1, 64, 2");
        assertHas(say(admin, "ha list Ghost"), "No player called Ghost was found.");
    }

    @Test
    void tpTeleportsAdminToHome() {
        home("Steve", "base", "world", 10.5, -3.5);
        // "BASE" finds "base", so the name lookup ignores case. A missing home gives exactly one
        // chat line and no teleport.
        assertHas(say(admin, "ha tp Steve BASE"), "teleport: world 10.5 64.0 -3.5", "Teleported to base of Steve.");
        List<String> got = run(admin, "ha tp Steve nope");
        assertEquals(List.of("chat: Homes » Steve has no home called nope."), got);
    }

    @Test
    void deleteAndAliasesTellOnlineOwner() {
        home("Steve", "a", "world", 1, 1);
        home("Steve", "b", "world", 2, 2);
        home("Steve", "c", "world", 3, 3);
        steve.clearReceived();
        // The delete matches "A" to "a", and the online owner is told. "del" and "remove" behave
        // the same as "delete".
        assertHas(say(admin, "ha delete Steve A"), "Deleted a of Steve.");
        assertHas(String.join("\n", steve.received()), "Home a deleted.");
        assertHas(say(admin, "ha del Steve b"), "Deleted b of Steve.");
        assertHas(say(admin, "ha remove Steve c"), "Deleted c of Steve.");
        assertEquals(0, count("Steve"));
        assertHas(say(admin, "ha delete Steve a"), "Steve has no home called a.");
    }

    @Test
    void deleteAllAsksThenConfirmDeletesAndTellsPlayer() {
        home("Steve", "a", "world", 1, 1);
        home("Steve", "b", "world", 2, 2);
        // The first call only asks for confirmation and states the count; nothing is deleted until
        // the "confirm" form is used.
        assertHas(say(admin, "ha deleteall Steve"), "This deletes all 2 homes of Steve", "/ha deleteall Steve confirm");
        assertEquals(2, count("Steve"));
        steve.clearReceived();
        assertHas(say(admin, "ha deleteall Steve confirm"), "Deleted all 2 homes of Steve.");
        assertHas(String.join("\n", steve.received()), "An admin has deleted all your homes.");
        assertEquals(0, count("Steve"));
        assertHas(say(admin, "ha deleteall Steve"), "Steve has no homes to delete.");
    }

    @Test
    void confirmForAnotherTargetReasksInsteadOfDeleting() {
        join("Alex");
        home("Steve", "a", "world", 1, 1);
        home("Alex", "x", "world", 1, 1);
        run(admin, "ha deleteall Steve");
        // Confirming for Alex, who was never asked about, asks again and deletes nothing.
        assertHas(say(admin, "ha deleteall Alex confirm"), "This deletes all 1 homes of Alex");
        assertEquals(1, count("Alex"));
        assertEquals(1, count("Steve"));
        // After the ask about Alex, Steve's earlier request no longer counts either.
        assertHas(say(admin, "ha deleteall Steve confirm"), "This deletes all 1 homes of Steve");
        assertEquals(1, count("Steve"));
    }

    @Test
    void setAtAdminSpotWithNameChecksAndLimitWarning() {
        // The home is set at the admin's position in the nether, not at Steve's. "MyBase" is
        // stored as "mybase".
        admin.setLocation(new Location(Bukkit.getWorld("world_nether"), 100.5, 70, 200.5));
        steve.clearReceived();
        String out = say(admin, "ha set Steve MyBase");
        assertHas(out, "Set home mybase for Steve.");
        assertFalse(out.contains("past their limit"), out);
        assertHas(String.join("\n", steve.received()), "Home mybase set.");
        Home h = plugin.getHomeManager().getHome(id("Steve"), "mybase");
        assertEquals("mybase", h.getName());
        assertEquals("world_nether", h.getWorldName());
        assertEquals(200.5, h.getZ());
        // "!" is rejected, and so is a 33-character name against the 32 maximum.
        assertHas(say(admin, "ha set Steve bad!name"), "Home names may only use letters");
        assertHas(say(admin, "ha set Steve " + "x".repeat(33)), "at most 32 characters");
        // Adds h2 to h5, bringing Steve to his limit of 5.
        for (int i = 2; i <= 5; i++) {
            home("Steve", "h" + i, "world", i, i);
        }
        // Setting the existing "mybase" again keeps the count at 5, so there is no warning.
        assertFalse(say(admin, "ha set Steve mybase").contains("past their limit"));
        // A sixth home is still set by the admin; only a warning is added, and the count becomes
        // 6.
        assertHas(say(admin, "ha set Steve extra"), "Set home extra for Steve.",
                "Steve is now past their limit of 5 homes.");
        assertEquals(6, count("Steve"));
    }

    @Test
    void infoShowsDetails() {
        // Two /sethome calls give "base" order 2; yaw 90 and pitch 45 are shown with the location.
        steve.setLocation(new Location(Bukkit.getWorld("world"), 10.25, 70, -3.5, 90f, 45f));
        run(steve, "sethome first");
        run(steve, "sethome base");
        String info = say(admin, "ha info Steve Base");
        assertHas(info, "Home info", "Name: base", "Owner: Steve (" + id("Steve") + ")", "World: world",
                "Location: 10.25, 70.00, -3.50", "Yaw/Pitch: 90.0 / 45.0", "Order: 2", "World loaded: ✔ Yes",
                "Created: " + new SimpleDateFormat("MM/dd/yyyy").format(
                        new Date(plugin.getHomeManager().getHome(id("Steve"), "base").getCreatedAt())));
    }

    @Test
    void homeInUnloadedWorldRefusedByTpAndShownNotLoadedByInfo() {
        // Saved straight to storage in a world that is not loaded. The cache is then cleared so
        // HomeManager reads this home back.
        plugin.getStorageHandler().saveHome(new Home("lost", id("Steve"), "gone_world", 5, 64, 5, 0f, 0f,
                System.currentTimeMillis(), 1));
        plugin.getHomeManager().clearCache();
        String tp = say(admin, "ha tp Steve lost");
        assertHas(tp, "The world for this home no longer exists!");
        assertFalse(tp.contains("teleport:"), tp);
        assertHas(say(admin, "ha info Steve lost"), "World: gone_world", "World loaded: ✘ No");
        // Refusing the teleport does not remove the home.
        assertEquals(1, count("Steve"));
    }

    @Test
    void searchNearestFirstSameWorldWithinLimit() {
        // Only homes in the admin's world and within the radius are listed, nearest first: the
        // nether home and the one 400 away are left out at radius 50.
        join("Alex");
        home("Steve", "far", "world", 30.5, 0.5);
        home("Alex", "near", "world", 5.5, 0.5);
        home("Steve", "nether", "world_nether", 1, 1);
        home("Steve", "out", "world", 400.5, 0.5);
        String out = say(admin, "ha search 50");
        assertHas(out, "Homes within 50 blocks:", "Alex - near (5 blocks)", "Steve - far (30 blocks)");
        assertTrue(out.indexOf("near") < out.indexOf("far"), out);
        assertFalse(out.contains("nether") || out.contains("out"), out);
        // 500 is the largest radius accepted; 501 is refused, and a non-number prints the usage.
        assertHas(say(admin, "ha search 500"), "Steve - out (400 blocks)");
        assertHas(say(admin, "ha search 501"), "The radius may be at most 500.");
        assertHas(say(admin, "ha search ten"), "Usage: /ha search <radius>");
        // Moving the admin far from every home leaves nothing within 10 blocks.
        admin.setLocation(at(1000, 64, 1000));
        assertHas(say(admin, "ha search 10"), "No homes within 10 blocks.");
    }

    @Test
    void countPerPlayerAndServerTotalsWithTopTen() {
        // Steve has 2 homes and eleven players have 1 each, giving 12 players and 13 homes.
        home("Steve", "a", "world", 1, 1);
        home("Steve", "b", "world", 2, 2);
        for (int i = 0; i < 11; i++) {
            join("P" + i);
            home("P" + i, "h", "world", i, i);
        }
        assertHas(say(admin, "ha count Steve"), "Steve: 2/5 homes");
        List<String> all = run(server.getConsole(), "ha count");
        assertHas(String.join("\n", all), "Home statistics", "Players with homes: 12",
                "Total homes: 13", "Top Players:");
        // Only lines shaped like "name: n/m homes" are counted as table rows. There are 10 of
        // them, with Steve first as the player with the most homes.
        List<String> rows = all.stream().filter(l -> l.matches(".*: \\d+/\\d+ homes")).toList();
        assertEquals(10, rows.size(), all.toString());
        assertTrue(rows.get(0).contains("Steve: 2/5"), all.toString());
    }

    @Test
    void limitOnlineRealOrUnlimitedOfflineDefault() {
        home("Steve", "a", "world", 1, 1);
        // Online, the vip permission raises Steve's limit to 10, and the op Admin has no limit.
        // Once Steve is offline, the default of 5 is reported.
        steve.setPermission("donuthomes.homes.vip", true);
        assertHas(say(admin, "ha limit Steve"), "Steve has 1 homes of a limit of 10.");
        assertHas(say(admin, "ha limit Admin"), "Admin has 0 homes and no limit.");
        server.quit("Steve");
        assertHas(say(admin, "ha limit Steve"), "Steve has 1 homes of a limit of 5 (default — player is offline).");
    }

    @Test
    void tabCompletion() {
        home("Steve", "base", "world", 1, 1);
        home("Steve", "barn", "world", 2, 2);
        // Subcommands are suggested in this fixed order and filtered by prefix. Later arguments
        // suggest player names, radius values, the target's home names, or "confirm". Steve, who
        // is not an admin, gets nothing.
        assertEquals(List.of("help", "list", "tp", "delete", "deleteall", "set", "info", "search", "count", "limit",
                "reload"), server.tabComplete(admin, "ha "));
        assertEquals(List.of("delete", "deleteall"), server.tabComplete(admin, "ha de"));
        assertEquals(List.of("Steve"), server.tabComplete(admin, "ha list st"));
        assertEquals(List.of("10", "100"), server.tabComplete(admin, "ha search 1"));
        assertEquals(List.of("base", "barn"), server.tabComplete(admin, "ha del Steve ba"));
        assertEquals(List.of("confirm"), server.tabComplete(admin, "ha deleteall Steve "));
        assertEquals(List.of(), server.tabComplete(steve, "ha "));
    }

    @Test
    void baseAndSubPermissionBothRequired() {
        // Bob has the base permission but is denied list; count is allowed. Carl has count without
        // the base permission and is denied, so both permissions are required.
        StandInPlayer bob = join("Bob");
        bob.setPermission("donuthomes.admin", true);
        bob.setPermission("donuthomes.admin.list", false);
        bob.setPermission("donuthomes.admin.count", true);
        assertHas(say(bob, "ha list Steve"), "You do not have permission to use this.");
        assertHas(say(bob, "ha count Steve"), "Steve: 0/5 homes");
        StandInPlayer carl = join("Carl");
        carl.setPermission("donuthomes.admin.count", true);
        assertEquals(List.of("chat: Homes » You do not have permission to use this."), run(carl, "ha count Steve"));
    }

    @Test
    void playerOnlySubcommandsRefuseConsoleAndUnknownPlayerIsReported() {
        home("Steve", "base", "world", 1, 1);
        // Player-only subcommands are refused for the console, and "x" is not set.
        for (String line : List.of("ha tp Steve base", "ha set Steve x", "ha search 10")) {
            assertHas(say(server.getConsole(), line), "Only players can use this command.");
        }
        assertNull(plugin.getHomeManager().getHome(id("Steve"), "x"));
        // Each subcommand that takes a player reports an unknown one.
        for (String line : List.of("list", "tp", "delete", "deleteall", "set", "info", "count", "limit")) {
            assertHas(say(admin, "ha " + line + " Ghost base"), "No player called Ghost was found.");
        }
    }
}
