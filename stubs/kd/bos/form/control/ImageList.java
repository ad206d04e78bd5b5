// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class ImageList extends Control {
    private String[] imageUrls = new String[0];
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** A person uploads pictures (their addresses as the client reports them). */
    public void upload(Object... urls) {
        for (UploadListener l : uploadListeners) {
            l.upload(new UploadEvent(this, urls, null));
        }
        for (UploadListener l : uploadListeners) {
            l.afterUpload(new UploadEvent(this, urls, null));
        }
    }

    /** A person removes the pictures at these positions. */
    public void remove(Object... indexes) {
        for (UploadListener l : uploadListeners) {
            l.remove(new UploadEvent(this, null, indexes));
        }
    }
}
