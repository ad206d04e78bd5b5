/*
 * Reads user context and item data for the mem bills. The user helpers forward to UserUtil
 * unchanged. isSplitMDEApp reads one switch from the system-parameter record. The two unit lookups
 * share queryItemUnit, which queries mdr_item_info by id and turns a missing item or a zero unit
 * id into null.
 */
package kd.drp.mem.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mdr.common.util.UserUtil;

public class MEMUtil {

    /** The current user's owner ids (default first) under "OWNER". */
    public static Map<String, List<Object>> getCustomerIds() {
        // Builds a new mutable map on each call, so a caller may add keys without affecting other
        // callers. The list is whatever UserUtil returns.
        Map<String, List<Object>> map = new HashMap<>();
        map.put("OWNER", UserUtil.getOwnerIDs());
        return map;
    }

    public static Object getUserID() {
        return UserUtil.getUserID();
    }

    public static boolean isSaler(Object ownerId) {
        return UserUtil.isSaler(ownerId);
    }

    public static Set<Object> queryUserRegionsWithAllSubs(Object ownerId) {
        return UserUtil.queryUserRegionsWithAllSubs(ownerId);
    }

    /**
     * Whether items come from the split-off item app, where an item is shown by its title: the
     * splitmdeapp switch of the system parameters (mem_sys_params).
     */
    public static boolean isSplitMDEApp() {
        // The query has no filter, so it reads whichever parameter record comes back. A missing
        // record reads as false rather than failing.
        DynamicObject params = QueryServiceHelper.queryOne("mem_sys_params", "splitmdeapp", null);
        return params != null && params.getBoolean("splitmdeapp");
    }

    /** The base unit of the item, or null. */
    public static Object queryMasteridBaseUnitId(Object itemId) {
        return queryItemUnit(itemId, "baseunit");
    }

    /** The assist unit of the item, or null. */
    public static Object queryMasteridAssistUnitId(Object itemId) {
        return queryItemUnit(itemId, "assistunit");
    }

    private static Object queryItemUnit(Object itemId, String unitField) {
        if (itemId == null) {
            return null;
        }
        DynamicObject item = QueryServiceHelper.queryOne("mdr_item_info", unitField,
                new QFilter("id", "=", itemId).toArray());
        // A zero id means the unit field is empty, and it is mapped to null so that callers see
        // only one "no unit" value. For example, baseunit 0 gives null and baseunit 42 gives the
        // Long 42.
        if (item == null || item.getLong(unitField) == 0L) {
            return null;
        }
        return item.getLong(unitField);
    }
}
