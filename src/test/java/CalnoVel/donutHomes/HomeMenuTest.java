/*
 * Drives the homes menu with clicks and drags on the test server. It checks item types and
 * colour-stripped text in the open menu's slots, and the lines a click produced, and it also tests
 * home-limit tiers. As the assertions show, the menu has homes in slots 12 to 16, five per page,
 * with dyes below them, page info in 10, and arrows in 27 and 35. steve(n) runs /sethome n times,
 * which names the homes home1, home2 and so on.
 */
package CalnoVel.donutHomes;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

/** Jobs 8 and 9: the homes menu and home limits. */
class HomeMenuTest extends PluginTest {

    /**
     * Returns null for an empty slot.
     */
    Material type(StandInPlayer p, int slot) {
        ItemStack i = p.getOpenMenu().getItem(slot);
        return i == null ? null : i.getType();
    }

    /**
     * Joins the display name with the lore list, as in "[a, b]", with colour codes removed.
     */
    String text(StandInPlayer p, int slot) {
        var m = p.getOpenMenu().getItem(slot).getItemMeta();
        return ChatColor.stripColor(m.getDisplayName() + " " + m.getLore());
    }

    /**
     * Clears earlier output, clicks and asserts true, then ticks once so a menu reopened on the
     * next tick is included in the returned lines.
     */
    String click(StandInPlayer p, int slot) {
        p.clearReceived();
        assertTrue(server.click(p, slot));
        server.tick(1);
        return String.join("\n", p.received());
    }

    StandInPlayer steve(int homes) {
        StandInPlayer p = join("Steve");
        p.setLocation(at(10.5, 70, -3.5));
        for (int i = 0; i < homes; i++) run(p, "sethome");
        return p;
    }

    @Test
    void menuShowsHomesTeleportsAndCancelsEveryClick() {
        // With no warmup, a click teleports at once.
        config("teleport-warmup", 0);
        StandInPlayer p = steve(2);
        run(p, "homes");
        assertTrue(text(p, 10).contains("Homes: 2/5, Page: 1/1"), text(p, 10));
        assertEquals(LIGHT_BLUE_DYE, type(p, 19));
        assertEquals("⌂ home2 [World: world, Location: 10, 70, -3, , Click to teleport]", text(p, 13));
        assertEquals(LIGHT_BLUE_DYE, type(p, 22));
        assertTrue(type(p, 14) == GRAY_BED && text(p, 14).contains("Home 3") && type(p, 23) == GRAY_DYE);
        assertTrue(type(p, 27) == GRAY_STAINED_GLASS_PANE && type(p, 35) == GRAY_STAINED_GLASS_PANE);
        assertNull(type(p, 0));
        // Clicks on an empty slot, on slot 40 outside the menu and on a pane, and a drag, all
        // return true while the menu is open; the drag returns false once it is closed.
        assertTrue(server.click(p, 0) && server.click(p, 40) && server.click(p, 27) && server.drag(p, 12));
        // Moving away first means the teleport line proves the click moved the player.
        p.setLocation(at(0.5, 64, 0.5));
        assertTrue(click(p, 12).contains("teleport: world 10.5 70.0 -3.5"));
        assertNull(p.getOpenMenu());
        assertFalse(server.drag(p, 12));
    }

    @Test
    void arrowsTurnPagesAndLastPageShowsOnlySlotsUnderLimit() {
        // A limit of 12 gives three pages of five slots.
        config("max-homes.default", 12);
        StandInPlayer p = steve(0);
        run(p, "homes");
        assertTrue(type(p, 27) == GRAY_STAINED_GLASS_PANE && text(p, 35).contains("Go to page 2"));
        assertTrue(click(p, 35).contains("menu: Donut Homes (Page 2)"));
        assertTrue(text(p, 27).contains("Go to page 1") && text(p, 12).contains("Home 6"));
        click(p, 35);
        // Page 3 holds homes 11 and 12; slot 14 is past the limit and stays empty, and no next
        // arrow is shown.
        assertTrue(text(p, 13).contains("Home 12") && type(p, 14) == null && type(p, 35) == GRAY_STAINED_GLASS_PANE);
        // The gray pane on the last page opens nothing.
        assertFalse(click(p, 35).contains("menu:"));
        assertTrue(click(p, 27).contains("menu: Donut Homes (Page 2)"));
        p.setPermission("donuthomes.homes.unlimited", true);
        run(p, "sethome");
        run(p, "homes");
        // Unlimited shows ∞, and one home still gives a page count of 2.
        assertTrue(text(p, 10).contains("Homes: 1/∞, Page: 1/2"), text(p, 10));
    }

    @Test
    void emptyBedSetsLowestFreeHomeAndRedrawsPage() {
        config("max-homes.default", 12);
        StandInPlayer p = steve(3);
        // The deletion leaves home2 free between home1 and home3.
        plugin.getHomeManager().deleteHome(p.getUniqueId(), "home2");
        run(p, "homes");
        click(p, 35);
        p.setLocation(at(7, 65, 8));
        // The empty bed in slot 12 of page 2 would be home 6, yet it sets home2 as the lowest free
        // name and redraws page 2.
        String s = click(p, 12);
        assertTrue(s.contains("Home home2 set here.") && s.contains("menu: Donut Homes (Page 2)"), s);
        assertTrue(say(server.getConsole(), "ha list Steve").contains("- home2 world 7, 65, 8"));
        server.close(p);
        run(p, "homes");
        config("max-homes.default", 3);
        // Slot 15 on page 1 is an empty bed; with the limit lowered to 3, the player gets the
        // limit message.
        assertTrue(click(p, 15).contains("limit of 3 homes"));
        config("max-homes.default", 5);
        p.setPermission("donuthomes.sethome", false);
        // Without the sethome permission, the click only plays the refusal sound; the count stays
        // 3.
        s = click(p, 15);
        assertTrue(s.contains("sound: ENTITY_VILLAGER_NO") && !s.contains("set here"), s);
        assertEquals(3, plugin.getHomeManager().getHomeCount(p.getUniqueId()));
    }

    @Test
    void dyeOpensConfirmThatReturnsToItsPage() {
        config("max-homes.default", 12);
        StandInPlayer p = steve(6);
        run(p, "homes");
        click(p, 35);
        // Slot 22 on page 2 is the dye under an empty slot, so it only plays the refusal sound;
        // slot 21 is home6's dye.
        assertTrue(click(p, 22).contains("sound: ENTITY_VILLAGER_NO"));
        assertTrue(click(p, 21).contains("menu: Delete home6?"));
        assertTrue(server.drag(p, 11));
        // Cancel returns to page 2 with home6 still there; confirming then deletes it and also
        // returns to page 2.
        assertTrue(click(p, 15).contains("menu: Donut Homes (Page 2)"));
        assertEquals(LIGHT_BLUE_BED, type(p, 12));
        click(p, 21);
        String s = click(p, 11);
        assertTrue(s.contains("Home home6 deleted.") && s.contains("menu: Donut Homes (Page 2)"), s);
        assertEquals(GRAY_BED, type(p, 12));
    }

    @Test
    void borderAndFillerWhenEnabled() {
        config("gui.border.enabled", true);
        config("gui.filler.enabled", true);
        StandInPlayer p = steve(1);
        run(p, "homes");
        // The border uses cyan panes at 0 and 18, and the filler fills free slots such as 11. Beds
        // keep their slots, and the missing-arrow pane at 35 stays gray.
        assertTrue(type(p, 0) == CYAN_STAINED_GLASS_PANE && type(p, 18) == CYAN_STAINED_GLASS_PANE);
        assertTrue(type(p, 11) == LIGHT_BLUE_STAINED_GLASS_PANE && type(p, 12) == LIGHT_BLUE_BED);
        assertEquals(GRAY_STAINED_GLASS_PANE, type(p, 35));
    }

    @Test
    void limitTiersHighestWinsAndUnlimited() {
        // Tier order in config does not matter: with low and mvp the limit is 3, with vip it rises
        // to 4, and unlimited removes it.
        config("max-homes.default", 2);
        config("max-homes.vip", 4);
        config("max-homes.mvp", 3);
        config("max-homes.low", 1);
        StandInPlayer p = steve(2);
        assertTrue(say(p, "sethome").contains("limit of 2 homes"));
        p.setPermission("donuthomes.homes.low", true);
        p.setPermission("donuthomes.homes.mvp", true);
        assertTrue(say(p, "sethome").contains("home3 set."));
        p.setPermission("donuthomes.homes.vip", true);
        for (int i = 0; i < 2; i++) run(p, "sethome");
        assertTrue(say(p, "sethome").contains("limit of 4 homes"));
        p.setPermission("donuthomes.homes.unlimited", true);
        assertTrue(say(p, "sethome").contains("home5 set."));
        assertEquals(List.of("chat: Homes » Steve has 5 homes and no limit."), run(server.getConsole(), "ha limit Steve"));
    }
}
