// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
    private Object[] urls;
    private Object[] indexes;

    public UploadEvent(Object source, Object[] urls, Object[] indexes) {
        super(source);
        this.urls = urls;
        this.indexes = indexes;
    }

    public Object[] getUrls() {
        return urls;
    }

    public Object[] getIndexes() {
        return indexes;
    }
}
