/*
 * Builds the three conditions that mark a market cost apply bill as still to execute. Its expense
 * type must be set to execute in an enabled bill config, its status must be audit-passed or partly
 * refunded, and today must fall within its date span. Callers combine these filters themselves,
 * and each one is rebuilt from the database or the clock on every call.
 */
package kd.drp.mem.common;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** The filters on mem_market_cost_apply behind "to execute". Each call builds new filters. */
public class ToExecFilterUtil {

    /** Expense types whose enabled bill config (mem_billconfig) is marked costexecute. */
    public static Set<Object> getCostTypeSet() {
        QFilter f = new QFilter("enabled", "=", EnableStatusEnum.ENABLED.getValue());
        // The query already asks for costexecute = true. The loop below checks it again per row
        // and also drops rows that have no expense type.
        f.and(new QFilter("costexecute", "=", Boolean.TRUE));
        DynamicObjectCollection rows = QueryServiceHelper.query("mem_billconfig", "expensetype,costexecute", f.toArray());
        // Uses an ordered set, so a type named by several configs appears only once, in first-seen
        // order.
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            Object id = row.get("expensetype");
            if (id != null && row.getBoolean("costexecute")) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static QFilter getCostTypeFilter() {
        return new QFilter("expensetype", "in", getCostTypeSet());
    }

    /** Audit passed or partly refunded. */
    public static QFilter getBillStatusFilter() {
        return new QFilter("billstatus", "in", Arrays.asList(BizBillStatusEnum.AUDIDPASS.getValue(),
                BizBillStatusEnum.PARTREFUND.getValue()));
    }

    /** Today inside the bill's date range: begun by the end of today, not ended before today. */
    public static QFilter getDateFilter() {
        Date now = new Date();
        // Compares begindate with the end of today and enddate with the start of today, so bills
        // that start later today or ended earlier today still match. For example, a bill ending
        // today at 09:00 still matches at 18:00.
        QFilter f = new QFilter("begindate", "<=", DateUtil.getDayLast(now));
        f.and(new QFilter("enddate", ">=", DateUtil.getDayFirst(now)));
        return f;
    }
}
