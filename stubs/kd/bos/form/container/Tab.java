// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    /**
     * Listeners are only stored in this stub and nothing calls tabSelected on them, while the
     * platform raises tabSelected when a person switches tab pages.
     */
    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }
}
