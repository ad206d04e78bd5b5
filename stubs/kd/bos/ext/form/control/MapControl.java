// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.control.Control;

public class MapControl extends Control {
    private final List<MapSelectListener> selectListeners = new ArrayList<>();

    public void addSelectListener(MapSelectListener listener) {
        selectListeners.add(listener);
    }

    /** A person picks a point on the map (the point as the map client reports it). */
    public void select(Map<String, Object> point) {
        for (MapSelectListener l : selectListeners) {
            l.select(new MapSelectEvent(this, point));
        }
    }
}
