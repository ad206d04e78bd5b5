// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

/** A panel or toolbar: it holds child controls and tells its item-click listeners. */
public class Container extends Control {
    private final List<Control> items = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void insertControls(int index, List<Control> controls) {
        items.addAll(Math.min(index, items.size()), controls);
        for (Control c : controls) {
            c.setView(view);
        }
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /** A person clicks a toolbar item; true when no listener cancelled it. */
    public boolean clickItem(String itemKey, String operationKey) {
        for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
            BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
            l.beforeItemClick(before);
            if (before.isCancel()) {
                return false;
            }
        }
        for (ItemClickListener l : new ArrayList<>(itemClickListeners)) {
            l.itemClick(new ItemClickEvent(this, itemKey, operationKey));
        }
        return true;
    }
}
