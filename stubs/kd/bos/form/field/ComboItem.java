// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.field;

import java.util.Objects;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private String id;
    private String value;
    private LocaleString caption;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ComboItem && Objects.equals(value, ((ComboItem) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
