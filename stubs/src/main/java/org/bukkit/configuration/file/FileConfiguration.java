// Stand-in for the server API's FileConfiguration: a configuration with defaults that a save can
// copy into the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    /** The options of a configuration; only copyDefaults is stood in for. */
    public static class Options {

        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    private final Map<String, Object> defaultValues = new LinkedHashMap<>();
    private final ConfigurationSection defaults = new ConfigurationSection(defaultValues);
    private final Options options = new Options();

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public Options options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.set(path, value);
    }

    @Override
    protected Object getDefault(String path) {
        return defaults.get(path, null);
    }

    public abstract void save(File file) throws IOException;

    /** The values to write: with copyDefaults, every default missing from the file is added. */
    protected Map<String, Object> valuesToSave() {
        if (options.copyDefaults) {
            addMissing(values, defaultValues);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void addMissing(Map<String, Object> target, Map<String, Object> source) {
        source.forEach((key, value) -> {
            Object existing = target.get(key);
            if (existing == null) {
                target.put(key, value instanceof Map ? copy((Map<String, Object>) value) : value);
            } else if (existing instanceof Map && value instanceof Map) {
                addMissing((Map<String, Object>) existing, (Map<String, Object>) value);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        addMissing(copy, map);
        return copy;
    }
}
