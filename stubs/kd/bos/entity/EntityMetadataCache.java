// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Reads the metadata of forms and entities from {@code metadata/<id>.meta} on the class path. One
 * line each: {@code kind bill|base|form|mobile}, {@code field <name> <type> [refEntity]} (a field of
 * an entry is named {@code <entry>.<field>}), {@code entry <name>} (a sub-entry
 * {@code <entry>.<sub>}), {@code control <key> <ControlType>}, {@code plugin <class>} (bound to the
 * form), {@code listplugin <class>} (bound to the entity's list), {@code caption <text>}, {@code entryof <entity> <entry> <parentField>} (an
 * entity whose records are the rows of another entity's entry), {@code entity <entity>} (a form,
 * a mobile one for instance, over another entity's records: its data and fields are that entity's),
 * {@code host <field> user|now} (a field the host fills itself on new data, and on save where still empty: the current user, the current time).
 */
public class EntityMetadataCache {
    private static final Map<String, Meta> CACHE = new HashMap<>();

    public static class Meta {
        public final String id;
        public String kind = "form";
        public String caption;
        public MainEntityType type;
        public final Map<String, String> controls = new LinkedHashMap<>();
        public final List<String> plugins = new ArrayList<>();
        public final List<String> listPlugins = new ArrayList<>();
        public String[] entryOf;
        public final Map<String, String> hostFields = new LinkedHashMap<>();

        Meta(String id) {
            this.id = id;
            this.type = new MainEntityType(id);
            type.addProperty("id", "long", null);
        }
    }

    public static synchronized Meta getMeta(String id) {
        if (CACHE.containsKey(id)) {
            return CACHE.get(id);
        }
        Meta meta = null;
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + id + ".meta");
        if (in != null) {
            meta = new Meta(id);
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) {
                    parse(meta, line.trim());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        CACHE.put(id, meta);
        return meta;
    }

    private static void parse(Meta meta, String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "kind":
                meta.kind = w[1];
                break;
            case "caption":
                meta.caption = line.substring(8).trim();
                break;
            case "entry":
                owner(meta.type, w[1]).addEntry(last(w[1]));
                break;
            case "field":
                owner(meta.type, w[1]).addProperty(last(w[1]), w[2], w.length > 3 ? w[3] : null);
                break;
            case "control":
                meta.controls.put(w[1], String.join(" ", java.util.Arrays.copyOfRange(w, 2, w.length)));
                break;
            case "plugin":
                meta.plugins.add(w[1]);
                break;
            case "entryof":
                meta.entryOf = new String[]{w[1], w[2], w[3]};
                meta.type.addProperty(w[3], "ref", w[1]);
                break;
            case "entity":
                meta.type = getDataEntityType(w[1]);
                break;
            case "listplugin":
                meta.listPlugins.add(w[1]);
                break;
            case "host":
                meta.hostFields.put(w[1], w[2]);
                break;
            default:
                throw new IllegalArgumentException(meta.id + ": " + line);
        }
    }

    private static DynamicObjectType owner(DynamicObjectType type, String path) {
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            type = type.getEntries().get(parts[i]);
        }
        return type;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public static MainEntityType getDataEntityType(String entityName) {
        Meta meta = getMeta(entityName);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for " + entityName);
        }
        return meta.type;
    }
}
