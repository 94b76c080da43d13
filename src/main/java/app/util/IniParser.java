/*
 * Builds a map from section name to a key/value map, then answers lookups with the caller's
 * default when either the section or the key is absent. Calling parseString again adds to the same
 * map and overwrites repeated keys, because the map is never cleared.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/** key=value lines under [section] headers; keys before any header are in section "NONE". */
public class IniParser {

    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public void parseString(String text) {
        String section = "NONE";
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            // A header such as "[ X ]" names section "X", which stays current until the next
            // header.
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            // eq > 0 skips lines without '=' and lines with an empty key. Only the first '='
            // splits, so "a = b = c" gives key "a" and value "b = c".
            if (eq > 0) {
                sections.computeIfAbsent(section, s -> new HashMap<>())
                        .put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    public String getValue(String section, String key, String def) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? def : value;
    }
}
