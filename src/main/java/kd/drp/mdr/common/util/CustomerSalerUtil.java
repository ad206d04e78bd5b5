/*
 * Finds a salesperson's customers in two queries. The first collects the customers on the user's
 * enabled mdr_cust_saler_relation rows. The second keeps only those that CustomerUtil finds
 * authorized to the owner.
 */
package kd.drp.mdr.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CustomerSalerUtil {

    /**
     * The owner's customers (order relationship to it) that the salesperson serves through an
     * enabled mdr_cust_saler_relation row.
     */
    public static Set<Object> queryCustomerPKBySaler(Object ownerId, Object salerUserId) {
        Set<Object> result = new LinkedHashSet<>();
        // A null owner or user returns an empty set without querying.
        if (ownerId == null || salerUserId == null) {
            return result;
        }
        QFilter f = new QFilter("user", "=", salerUserId);
        // The enabled flag is compared with the literal "1", the same text
        // EnableStatusEnum.ENABLED holds.
        f.and(new QFilter("enable", "=", "1"));
        Set<Object> served = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("mdr_cust_saler_relation", "customer", f.toArray())) {
            UserUtil.addId(served, row.get("customer"));
        }
        // When the user serves no customers, the authorization query is skipped instead of running
        // with an empty "in" list.
        if (served.isEmpty()) {
            return result;
        }
        // The "customer in served" condition is ANDed onto the owner condition, so a customer must
        // be both served and authorized.
        result.addAll(CustomerUtil.authorizedCustomers(ownerId, new QFilter("customer", "in", served)));
        return result;
    }
}
