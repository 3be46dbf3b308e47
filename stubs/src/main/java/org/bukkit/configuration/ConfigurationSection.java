// Stand-in for the game server's ConfigurationSection: values under dotted paths, keys read as text.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * The deep flag is ignored in this stub: only this section's own keys come back, whereas
     * Bukkit with deep true also lists nested paths such as a.b.
     */
    public Set<String> getKeys(boolean deep) {
        return values.keySet();
    }

    public Object get(String path) {
        // An empty path is looked up as an ordinary key in this stub, whereas Bukkit returns the
        // section itself.
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
        return section == null ? null : section.get(path.substring(dot + 1));
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
        if (section == null) {
            if (value == null) {
                return;
            }
            section = new ConfigurationSection();
            values.put(path.substring(0, dot), section);
        }
        section.set(path.substring(dot + 1), value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            items.stream().filter(item -> item != null).forEach(item -> list.add(item.toString()));
        }
        return list;
    }

    /** Reads a map parsed from YAML into this section, with every key as text. */
    protected void read(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                ConfigurationSection section = new ConfigurationSection();
                section.read(child);
                values.put(String.valueOf(key), section);
            } else {
                values.put(String.valueOf(key), value);
            }
        });
    }

    /** This section as plain maps, for writing YAML. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}
