/*
 * Builds QFilter conditions, and arrays of one condition, for the query services. Equality is the
 * default, and an operator can be given instead.
 */
package kd.drp.mem.common;

import kd.bos.orm.query.QFilter;

/** Short-hands for the one-condition filters the plug-ins pass to the query services. */
public class MEMFilterUtil {

    public static QFilter createQFilter(String property, Object value) {
        return new QFilter(property, "=", value);
    }

    public static QFilter[] getQFilter(String property, Object value) {
        return createQFilter(property, value).toArray();
    }

    /**
     * cp is passed straight to QFilter as its compare text, for example "in" or ">=".
     */
    public static QFilter[] getQFilter(String property, String cp, Object value) {
        return new QFilter(property, cp, value).toArray();
    }

    /**
     * Matches one record by its primary key field "id".
     */
    public static QFilter[] getPKQFilter(Object pk) {
        return getQFilter("id", pk);
    }
}
