// Stand-in for the Bukkit/Paper server API: sounds.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_CHIME, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT, ENTITY_VILLAGER_NO, BLOCK_CHEST_OPEN,
    UI_BUTTON_CLICK, ITEM_BOOK_PAGE_TURN
}
