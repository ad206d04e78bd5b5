// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

/**
 * A data object typed by its entity: fields hold plain values, references hold the referenced
 * object, entries hold a {@link DynamicObjectCollection}. {@code get("a.b")} walks references. A field
 * the type does not have cannot be set.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), defaultValue(p));
        }
    }

    private Object defaultValue(IDataEntityProperty p) {
        switch (p.getType()) {
            case "text":
                return "";
            case "int":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "entry":
            case "mulref":
                return new DynamicObjectCollection(type.getEntries().get(p.getName()), this);
            default:
                return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    private final DataEntityState state = new DataEntityState();

    /** Whether the object came from the database (set when it is loaded or saved). */
    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public void setPkValue(Object pk) {
        set("id", pk);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        if (name.endsWith("_id")) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        return null;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + name);
        }
        values.put(name, convert(p, value));
    }

    /** Brings a value to the field's type; a reference given by its key is loaded from the store. */
    public static Object convert(IDataEntityProperty p, Object value) {
        if (value == null) {
            return null;
        }
        try {
            switch (p.getType()) {
                case "text":
                    return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
                case "int":
                    return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
                case "long":
                    if (value instanceof DynamicObject) {
                        return toLong(((DynamicObject) value).getPkValue());
                    }
                    return toLong(value);
                case "decimal":
                    if (value instanceof BigDecimal) {
                        return value;
                    }
                    return value.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
                case "boolean":
                    return toBoolean(value);
                case "ref":
                    if (value instanceof DynamicObject) {
                        return value;
                    }
                    return DataStore.get().loadReference(p.getRefEntity(), value);
                case "date":
                    // an empty text clears a date
                    return value.toString().trim().isEmpty() ? null : value;
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }

    static Long toLong(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        return s.isEmpty() ? 0L : Long.valueOf(s);
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = String.valueOf(value).trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        Long l = v == null ? null : toLong(v);
        return l == null ? 0L : l;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v != null && toBoolean(v);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null ? null : new LocaleString(v.toString());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
