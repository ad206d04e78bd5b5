/*
 * Looks up an item's price in an owner's enabled price policies valid on a day. It reads the
 * flattened entry rows newest policy first and returns the first row that matches the item and
 * unit and names the customer. Failing that, it uses the first matching row without a customer,
 * and failing that, the default price.
 */
package kd.drp.mdr.common.util;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.common.EnableStatusEnum;

/**
 * Prices from the owners' price policies (mdr_pricepolicy): an enabled policy of the owner valid
 * on the date (an empty begin or end date leaves that side open), with a row for the item in the
 * unit. A row naming the customer wins over a row for every customer (no customer); among equals
 * the policy that began last wins.
 */
public class PricePolicyUtil {

    /**
     * @param auxptyId     the item's auxiliary attribute; the policies price items without one, so
     *                     an item with an attribute gets the default price
     * @param defaultPrice returned when no policy prices the item
     * @param date         the pricing date, today when null
     */
    public static BigDecimal getItemPrice(Object ownerId, Object customerId, Object itemId, Object unitId,
            Object auxptyId, BigDecimal defaultPrice, Date date) {
        Object item = UserUtil.idOf(itemId);
        Object unit = UserUtil.idOf(unitId);
        // A null owner, an empty item or unit reference, or any auxiliary attribute skips the
        // query and returns the default price.
        if (ownerId == null || item == null || unit == null || UserUtil.idOf(auxptyId) != null) {
            return defaultPrice;
        }
        Date day = date == null ? new Date() : date;
        QFilter f = new QFilter("owner", "=", ownerId);
        f.and(new QFilter("enable", "=", EnableStatusEnum.ENABLED.getValue()));
        // The begin date is compared with the day's last millisecond and the end date with its
        // first, so a policy that begins or ends at any time on that day counts.
        f.and(new QFilter("begindate", "is null", null).or("begindate", "<=", DateUtil.getDayLast(day)));
        f.and(new QFilter("enddate", "is null", null).or("enddate", ">=", DateUtil.getDayFirst(day)));
        String select = "id,begindate,entryentity.customer,entryentity.item,entryentity.unit,entryentity.price";
        Object customer = UserUtil.idOf(customerId);
        BigDecimal generalPrice = null;
        // Sorting by begindate descending makes the first general row met belong to the policy
        // that began last.
        for (DynamicObject row : QueryServiceHelper.query("mdr_pricepolicy", select, f.toArray(), "begindate desc")) {
            // idOf turns both sides into Longs, so equals compares ids, not reference objects.
            if (!item.equals(UserUtil.idOf(row.get("entryentity.item")))
                    || !unit.equals(UserUtil.idOf(row.get("entryentity.unit")))) {
                continue;
            }
            Object rowCustomer = UserUtil.idOf(row.get("entryentity.customer"));
            // Only the first general row is kept; general rows from older policies are ignored.
            if (rowCustomer == null) {
                if (generalPrice == null) {
                    generalPrice = row.getBigDecimal("entryentity.price");
                }
            } else if (rowCustomer.equals(customer)) {
                // A customer row wins at once, even from an older policy. For example, a newer
                // general price 10 and an older customer price 8 give 8. A null customer never
                // matches here.
                return row.getBigDecimal("entryentity.price");
            }
        }
        return generalPrice != null ? generalPrice : defaultPrice;
    }
}
