// Stand-in for the Bukkit/Paper server API: the contents of a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> data;

    /**
     * No key is checked here, so an absent name gives the text "null"; Bukkit throws
     * InvalidDescriptionException when name, version or main is absent.
     */
    public PluginDescriptionFile(InputStream in) {
        data = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(data.get("name"));
    }

    public String getVersion() {
        return String.valueOf(data.get("version"));
    }

    public String getMain() {
        return String.valueOf(data.get("main"));
    }

    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        return data.get(key) instanceof Map<?, ?> m ? (Map<String, Map<String, Object>>) m : Map.of();
    }
}
