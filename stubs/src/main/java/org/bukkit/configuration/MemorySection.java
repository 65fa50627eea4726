// Stand-in for the Bukkit/Paper server API: a configuration section kept in memory as nested maps.
package org.bukkit.configuration;

import java.util.*;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected ConfigurationSection defaults;
    private final MemorySection root;
    private final String path;

    protected MemorySection() {
        root = this;
        path = "";
    }

    private MemorySection(MemorySection root, String path) {
        this.root = root;
        this.path = path;
    }

    private String fullPath(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof MemorySection s) {
                s.getKeys(true).forEach(c -> keys.add(k + "." + c));
            }
        });
        return keys;
    }

    @Override
    public Object get(String path) {
        Object v = get(path, null);
        return v != null || root.defaults == null ? v : root.defaults.get(fullPath(path));
    }

    @Override
    public Object get(String path, Object def) {
        // The path separator is always '.' here, while Bukkit lets configuration options change
        // it.
        int i = path.indexOf('.');
        Object v = map.get(i < 0 ? path : path.substring(0, i));
        if (i < 0) {
            return v == null ? def : v;
        }
        return v instanceof MemorySection s ? s.get(path.substring(i + 1), def) : def;
    }

    @Override
    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : v.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path, def);
        return v == null ? null : v.toString();
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return get(path) instanceof Number n ? n.longValue() : 0;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        // Only Number entries are kept; Bukkit also turns numeric strings and characters into
        // integers.
        if (get(path) instanceof List<?> list) {
            list.forEach(o -> {
                if (o instanceof Number n) {
                    result.add(n.intValue());
                }
            });
        }
        return result;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Any non-null entry becomes its toString() here; Bukkit keeps only strings and
            // primitive wrappers.
            list.forEach(o -> {
                if (o != null) {
                    result.add(o.toString());
                }
            });
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public void set(String path, Object value) {
        int i = path.indexOf('.');
        if (i < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, wrap(path, value));
            }
            return;
        }
        String head = path.substring(0, i);
        if (!(map.get(head) instanceof MemorySection)) {
            if (value == null) {
                return;
            }
            map.put(head, new MemorySection(root, fullPath(head)));
        }
        ((MemorySection) map.get(head)).set(path.substring(i + 1), value);
    }

    protected void putAll(Map<?, ?> values) {
        values.forEach((k, v) -> map.put(String.valueOf(k), wrap(String.valueOf(k), v)));
    }

    private Object wrap(String key, Object value) {
        if (value instanceof Map<?, ?> m) {
            MemorySection s = new MemorySection(root, fullPath(key));
            s.putAll(m);
            return s;
        }
        return value;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }
}
