// Stand-in for the Bukkit/Paper server API: a configuration that cannot be parsed (unchecked here, so callers may catch it or not).
package org.bukkit.configuration;

public class InvalidConfigurationException extends RuntimeException {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
