// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/** A page's cache of strings, living as long as the page. */
public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> PAGES = new HashMap<>();
    private final Map<String, String> values;

    /** The cache of the page with this id: what is put here before the page opens is there when it does. */
    public PageCache(String pageId) {
        synchronized (PAGES) {
            values = PAGES.computeIfAbsent(pageId, k -> new HashMap<>());
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(Map<String, String> map) {
        values.putAll(map);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
