// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {
    private String text;
    private final List<MobileSearchTextChangeListener> listeners = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        listeners.add(listener);
    }

    /** A person types a search text and confirms it. */
    public void search(String text) {
        this.text = text;
        for (MobileSearchTextChangeListener l : listeners) {
            l.click(new MobileSearchTextChangeEvent(this, text));
        }
    }
}
