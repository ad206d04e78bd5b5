/*
 * Reads one item's number, name, reference price and units from mdr_item_info by its id.
 */
package kd.drp.mdr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemUtil {

    /** The item's business data (number, name, reference retail price, units); null if no such item. */
    public static DynamicObject getItemBizInfo(Object itemId) {
        // A null id returns null without querying, the same result as an id no item has.
        if (itemId == null) {
            return null;
        }
        return QueryServiceHelper.queryOne("mdr_item_info", "id,number,name,referenceprice,baseunit,assistunit",
                new QFilter("id", "=", itemId).toArray());
    }
}
