// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Whole objects from the in-memory store (every field is loaded), but, as on the host, a select
 * list that names a field the entity does not have is refused.
 */
public class BusinessDataServiceHelper {
    private static void checkSelect(String entityName, String selectProperties) {
        for (String name : selectProperties.split(",")) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
            String[] path = name.trim().split("\\.");
            for (int i = 0; i < path.length && !name.trim().isEmpty(); i++) {
                IDataEntityProperty p = type == null ? null : type.getProperty(path[i]);
                if (p == null) {
                    throw new IllegalArgumentException(entityName + " has no field " + name.trim());
                }
                type = "entry".equals(p.getType()) ? type.getEntries().get(path[i])
                        : p.getRefEntity() == null ? null : EntityMetadataCache.getDataEntityType(p.getRefEntity());
            }
        }
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return DataStore.fillHostFields(new DynamicObject(EntityMetadataCache.getDataEntityType(entityName)));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        checkSelect(entityName, selectProperties);
        return DataStore.get().load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        checkSelect(entityName, selectProperties);
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entityName, "id", filters, orderBy)) {
            DynamicObject obj = DataStore.get().load(entityName, row.getPkValue());
            if (obj != null && !found.stream().anyMatch(o -> o.getPkValue().equals(obj.getPkValue()))) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /**
     * Only the type's name is used, so the whole object comes back; the host fills only the given
     * type's properties.
     */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = DataStore.get().load(type.getName(), pk);
            if (obj != null) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.get().load(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        // selectProperties is ignored and not checked, so every field loads and unknown names
        // pass; the host loads only the listed properties.
        return DataStore.get().load(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }
}
