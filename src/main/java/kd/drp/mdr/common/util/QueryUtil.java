/*
 * Pulls one column out of a query result into a list.
 */
package kd.drp.mdr.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryUtil {

    /** The values of one column, in the query's row order, one per row (duplicates kept). */
    public static List<Object> toList(DynamicObjectCollection result, String keyName) {
        // The list is sized to the row count because it gets exactly one value per row.
        List<Object> values = new ArrayList<>(result.size());
        for (int i = 0; i < result.size(); i++) {
            values.add(result.get(i).get(keyName));
        }
        return values;
    }
}
