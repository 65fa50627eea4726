/*
 * Shows a 27-slot menu that asks before a home is deleted, and handles the clicks on it.
 * openConfirmGUI builds the menu from config, opens it, and then records the home and the return
 * page in openGUIs under the player's UUID. The click, drag and close handlers act only for
 * players who have such an entry. Confirm deletes the home through HomeManager and messages the
 * player, while cancel only closes the menu. Either button closes the menu, which drops the entry
 * through onInventoryClose, and for a page above 0 the homes menu reopens one tick later.
 */
package CalnoVel.donutHomes.gui;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.models.Home;
import CalnoVel.donutHomes.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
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
 * Asks before a home is deleted. Opened from the homes menu, both buttons lead back to that menu's
 * page; opened from /delhome (page 0), the menu just closes.
 */
public class ConfirmGUI implements Listener {

    private final DonutHomes plugin;
    /**
     * A player's UUID is present only while this menu is open for them.
     */
    private final Map<UUID, PendingDelete> openGUIs = new HashMap<>();

    /**
     * Holds the home waiting for an answer and the homes-menu page to return to; page 0 means
     * there is no menu to return to.
     */
    private static class PendingDelete {
        final Home home;
        final int page;

        PendingDelete(Home home, int page) {
            this.home = home;
            this.page = page;
        }
    }

    public ConfirmGUI(DonutHomes plugin) {
        this.plugin = plugin;
    }

    public void openConfirmGUI(Player player, Home home) {
        // Opens with page 0, so a choice here only closes the menu.
        openConfirmGUI(player, home, 0);
    }

    public void openConfirmGUI(Player player, Home home, int page) {
        String title = plugin.getConfig().getString("confirm-gui.title", "&#E74C3C&lDelete %home%?");
        // %home% is replaced before colouring, so the default title with home "base" reads "Delete
        // base?" in bold red.
        Inventory inv = Bukkit.createInventory(null, 27, MessageUtils.replacePlaceholders(title, "%home%", home.getName()));

        // The slots are read from config on every call, 11 and 15 by default. The click handler
        // uses the same getters, so the buttons and the slot checks stay in step after a config
        // reload.
        inv.setItem(getConfirmSlot(), createItem("confirm-gui.confirm", Material.LIME_STAINED_GLASS_PANE,
            "&#2ECC71&l\u2714 Confirm", home));
        inv.setItem(getCancelSlot(), createItem("confirm-gui.cancel", Material.RED_STAINED_GLASS_PANE,
            "&#E74C3C&l\u2718 Cancel", home));

        // Tracked after opening: opening closes any menu already open, and that close event must
        // not drop this entry.
        player.openInventory(inv);
        openGUIs.put(player.getUniqueId(), new PendingDelete(home, page));
    }

    /**
     * The material comes from "<path>.material", falling back when it is missing or unusable. The
     * name and lore get %home% filled in, and every item flag is set to hide tooltips.
     */
    private ItemStack createItem(String path, Material fallback, String defaultName, Home home) {
        Material material = HomeGUI.safeMaterial(plugin.getConfig().getString(path + ".material"), fallback);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtils.replacePlaceholders(
            plugin.getConfig().getString(path + ".name", defaultName), "%home%", home.getName()));
        meta.setLore(MessageUtils.getConfigLore(path + ".lore", "%home%", home.getName()));
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);
        return item;
    }

    private int getConfirmSlot() {
        return plugin.getConfig().getInt("confirm-gui.confirm.slot", 11);
    }

    private int getCancelSlot() {
        return plugin.getConfig().getInt("confirm-gui.cancel.slot", 15);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        PendingDelete pending = openGUIs.get(player.getUniqueId());
        if (pending == null) return;

        // This is cancelled before the slot is checked, so no click moves an item while the menu
        // is open, including clicks in the player's own inventory.
        event.setCancelled(true);
        // Raw slots 0 to 26 are this menu; the player's inventory starts at 27, so its slots never
        // match the button slots.
        int slot = event.getRawSlot();

        if (slot == getConfirmSlot()) {
            plugin.getHomeManager().deleteHome(player.getUniqueId(), pending.home.getName());
            MessageUtils.send(player, "home-deleted", "%home%", pending.home.getName());
        } else if (slot != getCancelSlot()) {
            // Clicks on any other slot do nothing and leave the menu open.
            return;
        }

        plugin.getTeleportManager().playSound(player, "gui-click");
        // Closing fires onInventoryClose, which removes the entry; the local pending reference
        // keeps the page usable below.
        player.closeInventory();
        if (pending.page > 0) {
            // The homes menu is opened on the next tick instead of inside this click event, after
            // the close above has finished.
            Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.getHomeGUI().openGUI(player, pending.page), 1L);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        // Every drag is cancelled while the entry exists.
        if (openGUIs.containsKey(event.getWhoClicked().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player) {
            // Every close drops the entry, so a later click in another menu is not read as an
            // answer here.
            openGUIs.remove(event.getPlayer().getUniqueId());
        }
    }
}
