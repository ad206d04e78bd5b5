// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.bill.events;

import java.util.EventObject;
import kd.bos.form.MobLocation;

public class LocateEvent extends EventObject {
    private MobLocation mobLocation;

    public LocateEvent(Object source, MobLocation mobLocation) {
        super(source);
        this.mobLocation = mobLocation;
    }

    public MobLocation getMobLocation() {
        return mobLocation;
    }
}
