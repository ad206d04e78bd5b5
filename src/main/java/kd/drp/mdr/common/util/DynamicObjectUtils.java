/*
 * Decides whether a data entity is still unsaved, judged first by its primary key and then by its
 * loaded-from-database flag.
 */
package kd.drp.mdr.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtils {

    /** True for an object not loaded from the data store (a new record not saved yet). */
    public static boolean isNewCreate(DynamicObject obj) {
        if (obj == null) {
            return true;
        }
        Object pk = obj.getPkValue();
        // A null pk, or a pk whose text is "0" or blank, counts as new without checking the entity
        // state.
        if (pk == null || "0".equals(pk.toString()) || pk.toString().trim().isEmpty()) {
            return true;
        }
        return !obj.getDataEntityState().getFromDatabase();
    }
}
