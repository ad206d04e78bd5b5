// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    public IDataEntityProperty getPrimaryKey() {
        return getProperty("id");
    }

    /** Every field of the header and of the entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        collect(this, all);
        return all;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> all) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (!"entry".equals(p.getType())) {
                all.putIfAbsent(p.getName(), p);
            }
        }
        for (DynamicObjectType item : type.getEntries().values()) {
            collect(item, all);
        }
    }
}
