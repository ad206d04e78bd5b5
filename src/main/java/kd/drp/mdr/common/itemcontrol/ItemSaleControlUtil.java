/*
 * Builds a filter on item ids from the enabled mdr_itemsalecontrol rows of an owner.
 * queryAllowedItems turns those rows into comma-joined item ids, or "*" when nothing restricts the
 * customer. getItemFilterUsePageCache keeps that text in the page cache and parses it into an "in"
 * filter. idText reduces references to trimmed id text and treats 0 or blank as no reference.
 */
package kd.drp.mdr.common.itemcontrol;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.EnableStatusEnum;

/**
 * Item sale control (mdr_itemsalecontrol): enabled rows of an owner list the items a customer may
 * buy from it; a row without a customer applies to all its customers. An owner with no row for the
 * customer does not restrict its items.
 */
public class ItemSaleControlUtil {

    private static final String ALL = "*";

    /** A filter on item ids (mdr_item_info); the answer is kept in the page cache per owner and customer. */
    public static QFilter getItemFilterUsePageCache(Object ownerId, Object customerId, IPageCache pageCache) {
        // The key is built from the ids' toString, so a null owner or customer becomes the text
        // "null" in it.
        String key = "itemsalecontrol_" + ownerId + "_" + customerId;
        String cached = pageCache == null ? null : pageCache.get(key);
        if (cached == null) {
            cached = queryAllowedItems(ownerId, customerId);
            if (pageCache != null) {
                pageCache.put(key, cached);
            }
        }
        // "*" becomes a condition every saved item meets, so the list is not narrowed.
        if (ALL.equals(cached)) {
            return new QFilter("id", "is not null", null);
        }
        List<Long> ids = new ArrayList<>();
        // For example "12,34" gives [12, 34]. Empty pieces are skipped, so a cached "" gives an
        // "in" filter on an empty list.
        for (String id : cached.split(",")) {
            if (!id.isEmpty()) {
                ids.add(Long.valueOf(id));
            }
        }
        return new QFilter("id", "in", ids);
    }

    /** The allowed item ids joined by commas, or "*" when the customer is not restricted. */
    private static String queryAllowedItems(Object ownerId, Object customerId) {
        QFilter f = new QFilter("owner", "=", ownerId);
        f.and(new QFilter("enable", "=", EnableStatusEnum.ENABLED.getValue()));
        boolean controlled = false;
        Set<String> items = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("mdr_itemsalecontrol", "customer,item", f.toArray())) {
            String rowCustomer = idText(row.get("customer"));
            // A row for another customer is skipped; a row whose customer is null or 0 applies to
            // every customer.
            if (rowCustomer != null && !rowCustomer.equals(idText(customerId))) {
                continue;
            }
            // Any matching row marks the customer as controlled, even one without an item, so rows
            // that name no item yield "" rather than "*".
            controlled = true;
            String item = idText(row.get("item"));
            if (item != null) {
                items.add(item);
            }
        }
        // The LinkedHashSet drops duplicate items and keeps them in the order the query returned
        // them.
        return controlled ? String.join(",", items) : ALL;
    }

    private static String idText(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        return text.isEmpty() || "0".equals(text) ? null : text;
    }
}
