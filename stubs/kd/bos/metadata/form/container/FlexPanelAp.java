// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/** The design of a flex panel, made at run time and turned into a control. */
public class FlexPanelAp {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Control createControl() {
        Container c = new Container();
        c.setKey(key);
        return c;
    }
}
