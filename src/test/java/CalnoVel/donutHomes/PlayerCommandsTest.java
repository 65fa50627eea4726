/*
 * Checks the player commands end to end: each test joins players, runs command lines and asserts
 * on the recorded chat, sound, menu and teleport lines, reading saved homes back through the
 * console's /ha list. Settings changed with config(...) mid-test apply to later commands in the
 * same test. The last test calls MessageUtils directly for colour codes, hex colours, placeholders
 * and the prefix.
 */
package CalnoVel.donutHomes;

import static org.junit.jupiter.api.Assertions.*;

import CalnoVel.donutHomes.utils.MessageUtils;
import java.util.List;
import net.md_5.bungee.api.ChatColor;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

/** Jobs 3, 4, 6, 7, 10, 11: /sethome, /home, /delhome, /homes, tab completion, quitting; MessageUtils. */
class PlayerCommandsTest extends PluginTest {

    /**
     * Steve's homes as the console's /ha list prints them, used to check names, order, coordinates
     * and the count against the limit.
     */
    String list() {
        return say(server.getConsole(), "ha list Steve");
    }

    @Test
    void sethomeSavesLowercasedNameWithSound() {
        StandInPlayer p = join("Steve");
        p.setLocation(at(10.5, 70, -3.5));
        // Base is stored as base; the list shows 10, 70, -3, so -3.5 is cut toward zero.
        List<String> got = run(p, "sethome Base");
        assertTrue(got.contains("chat: Homes » Home base set."), got.toString());
        assertTrue(got.contains("sound: BLOCK_NOTE_BLOCK_CHIME"));
        assertTrue(list().contains("- base world 10, 70, -3"));
    }

    @Test
    void sethomeAutoNamesAndOverwriteKeepsPlace() {
        StandInPlayer p = join("Steve");
        // Three unnamed homes become home1, home2 and home3; with home2 deleted through the home
        // manager, the next unnamed /sethome is expected to reuse home2.
        for (int i = 0; i < 3; i++) run(p, "sethome");
        plugin.getHomeManager().deleteHome(p.getUniqueId(), "home2");
        assertTrue(say(p, "sethome").contains("Home home2 set."));
        p.setLocation(at(50, 80, 50));
        // HOME1 matches home1, so the home is moved, not added: the list still holds 3 homes, with
        // home1 ahead of home3.
        assertTrue(say(p, "sethome HOME1").contains("Home home1 moved to where you stand."));
        String l = list();
        assertTrue(l.contains("(3/5)") && l.indexOf("- home1 world 50, 80, 50") < l.indexOf("- home3"), l);
    }

    @Test
    void sethomeRefusesBadNamesAndNewNamesPastLimit() {
        StandInPlayer p = join("Steve");
        // The dot is refused, while b_-9 below is accepted, so digits, _ and - pass along with
        // letters.
        assertTrue(say(p, "sethome my.home").contains("may only use letters"));
        // 33 characters are refused and exactly 32 pass, so 32 is the inclusive maximum.
        assertTrue(say(p, "sethome " + "a".repeat(33)).contains("at most 32 characters"));
        assertTrue(say(p, "sethome " + "a".repeat(32)).contains("set."));
        // With the limit at 2 and the 32-letter home plus b_-9 saved, the new name c is refused,
        // but setting b_-9 again only moves it and succeeds.
        config("max-homes.default", 2);
        run(p, "sethome b_-9");
        assertTrue(say(p, "sethome c").contains("limit of 2 homes"));
        assertTrue(say(p, "sethome b_-9").contains("moved"));
        assertTrue(list().contains("(2/2)"));
    }

    @Test
    void homeByNameOrNoName() {
        // Warmup and cooldown at 0 let /home teleport at once and repeat within this test.
        config("teleport-warmup", 0);
        config("teleport-cooldown", 0);
        StandInPlayer p = join("Steve");
        // With the menu on, /home without a name opens it even when no homes exist.
        assertTrue(say(p, "home").contains("menu: Donut Homes (Page 1)"));
        config("gui.enabled", false);
        assertTrue(say(p, "home").contains("You have no homes."));
        p.setLocation(at(10.5, 70, -3.5));
        run(p, "sethome base");
        p.setLocation(at(0.5, 64, 0.5));
        // With the menu off and exactly one home, /home without a name teleports there; with two
        // homes it prints the list instead.
        assertTrue(say(p, "home").contains("teleport: world 10.5 70.0 -3.5"));
        assertTrue(say(p, "home nope").contains("No home called nope."));
        run(p, "sethome mine");
        assertTrue(say(p, "home").contains("Your homes (2/5)"));
        config("gui.enabled", true);
        assertTrue(say(p, "home").contains("menu: Donut Homes (Page 1)"));
        p.setLocation(at(0.5, 64, 0.5));
        // Name lookup ignores case: BASE reaches base.
        String s = say(p, "home BASE");
        assertTrue(s.contains("teleport: world 10.5 70.0 -3.5") && s.contains("Teleported to base."), s);
    }

    @Test
    void delhomeAsksAndConfirmDeletes() {
        StandInPlayer p = join("Steve");
        assertTrue(say(p, "delhome").contains("Usage: /delhome <name>"));
        assertTrue(say(p, "delhome base").contains("No home called base."));
        run(p, "sethome base");
        // /delhome opens a confirm menu instead of deleting; the click on slot 15 closes it and
        // the list still shows 1 of 5, so nothing was deleted.
        assertTrue(say(p, "delhome BASE").contains("menu: Delete base?"));
        assertTrue(server.drag(p, 11) && server.click(p, 15));
        assertNull(p.getOpenMenu());
        assertTrue(list().contains("(1/5)"));
        run(p, "delhome base");
        p.clearReceived();
        // Clicking slot 11 confirms: the deletion message arrives at once, while the menu is
        // expected closed only after two ticks.
        server.click(p, 11);
        assertTrue(p.received().contains("chat: Homes » Home base deleted."));
        server.tick(2);
        assertNull(p.getOpenMenu());
        assertTrue(list().contains("has no homes"));
    }

    @Test
    void homesOpensMenuOrPrintsList() {
        StandInPlayer p = join("Steve");
        assertTrue(say(p, "homes").contains("menu: Donut Homes (Page 1)"));
        config("gui.enabled", false);
        assertTrue(say(p, "homes").contains("You have no homes. Use /sethome to set one."));
        p.setLocation(at(-3.7, 64, 12.9));
        run(p, "sethome base");
        run(p, "sethome mine");
        // The unlimited permission shows the limit as ∞; both homes were set at -3.7, 64, 12.9,
        // which list as -3, 64, 12.
        p.setPermission("donuthomes.homes.unlimited", true);
        List<String> l = run(p, "homes");
        assertEquals(List.of("chat: Your homes (2/∞)", "chat:  - base world -3, 64, 12", "chat:  - mine world -3, 64, 12"), l);
    }

    @Test
    void tabCompletesOwnHomeNames() {
        StandInPlayer p = join("Steve");
        for (String n : List.of("base", "beach", "mine")) run(p, "sethome " + n);
        run(join("Alex"), "sethome bob");
        // Completion matches the prefix ignoring case (B gives base and beach), offers only the
        // player's own homes (Alex's bob is absent) and nothing after the first argument.
        assertEquals(List.of("base", "beach"), server.tabComplete(p, "home B"));
        assertEquals(List.of("base", "beach", "mine"), server.tabComplete(p, "sethome "));
        assertEquals(List.of("mine"), server.tabComplete(p, "delhome m"));
        assertEquals(List.of(), server.tabComplete(p, "home base "));
    }

    @Test
    void quitCancelsWarmupAndDropsCacheAndCooldown() {
        StandInPlayer p = join("Steve");
        run(p, "sethome base");
        // Starts a warmup; quitting must end it, so moving after rejoining brings no cancel
        // message.
        run(p, "home base");
        server.quit("Steve");
        p = join("Steve");
        server.move(p, at(20, 64, 20));
        assertFalse(String.join("\n", p.received()).contains("cancelled"));
        config("teleport-warmup", 0);
        assertTrue(say(p, "home base").contains("Teleported"));
        // The teleport just made starts the default cooldown, so the second /home is refused.
        assertTrue(say(p, "home base").contains("Wait"));
        // Saved straight to storage, the home stays unknown to /home until the player quits and
        // rejoins, which drops the cached homes.
        plugin.getStorageHandler().saveHome(new CalnoVel.donutHomes.models.Home("extra", p.getUniqueId(), at(1, 2, 3), 9));
        assertTrue(say(p, "home extra").contains("No home called"));
        server.quit("Steve");
        p = join("Steve");
        // Teleporting right after the earlier teleport works because quitting also cleared the
        // cooldown.
        assertTrue(say(p, "home extra").contains("Teleported to extra."));
    }

    @Test
    void messagesColourCodesHexAndPlaceholderValues() {
        // & codes become §, and &#55cdfc becomes the Bungee hex colour, while &#GGGGGG is not hex
        // and stays as written.
        assertEquals("\u00a7aHi " + ChatColor.of("#55cdfc") + "x&#GGGGGG", MessageUtils.colorize("&aHi &#55cdfcx&#GGGGGG"));
        // The placeholder value is coloured too: &cred becomes §cred, and the §f before set is
        // expected from the home-set text.
        assertTrue(MessageUtils.formatRaw("home-set", "%home%", "&cred").contains("\u00a7cred \u00a7fset."));
        config("messages.prefix", "&7[H] ");
        // The console's line comes without any colour, the prefix's &7 and the value's hex alike,
        // leaving "[H] Home x set.".
        MessageUtils.send(server.getConsole(), "home-set", "%home%", "&#123456x");
        assertEquals(List.of("chat: [H] Home x set."), server.getConsole().received());
    }
}
