/*
 * Forwards each customer query of the mem bills unchanged to CustomerSalerUtil or CustomerUtil and
 * returns that result, so all rules and null handling belong to those utilities.
 * CostAppFormUtil.getMobSetFilter calls the same utilities directly.
 */
package kd.drp.mem.common;

import java.util.Set;

import kd.drp.mdr.common.util.CustomerSalerUtil;
import kd.drp.mdr.common.util.CustomerUtil;

/** The customer queries of the mem bills; the rules live in the mdr utilities. */
public class MEMQueryUtil {

    public static Set<Object> queryCustomerPKBySaler(Object ownerId, Object userId) {
        return CustomerSalerUtil.queryCustomerPKBySaler(ownerId, userId);
    }

    public static Set<Object> getAuthSubsIds(Object ownerId) {
        return CustomerUtil.getAuthSubsIds(ownerId);
    }

    public static Set<Object> queryCustomerByRegion(Object ownerId, Set<Object> regionIds) {
        return CustomerUtil.queryCustomerByRegion(ownerId, regionIds);
    }
}
