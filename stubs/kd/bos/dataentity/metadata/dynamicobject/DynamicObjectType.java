// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** The type of a data object: its name, its fields and its entries (each an item type of its own). */
public class DynamicObjectType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(String name, String type, String refEntity) {
        if (properties.get(name) == null) {
            properties.add(new DynamicProperty(name, type, refEntity));
        }
    }

    public Map<String, DynamicObjectType> getEntries() {
        return entries;
    }

    public DynamicObjectType addEntry(String entryName) {
        DynamicObjectType item = entries.get(entryName);
        if (item == null) {
            item = new DynamicObjectType(entryName);
            item.addProperty("id", "long", null);
            item.addProperty("seq", "int", null);
            entries.put(entryName, item);
            addProperty(entryName, "entry", entryName);
        }
        return item;
    }

    /** Finds an entry at any depth by its name. */
    public DynamicObjectType findEntry(String entryName) {
        for (Map.Entry<String, DynamicObjectType> e : entries.entrySet()) {
            if (e.getKey().equals(entryName)) {
                return e.getValue();
            }
            DynamicObjectType sub = e.getValue().findEntry(entryName);
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** The type that owns a field: this one or an entry's, at any depth. */
    public DynamicObjectType findOwner(String fieldName) {
        if (properties.get(fieldName) != null) {
            return this;
        }
        for (DynamicObjectType item : entries.values()) {
            DynamicObjectType owner = item.findOwner(fieldName);
            if (owner != null) {
                return owner;
            }
        }
        return null;
    }
}
