/*
 * Gives an item's unit ids from mdr_item_info, base unit first and then assist unit. units caches
 * the pair as text such as "12,34" under a key per item and splits it, and both public methods
 * parse that text. A null page cache means every call queries again.
 */
package kd.drp.mdr.formplugin.formhandler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The measure units of items (mdr_item_info base and assist unit), kept in the page cache per item. */
public class UnitFormHandler {

    /**
     * May be null; the methods then skip caching.
     */
    private final IPageCache pageCache;

    public UnitFormHandler(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    /** The item's unit ids, the base unit first; empty for no item. */
    public List<Object> getUnitIdList(Object itemId) {
        List<Object> units = new ArrayList<>();
        for (String id : units(itemId)) {
            // An empty piece stands for a missing unit and is skipped.
            Long unit = id.isEmpty() ? null : Long.valueOf(id);
            // A unit used as both base and assist is listed only once.
            if (unit != null && !units.contains(unit)) {
                units.add(unit);
            }
        }
        return units;
    }

    /** The item's base unit id, or null. */
    public Object getBaseUnitId(Object itemId) {
        String[] units = units(itemId);
        // For example, cached "12," gives 12L, while "" or ",34" gives null because the first
        // piece is empty.
        return units.length == 0 || units[0].isEmpty() ? null : Long.valueOf(units[0]);
    }

    /** Base unit id then assist unit id as text, "" for none. */
    private String[] units(Object itemId) {
        if (itemId == null) {
            return new String[0];
        }
        // The key uses the item id's text, so different objects with the same text share one
        // entry.
        String key = "itemunits_" + itemId;
        String cached = pageCache == null ? null : pageCache.get(key);
        if (cached == null) {
            cached = queryUnits(itemId);
            if (pageCache != null) {
                pageCache.put(key, cached);
            }
        }
        // The -1 limit keeps a trailing empty piece, so "12," splits into ["12", ""] and the
        // positions stay fixed.
        return cached.split(",", -1);
    }

    private static String queryUnits(Object itemId) {
        DynamicObject item = QueryServiceHelper.queryOne("mdr_item_info", "id,baseunit,assistunit",
                new QFilter("id", "=", itemId).toArray());
        if (item == null) {
            // An unknown item is cached as "", which splits into one empty piece and so yields no
            // units.
            return "";
        }
        // getLong gives 0 for an empty reference, and that is written as an empty piece.
        long base = item.getLong("baseunit");
        long assist = item.getLong("assistunit");
        return (base == 0L ? "" : String.valueOf(base)) + "," + (assist == 0L ? "" : String.valueOf(assist));
    }
}
