/*
 * Prepares new cost bills and adjusts expense types. createNewData builds field values in
 * insertion order. initObjByMap writes them to the model's header fields that exist, and
 * changeExpenseTypeFullNameToName rewrites the fullname of an expense type object in memory.
 */
package kd.drp.mem.common;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CostBillServiceHelper {

    /**
     * The defaults of a new cost bill applied for by the user: the user as applier, the user's
     * first department (bos_user entry) as dept, and the saved status.
     */
    public static Map<String, Object> createNewData(Object userId) {
        // A LinkedHashMap, so initObjByMap sets applier, dept and billstatus in that order.
        Map<String, Object> bill = new LinkedHashMap<>();
        bill.put("applier", userId);
        QFilter ofUser = new QFilter("id", "=", userId);
        // bos_user gives one row per department entry; the first row with a non-empty department
        // is used.
        for (DynamicObject row : QueryServiceHelper.query("bos_user", "entryentity.dpt", ofUser.toArray())) {
            Object dept = row.get("entryentity.dpt");
            // A null or "0" department is treated as empty; when every row is empty, the map has
            // no "dept" key at all.
            if (dept != null && !"0".equals(dept.toString())) {
                bill.put("dept", dept);
                break;
            }
        }
        bill.put("billstatus", BizBillStatusEnum.SAVED.getValue());
        return bill;
    }

    /** Writes each value of the map to the header field of that name; names the bill lacks are skipped. */
    public static void initObjByMap(IDataModel model, Map<String, Object> billMap) {
        if (billMap == null) {
            return;
        }
        // Only the header's own properties are checked, so entry fields and unknown keys are
        // passed over silently.
        DataEntityPropertyCollection header = model.getDataEntity().getDataEntityType().getProperties();
        for (Map.Entry<String, Object> e : billMap.entrySet()) {
            if (header.containsKey(e.getKey())) {
                model.setValue(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Makes the expense type show its own name where its full name (the names of its levels) would
     * be shown, so the entry shows the name the user gave the type.
     */
    public static void changeExpenseTypeFullNameToName(DynamicObject expenseType) {
        // An expense type without a fullname property is left as it is.
        if (expenseType == null || expenseType.getDataEntityType().getProperty("fullname") == null) {
            return;
        }
        String name = expenseType.getString("name");
        // A blank name keeps the existing full name; the change is made only to this object and is
        // not saved here.
        if (name != null && !name.trim().isEmpty()) {
            expenseType.set("fullname", name);
        }
    }
}
