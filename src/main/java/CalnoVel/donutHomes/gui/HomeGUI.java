/*
 * Builds and runs a paged chest menu in which a player sees their saved homes, teleports to them,
 * creates new ones and starts deleting them. openGUI reads home counts from HomeManager and layout
 * from the plugin config. It places a banner, bed/dye pairs and page arrows, records the shown
 * page in openGUIs, then opens the inventory. The click handler treats a player with an openGUIs
 * entry as viewing this menu, cancels the click, and maps the raw slot back to a home index with
 * the same slot lists and page arithmetic. Page turns, the reopen after setting a home and the
 * delete confirmation each close the inventory first, which fires the close handler that drops the
 * entry, then open the next screen one tick later.
 */
package CalnoVel.donutHomes.gui;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.managers.HomeManager;
import CalnoVel.donutHomes.models.Home;
import CalnoVel.donutHomes.utils.MessageUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds the per-player page state and also serves as the event listener that guards and interprets
 * clicks in the menus it opens.
 */
public class HomeGUI implements Listener {

    private final DonutHomes plugin;
    /**
     * Maps a player's UUID to the 1-based page last opened for them; an entry's presence is the
     * only test the click and drag handlers use, and it lasts from openGUI until that player's
     * inventory closes.
     */
    private final Map<UUID, Integer> openGUIs = new HashMap<>();

    public HomeGUI(DonutHomes plugin) {
        this.plugin = plugin;
    }

    public void openGUI(Player player, int page) {
        HomeManager hm = plugin.getHomeManager();
        List<Home> allHomes = hm.getHomes(player.getUniqueId());
        int max = hm.getMaxHomes(player);
        // Integer.MAX_VALUE is treated as unlimited and shown as an infinity sign in the banner.
        String maxStr = (max == Integer.MAX_VALUE) ? "\u221E" : String.valueOf(max);
        int homeCount = allHomes.size();
        int perPage = hm.getHomesPerPage();
        int totalPages = hm.getTotalPages(player);

        // Out-of-range requests are pulled to the nearest bound, so asking for page 9 with 3 total
        // pages opens page 3.
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        // build title
        String title = plugin.getConfig().getString("gui.title",
            "&#55CDFC&lDonut &fHomes &8(Page %page%)");
        // Placeholders are substituted first and the whole string is colorized afterwards, so
        // colour codes in the configured template still apply.
        title = MessageUtils.colorize(title
            .replace("%page%", String.valueOf(page))
            .replace("%totalpages%", String.valueOf(totalPages)));

        int size = plugin.getConfig().getInt("gui.size", 36);
        // ensure it's multiple of 9
        size = Math.min(54, Math.max(9, (size / 9) * 9));

        // The inventory has no holder; the menu is recognised only through openGUIs.
        Inventory inv = Bukkit.createInventory(null, size, title);

        // border filler
        if (plugin.getConfig().getBoolean("gui.border.enabled", false)) {
            // Border runs before the filler, which only takes slots still empty; both run before
            // the content, so later setItem calls overwrite filler in banner, home and arrow
            // slots.
            fillBorder(inv, size);
        }

        // empty filler
        if (plugin.getConfig().getBoolean("gui.filler.enabled", false)) {
            fillEmpty(inv);
        }

        // info banner
        int bannerSlot = plugin.getConfig().getInt("gui.info-banner.slot", 10);
        // The banner gets the home count, the max string and the page position as placeholders.
        inv.setItem(bannerSlot, createInfoBanner(homeCount, maxStr, page, totalPages));

        // info sub
        int subSlot = plugin.getConfig().getInt("gui.info-sub.slot", 19);
        inv.setItem(subSlot, createInfoSub());

        // home slots from config
        List<Integer> bedSlots = plugin.getConfig().getIntegerList("gui.home-bed-slots");
        // Defaults give five bed slots directly above five dye slots in a 36-slot layout;
        // onInventoryClick rebuilds these lists the same way, and both must agree index by index.
        if (bedSlots.isEmpty()) bedSlots = Arrays.asList(12, 13, 14, 15, 16);
        List<Integer> dyeSlots = plugin.getConfig().getIntegerList("gui.home-dye-slots");
        if (dyeSlots.isEmpty()) dyeSlots = Arrays.asList(21, 22, 23, 24, 25);

        // Index of the first home on this page, e.g. page 3 with 5 per page starts at home index
        // 10.
        int startIndex = (page - 1) * perPage;
        // calculate remaining slots for this page based on max homes
        int slotsThisPage = perPage;
        // With a finite max the last page shows only the slots still allowed: max 7, perPage 5,
        // page 2 gives startIndex 5, remaining 2, so two pairs are drawn and the rest stay empty
        // or filler.
        if (max != Integer.MAX_VALUE) {
            int remainingSlots = max - startIndex;
            slotsThisPage = Math.min(perPage, Math.max(0, remainingSlots));
        }

        // Pairs are taken from the shorter list, and never more than slotsThisPage, which is at
        // most perPage.
        for (int i = 0; i < bedSlots.size() && i < dyeSlots.size(); i++) {
            int bedSlot = bedSlots.get(i);
            int dyeSlot = dyeSlots.get(i);

            // check if this slot is beyond the usable range for this page
            if (i >= slotsThisPage) break;

            int homeIndex = startIndex + i;
            // Shown in the unset bed name, so the sixth slot reads as Home 6.
            int slotNumber = homeIndex + 1; // 1-based display

            // A null result marks a free slot that the player can fill by clicking its bed.
            Home home = hm.getHomeByIndex(player.getUniqueId(), homeIndex);

            if (home != null) {
                // SET slot
                inv.setItem(bedSlot, createSetBed(home));
                inv.setItem(dyeSlot, createSetDye(home));
            } else {
                // unset
                inv.setItem(bedSlot, createUnsetBed(slotNumber));
                inv.setItem(dyeSlot, createUnsetDye());
            }
        }

        // nav arrows
        int prevSlot = plugin.getConfig().getInt("gui.prev-page.slot", 27);
        int nextSlot = plugin.getConfig().getInt("gui.next-page.slot", 35);

        // On the first or last page a plain pane replaces the arrow; the click handler also
        // re-checks the page bounds, so the pane does nothing.
        if (page > 1) {
            inv.setItem(prevSlot, createPrevPageItem(page - 1));
        } else {
            inv.setItem(prevSlot, createNoPageItem());
        }

        if (page < totalPages) {
            inv.setItem(nextSlot, createNextPageItem(page + 1));
        } else {
            inv.setItem(nextSlot, createNoPageItem());
        }

        // The page is stored so the click handler knows which homes the slots refer to.
        openGUIs.put(player.getUniqueId(), page);
        player.openInventory(inv);
        playSound(player, "gui-open");
    }

    // item creators
    private ItemStack createInfoBanner(int count, String max, int page, int totalPages) {
        // safeMaterial falls back to the built-in material when the configured name is not a valid
        // Material.
        Material material = safeMaterial(plugin.getConfig().getString("gui.info-banner.material", "LIGHT_BLUE_BANNER"), Material.LIGHT_BLUE_BANNER);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui.info-banner.name", "&#55CDFC&lYour Homes");
        // replacePlaceholders takes alternating placeholder and value arguments; the lore reads
        // its lines from the config path with the same pairs.
        meta.setDisplayName(MessageUtils.replacePlaceholders(name,
            "%count%", String.valueOf(count), "%max%", max,
            "%page%", String.valueOf(page), "%totalpages%", String.valueOf(totalPages)));

        List<String> lore = MessageUtils.getConfigLore("gui.info-banner.lore",
            "%count%", String.valueOf(count), "%max%", max,
            "%page%", String.valueOf(page), "%totalpages%", String.valueOf(totalPages));
        meta.setLore(lore);
        // Adding every ItemFlag hides all the extra tooltip lines the client would otherwise show
        // for the item.
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createInfoSub() {
        Material material = safeMaterial(plugin.getConfig().getString("gui.info-sub.material", "LIGHT_BLUE_DYE"), Material.LIGHT_BLUE_DYE);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(
            plugin.getConfig().getString("gui.info-sub.name", "&#55CDFC&lInfo")));
        meta.setLore(MessageUtils.getConfigLore("gui.info-sub.lore"));
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createSetBed(Home home) {
        Material material = safeMaterial(plugin.getConfig().getString("gui.bed-set.material", "LIGHT_BLUE_BED"), Material.LIGHT_BLUE_BED);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui.bed-set.name", "&#55CDFC&l\u2302 &f%home%");
        // Coordinates are cast to int, which truncates toward zero, so x = -3.7 shows as -3.
        meta.setDisplayName(MessageUtils.replacePlaceholders(name,
            "%home%", home.getName(), "%world%", home.getWorldName(),
            "%x%", String.valueOf((int) home.getX()),
            "%y%", String.valueOf((int) home.getY()),
            "%z%", String.valueOf((int) home.getZ())));

        List<String> lore = MessageUtils.getConfigLore("gui.bed-set.lore",
            "%home%", home.getName(), "%world%", home.getWorldName(),
            "%x%", String.valueOf((int) home.getX()),
            "%y%", String.valueOf((int) home.getY()),
            "%z%", String.valueOf((int) home.getZ()));
        meta.setLore(lore);
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * slotNumber is the 1-based position across all pages, not within the page.
     */
    private ItemStack createUnsetBed(int slotNumber) {
        Material material = safeMaterial(plugin.getConfig().getString("gui.bed-unset.material", "GRAY_BED"), Material.GRAY_BED);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui.bed-unset.name", "&8&l\u2302 &7Home %slotnum%");
        meta.setDisplayName(MessageUtils.replacePlaceholders(name, "%slotnum%", String.valueOf(slotNumber)));

        List<String> lore = MessageUtils.getConfigLore("gui.bed-unset.lore", "%slotnum%", String.valueOf(slotNumber));
        meta.setLore(lore);
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createSetDye(Home home) {
        Material material = safeMaterial(plugin.getConfig().getString("gui.dye-set.material", "LIGHT_BLUE_DYE"), Material.LIGHT_BLUE_DYE);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui.dye-set.name", "&#55CDFC&l\u2718 &fDelete %home%");
        // This item sits in the dye row; clicking it leads to the delete confirmation, not to an
        // immediate delete.
        meta.setDisplayName(MessageUtils.replacePlaceholders(name, "%home%", home.getName()));

        List<String> lore = MessageUtils.getConfigLore("gui.dye-set.lore", "%home%", home.getName());
        meta.setLore(lore);
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createUnsetDye() {
        Material material = safeMaterial(plugin.getConfig().getString("gui.dye-unset.material", "GRAY_DYE"), Material.GRAY_DYE);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(
            plugin.getConfig().getString("gui.dye-unset.name", "&8&l\u2718 &7No Home")));
        meta.setLore(MessageUtils.getConfigLore("gui.dye-unset.lore"));
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createNextPageItem(int nextPage) {
        Material material = safeMaterial(plugin.getConfig().getString("gui.next-page.material", "ARROW"), Material.ARROW);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui.next-page.name", "&#55CDFC&lNext Page &f\u2192");
        // %nextpage% is the page number this arrow leads to; the previous-page item uses
        // %prevpage% the same way.
        meta.setDisplayName(MessageUtils.replacePlaceholders(name, "%nextpage%", String.valueOf(nextPage)));

        List<String> lore = MessageUtils.getConfigLore("gui.next-page.lore", "%nextpage%", String.valueOf(nextPage));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createPrevPageItem(int prevPage) {
        Material material = safeMaterial(plugin.getConfig().getString("gui.prev-page.material", "ARROW"), Material.ARROW);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui.prev-page.name", "&#55CDFC&l\u2190 &fPrevious Page");
        meta.setDisplayName(MessageUtils.replacePlaceholders(name, "%prevpage%", String.valueOf(prevPage)));

        List<String> lore = MessageUtils.getConfigLore("gui.prev-page.lore", "%prevpage%", String.valueOf(prevPage));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createNoPageItem() {
        Material material = safeMaterial(plugin.getConfig().getString("gui.no-page.material", "GRAY_STAINED_GLASS_PANE"), Material.GRAY_STAINED_GLASS_PANE);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The default name is a single space, giving the pane a blank label.
        meta.setDisplayName(MessageUtils.colorize(
            plugin.getConfig().getString("gui.no-page.name", " ")));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Marks slots in the top row, the bottom row and columns 0 and 8, each switchable; with size
     * 36 the bottom row is slots 27 to 35, so the default arrow slots 27 and 35 lie on it and are
     * overwritten by the arrows afterwards.
     */
    private void fillBorder(Inventory inv, int size) {
        Material material = safeMaterial(plugin.getConfig().getString("gui.border.material", "CYAN_STAINED_GLASS_PANE"), Material.CYAN_STAINED_GLASS_PANE);
        ItemStack filler = new ItemStack(material);
        ItemMeta meta = filler.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(
            plugin.getConfig().getString("gui.border.name", " ")));
        filler.setItemMeta(meta);

        int rows = size / 9;
        boolean top = plugin.getConfig().getBoolean("gui.border.top", true);
        boolean bottom = plugin.getConfig().getBoolean("gui.border.bottom", true);
        boolean sides = plugin.getConfig().getBoolean("gui.border.sides", true);

        for (int i = 0; i < size; i++) {
            int row = i / 9;
            int col = i % 9;
            boolean isBorder = false;

            if (top && row == 0) isBorder = true;
            if (bottom && row == rows - 1) isBorder = true;
            if (sides && (col == 0 || col == 8)) isBorder = true;

            if (isBorder) {
                // Each slot gets its own clone so no two slots share one ItemStack instance.
                inv.setItem(i, filler.clone());
            }
        }
    }

    /**
     * Fills only slots still null, so it never replaces border panes placed earlier.
     */
    private void fillEmpty(Inventory inv) {
        Material material = safeMaterial(plugin.getConfig().getString("gui.filler.material", "LIGHT_BLUE_STAINED_GLASS_PANE"), Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        ItemStack filler = new ItemStack(material);
        ItemMeta meta = filler.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(
            plugin.getConfig().getString("gui.filler.name", " ")));
        filler.setItemMeta(meta);

        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler.clone());
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (!openGUIs.containsKey(player.getUniqueId())) return;

        // Cancelled before any slot check, so every click is blocked while the menu is open,
        // including clicks in the player's own inventory.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // Every item this menu creates carries meta, so an item without it is not treated as a
        // button.
        if (!clicked.hasItemMeta()) return;

        int slot = event.getRawSlot();
        // Raw slots at or beyond the top inventory's size belong to the player's inventory and are
        // ignored.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        // Falls back to page 1 if no page is stored.
        int currentPage = openGUIs.getOrDefault(player.getUniqueId(), 1);
        HomeManager hm = plugin.getHomeManager();
        int perPage = hm.getHomesPerPage();

        // check dynamic slots
        List<Integer> bedSlots = plugin.getConfig().getIntegerList("gui.home-bed-slots");
        // Must be built exactly as in openGUI, or a click would resolve to a different home than
        // the one displayed.
        if (bedSlots.isEmpty()) bedSlots = Arrays.asList(12, 13, 14, 15, 16);
        List<Integer> dyeSlots = plugin.getConfig().getIntegerList("gui.home-dye-slots");
        if (dyeSlots.isEmpty()) dyeSlots = Arrays.asList(21, 22, 23, 24, 25);

        int prevSlot = plugin.getConfig().getInt("gui.prev-page.slot", 27);
        int nextSlot = plugin.getConfig().getInt("gui.next-page.slot", 35);

        // prev page
        if (slot == prevSlot && currentPage > 1) {
            // Only pages above 1 act here, matching the pane openGUI shows on page 1.
            playSound(player, "page-turn");
            player.closeInventory();
            // The new page opens one tick later, after the close above has removed the old entry,
            // and openGUI stores the new page again.
            Bukkit.getScheduler().runTaskLater(plugin, () -> openGUI(player, currentPage - 1), 1L);
            return;
        }

        // next page
        if (slot == nextSlot) {
            // Total pages are recomputed at click time because the home count may have changed
            // since the menu was drawn.
            int totalPages = hm.getTotalPages(player);
            if (currentPage < totalPages) {
                playSound(player, "page-turn");
                player.closeInventory();
                Bukkit.getScheduler().runTaskLater(plugin, () -> openGUI(player, currentPage + 1), 1L);
                return;
            }
        }

        // check bed slots
        int bedIndex = bedSlots.indexOf(slot);
        if (bedIndex >= 0) {
            // Uses the same arithmetic as openGUI: page 2, 5 per page, third bed (index 2) gives
            // home index 7.
            int homeIndex = (currentPage - 1) * perPage + bedIndex;
            Home home = hm.getHomeByIndex(player.getUniqueId(), homeIndex);

            if (home != null) {
                // teleport to home
                player.closeInventory();
                playSound(player, "gui-click");
                // A filled bed teleports the player through the teleport manager after the menu
                // closes.
                plugin.getTeleportManager().teleportToHome(player, home);
            } else {
                // check if player has sethome permission
                if (!player.hasPermission("donuthomes.sethome")) {
                    playSound(player, "gui-fail");
                    return;
                }

                // Without room for another home the player is told the current max and nothing is
                // saved.
                if (!hm.canSetHome(player)) {
                    int max = hm.getMaxHomes(player);
                    MessageUtils.send(player, "max-homes-reached", "%max%", String.valueOf(max));
                    playSound(player, "gui-fail");
                    return;
                }

                // set new home with auto name
                int nameNum = 1;
                // Picks the lowest unused homeN name: with home1 and home2 taken the new home is
                // home3, and with only home2 taken it is home1.
                while (hm.homeExists(player.getUniqueId(), "home" + nameNum)) {
                    nameNum++;
                }
                String homeName = "home" + nameNum;
                hm.setHome(homeName, player.getUniqueId(), player.getLocation());
                MessageUtils.send(player, "home-set-gui", "%home%", homeName);

                try {
                    // This sound has its own default, volume and pitch; an invalid configured name
                    // is swallowed and the home stays set.
                    String soundStr = plugin.getConfig().getString("sounds.set-home", "BLOCK_NOTE_BLOCK_CHIME");
                    Sound sound = Sound.valueOf(soundStr);
                    player.playSound(player.getLocation(), sound, 1.0f, 1.2f);
                } catch (Exception ignored) {}

                // reopen GUI
                player.closeInventory();
                // Reopens the same page so the new home appears in place of the empty slot.
                Bukkit.getScheduler().runTaskLater(plugin, () -> openGUI(player, currentPage), 1L);
            }
            return;
        }

        // dye slot - delete conf
        int dyeIndex = dyeSlots.indexOf(slot);
        if (dyeIndex >= 0) {
            // Dye slots map to home indices exactly as the bed slots do.
            int homeIndex = (currentPage - 1) * perPage + dyeIndex;
            Home home = hm.getHomeByIndex(player.getUniqueId(), homeIndex);

            if (home != null) {
                // open confirmGUI
                player.closeInventory();
                playSound(player, "gui-click");
                // The confirmation screen receives the home and the current page after the menu
                // has closed.
                Bukkit.getScheduler().runTaskLater(plugin, () ->
                    plugin.getConfirmGUI().openConfirmGUI(player, home, currentPage), 1L);
            } else {
                playSound(player, "gui-fail");
            }
            return;
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        // Drags are cancelled for any player who has an openGUIs entry, wherever the drag lands.
        if (openGUIs.containsKey(event.getWhoClicked().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player) {
            // Runs for every inventory close, not just this menu's; removing a UUID that has no
            // entry changes nothing.
            openGUIs.remove(event.getPlayer().getUniqueId());
        }
    }

    /**
     * Plays nothing when the key is unset or empty; a name Sound.valueOf rejects is caught and
     * ignored.
     */
    private void playSound(Player player, String soundKey) {
        try {
            String soundStr = plugin.getConfig().getString("sounds." + soundKey);
            if (soundStr != null && !soundStr.isEmpty()) {
                Sound sound = Sound.valueOf(soundStr);
                player.playSound(player.getLocation(), sound, 0.7f, 1.0f);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Material.valueOf is case-sensitive and throws for unknown or null names; both cases return
     * the fallback, so "arrow" yields the fallback rather than ARROW.
     */
    static Material safeMaterial(String name, Material fallback) {
        try {
            return Material.valueOf(name);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Lets other classes check whether a player currently has an entry in openGUIs.
     */
    public boolean hasOpenGUI(UUID uuid) {
        return openGUIs.containsKey(uuid);
    }
}
