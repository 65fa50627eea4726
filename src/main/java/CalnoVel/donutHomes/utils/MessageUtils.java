package CalnoVel.donutHomes.utils;

import CalnoVel.donutHomes.DonutHomes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Reads messages from the config's messages section and turns "&" codes and "&#RRGGBB" hex
 * colours into chat colours. Placeholders are given as pairs: "%home%", "base", "%max%", "5".
 */
public class MessageUtils {

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    public static String colorize(String text) {
        if (text == null) return "";
        Matcher matcher = HEX_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(ChatColor.of("#" + matcher.group(1)).toString()));
        }
        matcher.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }

    /**
     * A key missing from the config shows as the key itself, so the gap is visible.
     */
    private static String getMessage(String key) {
        return DonutHomes.getInstance().getConfig().getString("messages." + key, key);
    }

    /**
     * Placeholders are replaced before colouring, so colour codes inside the values are coloured
     * too.
     */
    public static String replacePlaceholders(String text, String... placeholders) {
        if (text == null) return "";
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace(placeholders[i], placeholders[i + 1]);
        }
        return colorize(text);
    }

    public static String getMessageRaw(String key) {
        return colorize(getMessage(key));
    }

    public static String formatRaw(String key, String... placeholders) {
        return replacePlaceholders(getMessage(key), placeholders);
    }

    public static void send(CommandSender sender, String key, String... placeholders) {
        sender.sendMessage(replacePlaceholders(getMessage("prefix") + getMessage(key), placeholders));
    }

    public static List<String> getConfigLore(String path, String... placeholders) {
        List<String> lore = new ArrayList<>();
        for (String line : DonutHomes.getInstance().getConfig().getStringList(path)) {
            lore.add(replacePlaceholders(line, placeholders));
        }
        return lore;
    }
}
