// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Rows grouped by key fields; each count adds a column named after the counted field. */
public class GroupbyDataSet {
    private final String[] fields;
    private final Map<List<Object>, List<Row>> groups;
    private final Map<String, String> counts = new LinkedHashMap<>();

    GroupbyDataSet(String[] fields, Map<List<Object>, List<Row>> groups) {
        this.fields = fields;
        this.groups = groups;
    }

    public GroupbyDataSet count(String field) {
        counts.put(field, field);
        return this;
    }

    public GroupbyDataSet count() {
        counts.put("count", null);
        return this;
    }

    public DataSet finish() {
        List<Row> out = new ArrayList<>();
        for (Map.Entry<List<Object>, List<Row>> g : groups.entrySet()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) {
                values.put(fields[i], g.getKey().get(i));
            }
            for (Map.Entry<String, String> c : counts.entrySet()) {
                int n = 0;
                for (Row r : g.getValue()) {
                    if (c.getValue() == null || !r.values().containsKey(c.getValue()) || r.get(c.getValue()) != null) {
                        n++;
                    }
                }
                values.put(c.getKey(), n);
            }
            out.add(new Row(values));
        }
        return new DataSet(out);
    }
}
