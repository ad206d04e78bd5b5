// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One row of a {@link DataSet}, read by field name or by position. */
public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    Map<String, Object> values() {
        return values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Object get(int index) {
        List<Object> list = new ArrayList<>(values.values());
        return list.get(index);
    }

    public String getString(String field) {
        Object v = values.get(field);
        return v == null ? null : v.toString();
    }

    public Long getLong(String field) {
        Object v = values.get(field);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
    }

    public Integer getInteger(String field) {
        Object v = values.get(field);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
    }

    public BigDecimal getBigDecimal(String field) {
        Object v = values.get(field);
        return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String field) {
        return (Date) values.get(field);
    }
}
