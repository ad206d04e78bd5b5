// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * A condition on a property path ({@code "customer.group.id"}), joined with others by and/or from
 * left to right. {@link #test} evaluates it on a row through a path resolver.
 */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nest = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter other) {
        nest.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nest.add(new Object[]{"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The property paths this filter and its joined filters read. */
    public List<String> properties() {
        List<String> all = new ArrayList<>();
        all.add(property);
        for (Object[] n : nest) {
            all.addAll(((QFilter) n[1]).properties());
        }
        return all;
    }

    /** Evaluates the filter; the resolver gives the value at a path (a List where a path crosses rows). */
    public boolean test(Function<String, Object> resolver) {
        // The platform's QFilter is turned into a database query condition; this stub instead
        // evaluates it in memory on each row and folds the joined filters strictly from left to
        // right.
        boolean result = testOwn(resolver);
        for (Object[] n : nest) {
            boolean next = ((QFilter) n[1]).test(resolver);
            result = "and".equals(n[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(Function<String, Object> resolver) {
        Object v = property.matches("\\d+") ? property : resolver.apply(property);
        if (v instanceof List) {
            for (Object each : (List<?>) v) {
                if (matches(each)) {
                    return true;
                }
            }
            return ((List<?>) v).isEmpty() && matches(null);
        }
        return matches(v);
    }

    private boolean matches(Object v) {
        v = plain(v);
        switch (cp) {
            case "=":
                return compare(v, value) == 0;
            case "!=":
            case "<>":
                return compare(v, value) != 0;
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && like(v.toString());
            case "not like":
                return v == null || !like(v.toString());
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> values;
        if (value instanceof Collection) {
            values = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            values = Arrays.asList((Object[]) value);
        } else if (value instanceof long[]) {
            List<Object> l = new ArrayList<>();
            for (long x : (long[]) value) {
                l.add(x);
            }
            values = l;
        } else {
            values = Arrays.asList(value);
        }
        for (Object each : values) {
            if (compare(v, each) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean like(String s) {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(s).matches();
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        return v;
    }

    /** Compares two values the way the database would: numbers by value, flags as 1/0, else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(flag(a), flag(b));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean flag(Object v) {
        String s = v.toString();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String) {
            try {
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] n : nest) {
            s.append(' ').append(n[0]).append(" (").append(n[1]).append(')');
        }
        return s.toString();
    }
}
