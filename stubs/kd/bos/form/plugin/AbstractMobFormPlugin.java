// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.plugin;

import kd.bos.bill.events.LocateEvent;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
    public void locate(LocateEvent e) {
    }
}
