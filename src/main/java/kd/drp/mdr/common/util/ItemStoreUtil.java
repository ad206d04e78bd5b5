/*
 * Finds which cost apply bills already have an execution. It first maps every entry of the given
 * bills to its bill id. It then looks up mem_marketcostexecute rows by those entries and returns
 * the bills in the order they were given.
 */
package kd.drp.mdr.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemStoreUtil {

    /** The cost apply bills, among the given ones, with an execution on one of their entries. */
    public static ArrayList<Long> getContianExcuIds(List<Long> applyIds) {
        ArrayList<Long> result = new ArrayList<>();
        if (applyIds == null || applyIds.isEmpty()) {
            return result;
        }
        // The map goes from entry id to bill id, so an execution found on an entry can be traced
        // back to its bill.
        Map<Object, Long> billOfEntry = new HashMap<>();
        QFilter ofBills = new QFilter("bill", "in", applyIds);
        for (DynamicObject row : QueryServiceHelper.query("mem_market_costapplyentry", "id,bill", ofBills.toArray())) {
            Object entryId = UserUtil.idOf(row.get("id"));
            Object billId = UserUtil.idOf(row.get("bill"));
            // Only entries whose bill id normalizes to a Long are kept, because the result is a
            // list of Long.
            if (entryId != null && billId instanceof Long) {
                billOfEntry.put(entryId, (Long) billId);
            }
        }
        // No entries means no execution is possible, so the second query is skipped.
        if (billOfEntry.isEmpty()) {
            return result;
        }
        Set<Long> executed = new HashSet<>();
        QFilter ofEntries = new QFilter("costapplyentry", "in", billOfEntry.keySet());
        for (DynamicObject row : QueryServiceHelper.query("mem_marketcostexecute", "costapplyentry", ofEntries.toArray())) {
            // The execution's entry reference goes through idOf so that it matches the Long keys
            // stored above.
            Long billId = billOfEntry.get(UserUtil.idOf(row.get("costapplyentry")));
            if (billId != null) {
                executed.add(billId);
            }
        }
        // Keeps the input order and drops nulls and repeats. For example, input [7, 5, 7] with one
        // execution on an entry of bill 7 gives [7].
        for (Long id : applyIds) {
            if (id != null && executed.contains(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }
}
