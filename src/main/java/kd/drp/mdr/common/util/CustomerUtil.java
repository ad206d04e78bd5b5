/*
 * Lists the customers authorized to an owner in mdr_customer_authorize, either all of them or
 * narrowed by an extra condition. Both public methods go through authorizedCustomers, which adds
 * the extra filter to the owner filter and normalizes the ids with UserUtil.addId.
 */
package kd.drp.mdr.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Customers of an owner: those with an order relationship (mdr_customer_authorize) to it. */
public class CustomerUtil {

    static final String AUTHORIZE = "mdr_customer_authorize";

    /** Every customer authorized to the owner. */
    public static Set<Object> getAuthSubsIds(Object ownerId) {
        return authorizedCustomers(ownerId, null);
    }

    /** The customers authorized to the owner whose sales region is one of the regions. */
    public static Set<Object> queryCustomerByRegion(Object ownerId, Set<Object> regionIds) {
        // An empty or null region set returns no customers and does not query; it does not mean
        // every region.
        if (regionIds == null || regionIds.isEmpty()) {
            return new LinkedHashSet<>();
        }
        return authorizedCustomers(ownerId, new QFilter("customer.region", "in", regionIds));
    }

    /**
     * A null owner gives an empty set. A null extra filter returns every authorized customer.
     */
    static Set<Object> authorizedCustomers(Object ownerId, QFilter extra) {
        Set<Object> ids = new LinkedHashSet<>();
        if (ownerId == null) {
            return ids;
        }
        QFilter f = new QFilter("authowner", "=", ownerId);
        if (extra != null) {
            f.and(extra);
        }
        // addId drops null and 0 references, and the set removes repeated customers while keeping
        // query order.
        for (DynamicObject row : QueryServiceHelper.query(AUTHORIZE, "customer", f.toArray())) {
            UserUtil.addId(ids, row.get("customer"));
        }
        return ids;
    }
}
