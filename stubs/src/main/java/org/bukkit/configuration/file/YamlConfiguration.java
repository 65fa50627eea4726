// Stand-in for the Bukkit/Paper server API: a YAML configuration (via snakeyaml).
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** Reads a file; a missing file gives an empty configuration, a broken one is reported and gives one too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        map.clear();
        Object data;
        try {
            data = new Yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (data instanceof Map<?, ?> m) {
            putAll(m);
        } else if (data != null) {
            throw new InvalidConfigurationException("Top level is not a map");
        }
    }
}
