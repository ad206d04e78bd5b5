// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.control.events;

import kd.bos.entity.datamodel.events.PackageDataEvent;

public interface PackageDataListener {
    void packageData(PackageDataEvent e);
}
