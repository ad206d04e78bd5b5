// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.ext.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class MapSelectEvent extends EventObject {
    private Map<String, Object> point;

    public MapSelectEvent(Object source, Map<String, Object> point) {
        super(source);
        this.point = point;
    }

    public Map<String, Object> getPoint() {
        return point;
    }
}
