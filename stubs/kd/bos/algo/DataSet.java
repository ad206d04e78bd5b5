// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** Rows read once, front to back, with grouping and counting. */
public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {
    private final List<Row> rows;
    private int position;

    public DataSet(List<?> source) {
        rows = new ArrayList<>();
        for (Object o : source) {
            rows.add(o instanceof Row ? (Row) o : new Row(((DynamicObject) o).getValues()));
        }
    }

    public boolean hasNext() {
        return position < rows.size();
    }

    public Row next() {
        return rows.get(position++);
    }

    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return position >= rows.size();
    }

    /** Counts the rows left, or the distinct values of a field among them. */
    public int count(String field, boolean distinct) {
        if (!distinct) {
            return rows.size() - position;
        }
        java.util.Set<Object> seen = new java.util.HashSet<>();
        for (Row r : rows.subList(position, rows.size())) {
            seen.add(r.get(field));
        }
        position = rows.size();
        return seen.size();
    }

    public GroupbyDataSet groupBy(String[] fields) {
        Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
        while (hasNext()) {
            Row r = next();
            List<Object> key = new ArrayList<>();
            for (String f : fields) {
                key.add(r.get(f));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        return new GroupbyDataSet(fields, groups);
    }

    public void close() {
        position = rows.size();
    }
}
