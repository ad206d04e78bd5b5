/*
 * Reads the current user's channel-user rows (dbd_drp_user). The user id comes from the request
 * context. Owners are returned default first, and isSaler and the region search each query the
 * rows for one owner. Region ids are expanded downward through mdr_saleregion parent links. idOf
 * and addId normalize references for the other utilities in this package.
 */
package kd.drp.mdr.common.util;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The current user as a channel (drp) user: one dbd_drp_user row per owner the user belongs to,
 * with the default owner marked isdefault, the salesperson flag issaler and the sales region the
 * user is in charge of for that owner.
 */
public class UserUtil {

    /**
     * Package-visible so the other utilities in this package can name the same entity.
     */
    static final String DRP_USER = "dbd_drp_user";
    static final String REGION = "mdr_saleregion";

    public static Object getUserID() {
        return RequestContext.get().getUserId();
    }

    /** The owners of the current user, the default owner first. */
    public static List<Object> getOwnerIDs() {
        QFilter f = new QFilter("sysuser", "=", getUserID());
        // Sorting by isdefault descending puts the default owner's row first.
        DynamicObjectCollection rows = QueryServiceHelper.query(DRP_USER, "owner", f.toArray(), "isdefault desc");
        return QueryUtil.toList(rows, "owner");
    }

    public static Object getDefaultOwnerID() {
        List<Object> ownerIds = getOwnerIDs();
        if (ownerIds.isEmpty()) {
            // Throws a business exception with a message loaded through ResManager under a
            // resource key when the user has no owner at all.
            throw new KDBizException(ResManager.loadKDString("您还没有分配所属渠道，请联系管理员处理", "MEMERListPlugin_0",
                    "drp-mem-formplugin", new Object[0]));
        }
        return ownerIds.get(0);
    }

    /** Whether the current user is a salesperson of the owner. */
    public static boolean isSaler(Object ownerId) {
        if (ownerId == null) {
            return false;
        }
        // The user may have several rows for one owner; one row flagged issaler is enough.
        for (DynamicObject row : QueryServiceHelper.query(DRP_USER, "issaler", userOfOwner(ownerId))) {
            if (row.getBoolean("issaler")) {
                return true;
            }
        }
        return false;
    }

    /** The sales regions the current user is in charge of for the owner, with all regions below them. */
    public static Set<Object> queryUserRegionsWithAllSubs(Object ownerId) {
        Set<Object> regions = new LinkedHashSet<>();
        if (ownerId == null) {
            return regions;
        }
        // Searches breadth first: each pass queries the children of the current level. For
        // example, region 1 with children 2 and 3, and 4 under 3, gives {1, 2, 3, 4}.
        Set<Object> level = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(DRP_USER, "region", userOfOwner(ownerId))) {
            addId(level, row.get("region"));
        }
        while (!level.isEmpty()) {
            regions.addAll(level);
            Set<Object> next = new HashSet<>();
            QFilter children = new QFilter("parent", "in", level);
            for (DynamicObject row : QueryServiceHelper.query(REGION, "id", children.toArray())) {
                Object id = idOf(row.get("id"));
                // Ids already collected are not queued again, so a loop in the parent links still
                // ends.
                if (id != null && !regions.contains(id)) {
                    next.add(id);
                }
            }
            level = next;
        }
        return regions;
    }

    /**
     * Builds the user-and-owner condition shared by isSaler and the region search.
     */
    private static QFilter[] userOfOwner(Object ownerId) {
        QFilter f = new QFilter("sysuser", "=", getUserID());
        f.and(new QFilter("owner", "=", ownerId));
        return f.toArray();
    }

    static void addId(Set<Object> ids, Object value) {
        Object id = idOf(value);
        if (id != null) {
            ids.add(id);
        }
    }

    /** A record id as a Long; null for an empty reference (null, 0 or blank). */
    static Object idOf(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || "0".equals(text)) {
            return null;
        }
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
