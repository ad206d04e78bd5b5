// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory database of the stand-in: one table of saved objects per entity. Objects go in and
 * come out as copies; references are kept by key and loaded afresh on every read. An entity whose
 * metadata says {@code entryof <entity> <entry> <parentField>} is a view on the rows of that entry.
 */
public class DataStore {
    private static final DataStore INSTANCE = new DataStore();
    private static final int DEPTH = 4;

    private final Map<String, Map<Object, DynamicObject>> tables = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);

    public static DataStore get() {
        return INSTANCE;
    }

    /** Empties every table (a test or the example starts from here). */
    public synchronized void clear() {
        tables.clear();
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    private static final class Ref {
        final String entity;
        final Object pk;

        Ref(String entity, Object pk) {
            this.entity = entity;
            this.pk = pk;
        }
    }

    private Map<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk == null) {
            return null;
        }
        try {
            return Long.valueOf(pk.toString().trim());
        } catch (NumberFormatException e) {
            return pk.toString();
        }
    }

    private static boolean empty(Object pk) {
        Object k = key(pk);
        return k == null || Long.valueOf(0L).equals(k) || "".equals(k);
    }

    // ---- writing

    public synchronized DynamicObject save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        EntityMetadataCache.Meta meta = EntityMetadataCache.getMeta(entity);
        assignIds(obj);
        fillHostFields(obj);
        if (meta != null && meta.entryOf != null) {
            saveViewRow(meta, obj);
            return obj;
        }
        table(entity).put(key(obj.getPkValue()), snapshot(obj));
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }

    /** Fills the fields the host keeps itself, where still empty: the current user, the current time. */
    public static DynamicObject fillHostFields(DynamicObject obj) {
        EntityMetadataCache.Meta meta = EntityMetadataCache.getMeta(obj.getDataEntityType().getName());
        if (meta == null) {
            return obj;
        }
        for (Map.Entry<String, String> f : meta.hostFields.entrySet()) {
            IDataEntityProperty p = obj.getDataEntityType().getProperty(f.getKey());
            if (!empty(obj.get(f.getKey()))) {
                continue;
            }
            long user = RequestContext.get().getCurrUserId();
            if ("now".equals(f.getValue())) {
                obj.set(f.getKey(), new Date());
            } else if ("ref".equals(p.getType())) {
                obj.getValues().put(f.getKey(), INSTANCE.reference(new Ref(p.getRefEntity(), user), DEPTH));
            } else {
                obj.set(f.getKey(), user);
            }
        }
        return obj;
    }

    private void assignIds(DynamicObject obj) {
        if (empty(obj.getPkValue())) {
            obj.set("id", nextId());
        }
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if ("entry".equals(p.getType())) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) obj.get(p.getName())) {
                    if (row.getDataEntityType().getProperty("seq") != null) {
                        row.set("seq", seq++);
                    }
                    assignIds(row);
                }
            }
        }
    }

    private DynamicObject snapshot(DynamicObject obj) {
        DynamicObject copy = new DynamicObject(obj.getDataEntityType());
        for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
            Object v = e.getValue();
            IDataEntityProperty p = obj.getDataEntityType().getProperty(e.getKey());
            if (v instanceof DynamicObject) {
                v = new Ref(p != null && p.getRefEntity() != null ? p.getRefEntity() : ((DynamicObject) v).getDataEntityType().getName(),
                        ((DynamicObject) v).getPkValue());
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), copy);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(snapshot(row));
                }
                v = rows;
            }
            copy.getValues().put(e.getKey(), v);
        }
        return copy;
    }

    public synchronized void delete(String entity, Object pk) {
        table(entity).remove(key(pk));
    }

    // ---- reading

    private DynamicObject materialize(DynamicObject snap, int depth) {
        DynamicObject copy = new DynamicObject(snap.getDataEntityType());
        copy.getDataEntityState().setFromDatabase(true);
        for (Map.Entry<String, Object> e : snap.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof Ref) {
                v = reference((Ref) v, depth);
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), copy);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(materialize(row, depth));
                }
                v = rows;
            }
            copy.getValues().put(e.getKey(), v);
        }
        return copy;
    }

    private DynamicObject reference(Ref ref, int depth) {
        if (empty(ref.pk)) {
            return null;
        }
        DynamicObject found = depth > 0 ? load(ref.entity, ref.pk, depth - 1) : null;
        if (found == null) {
            EntityMetadataCache.Meta meta = EntityMetadataCache.getMeta(ref.entity);
            found = new DynamicObject(meta != null ? meta.type : new DynamicObjectType(ref.entity));
            found.getValues().put("id", key(ref.pk));
        }
        return found;
    }

    /** The referenced object of a field set by its key, or null for an empty or unknown key. */
    public synchronized DynamicObject loadReference(String entity, Object pk) {
        return empty(pk) ? null : load(entity, pk, DEPTH);
    }

    public synchronized DynamicObject load(String entity, Object pk) {
        return load(entity, pk, DEPTH);
    }

    private DynamicObject load(String entity, Object pk, int depth) {
        EntityMetadataCache.Meta meta = EntityMetadataCache.getMeta(entity);
        if (meta != null && meta.entryOf != null) {
            for (DynamicObject row : viewRows(meta, depth)) {
                if (key(row.getPkValue()).equals(key(pk))) {
                    return row;
                }
            }
            return null;
        }
        DynamicObject snap = table(entity).get(key(pk));
        return snap == null ? null : materialize(snap, depth);
    }

    public synchronized List<DynamicObject> loadAll(String entity) {
        EntityMetadataCache.Meta meta = EntityMetadataCache.getMeta(entity);
        if (meta != null && meta.entryOf != null) {
            return viewRows(meta, DEPTH);
        }
        List<DynamicObject> all = new ArrayList<>();
        for (DynamicObject snap : new ArrayList<>(table(entity).values())) {
            all.add(materialize(snap, DEPTH));
        }
        return all;
    }

    /** Whole objects matching every filter (an entry condition matches when any row does). */
    public synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : loadAll(entity)) {
            if (test(filters, path -> resolve(obj, null, null, path))) {
                found.add(obj);
            }
        }
        return found;
    }

    // ---- views on entry rows

    private List<DynamicObject> viewRows(EntityMetadataCache.Meta meta, int depth) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject header : loadAllPlain(meta.entryOf[0], depth)) {
            for (DynamicObject row : header.getDynamicObjectCollection(meta.entryOf[1])) {
                DynamicObject view = new DynamicObject(meta.type);
                for (IDataEntityProperty p : meta.type.getProperties()) {
                    if (row.getValues().containsKey(p.getName())) {
                        view.getValues().put(p.getName(), row.get(p.getName()));
                    }
                }
                view.getValues().put(meta.entryOf[2], header);
                rows.add(view);
            }
        }
        return rows;
    }

    private List<DynamicObject> loadAllPlain(String entity, int depth) {
        List<DynamicObject> all = new ArrayList<>();
        for (DynamicObject snap : new ArrayList<>(table(entity).values())) {
            all.add(materialize(snap, depth));
        }
        return all;
    }

    private void saveViewRow(EntityMetadataCache.Meta meta, DynamicObject view) {
        for (DynamicObject snap : table(meta.entryOf[0]).values()) {
            for (DynamicObject row : (DynamicObjectCollection) snap.get(meta.entryOf[1])) {
                if (key(row.getPkValue()).equals(key(view.getPkValue()))) {
                    DynamicObject copy = snapshot(view);
                    for (Map.Entry<String, Object> e : copy.getValues().entrySet()) {
                        if (!e.getKey().equals(meta.entryOf[2]) && row.getDataEntityType().getProperty(e.getKey()) != null) {
                            row.getValues().put(e.getKey(), e.getValue());
                        }
                    }
                    return;
                }
            }
        }
    }

    // ---- queries

    /**
     * Flat rows keyed by the selected names. A selected reference gives its key; when a field of an
     * entry is named (selected, filtered or sorted on) there is one row per entry row, and one row
     * with the entry's fields empty for a header without rows.
     */
    public synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBys, int top) {
        List<String> select = split(selectFields);
        DynamicObjectType base = EntityMetadataCache.getDataEntityType(entity);
        List<String> paths = new ArrayList<>(select);
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    paths.addAll(f.properties());
                }
            }
        }
        List<String[]> order = new ArrayList<>();
        for (String o : split(orderBys)) {
            String[] w = o.trim().split("\\s+");
            order.add(new String[]{w[0], w.length > 1 ? w[1].toLowerCase() : "asc"});
            paths.add(w[0]);
        }
        String entry = null;
        for (String p : paths) {
            String head = p.split("\\.")[0];
            if (base.getEntries().containsKey(head)) {
                entry = head;
                break;
            }
        }
        List<Object[]> contexts = new ArrayList<>();
        for (DynamicObject obj : loadAll(entity)) {
            if (entry == null || obj.getDynamicObjectCollection(entry).isEmpty()) {
                contexts.add(new Object[]{obj, null});
            } else {
                for (DynamicObject row : obj.getDynamicObjectCollection(entry)) {
                    contexts.add(new Object[]{obj, row});
                }
            }
        }
        final String entryName = entry;
        List<Object[]> kept = new ArrayList<>();
        for (Object[] c : contexts) {
            if (test(filters, path -> resolve((DynamicObject) c[0], (DynamicObject) c[1], entryName, path))) {
                kept.add(c);
            }
        }
        if (!order.isEmpty()) {
            kept.sort(new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) {
                    for (String[] o : order) {
                        int r = QFilter.compare(single(resolve((DynamicObject) a[0], (DynamicObject) a[1], entryName, o[0])),
                                single(resolve((DynamicObject) b[0], (DynamicObject) b[1], entryName, o[0])));
                        if (r != 0) {
                            return "desc".equals(o[1]) ? -r : r;
                        }
                    }
                    return 0;
                }
            });
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        List<String[]> names = new ArrayList<>();
        for (String s : select) {
            String[] w = s.trim().split("\\s+(?i:as)\\s+");
            names.add(new String[]{w[0].trim(), w.length > 1 ? w[1].trim() : w[0].trim()});
            rowType.addProperty(names.get(names.size() - 1)[1], "any", null);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Object[] c : kept) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(rowType);
            for (String[] n : names) {
                Object v = single(resolve((DynamicObject) c[0], (DynamicObject) c[1], entryName, n[0]));
                row.getValues().put(n[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            result.add(row);
        }
        return result;
    }

    private static Object single(Object v) {
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            return l.isEmpty() ? null : l.get(0);
        }
        return v;
    }

    private static List<String> split(String s) {
        List<String> list = new ArrayList<>();
        if (s != null) {
            for (String w : s.split(",")) {
                if (!w.trim().isEmpty()) {
                    list.add(w.trim());
                }
            }
        }
        return list;
    }

    private static boolean test(QFilter[] filters, java.util.function.Function<String, Object> resolver) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(resolver)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The value at a path; a List where the path runs through the rows of an entry. */
    public static Object resolve(DynamicObject header, DynamicObject row, String entry, String path) {
        List<String> segs = new ArrayList<>(Arrays.asList(path.split("\\.")));
        Object obj = header;
        if (row != null && segs.get(0).equals(entry)) {
            obj = row;
            segs.remove(0);
            if (segs.isEmpty()) {
                return row.getPkValue();
            }
        }
        return walk(obj, segs);
    }

    private static Object walk(Object obj, List<String> segs) {
        for (int i = 0; i < segs.size(); i++) {
            if (obj instanceof DynamicObjectCollection) {
                List<Object> values = new ArrayList<>();
                for (DynamicObject r : (DynamicObjectCollection) obj) {
                    Object v = walk(r, segs.subList(i, segs.size()));
                    if (v instanceof List) {
                        values.addAll((List<?>) v);
                    } else {
                        values.add(v);
                    }
                }
                return values;
            }
            if (!(obj instanceof DynamicObject)) {
                return "id".equals(segs.get(i)) ? 0L : null;
            }
            obj = ((DynamicObject) obj).get(segs.get(i));
        }
        return obj;
    }
}
