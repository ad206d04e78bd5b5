/*
 * Gives mobile form plugins short helpers over the form's data model and view. Readers take values
 * from the model's data entity or from entry rows, writers pass straight to the model's setValue,
 * and the enable and visible helpers call the view. Base data (F7) readers return the referenced
 * DynamicObject, and each PK variant reads "id" from that object, so a PK helper returns null when
 * its field is empty. Several wrappers hard-code the keys region, owner, customer, saler and
 * warehouse, so they only work on forms that define those keys.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.drp.mdr.common.util.DynamicObjectUtils;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMFormMobPlugin extends AbstractMobFormPlugin {
    /**
     * Names with no matching control are skipped instead of failing. The same listener is attached
     * to every control that is found.
     */
    protected void addF7Listener(BeforeF7SelectListener listener, String... f7Name) {
        BasedataEdit f7;
        int len = f7Name.length;

        for(int i = 0; i < len; ++i) {
            f7 = this.getControl(f7Name[i]);
            if (f7 != null) {
                f7.addBeforeF7SelectListener(listener);
            }
        }

    }

    public void setDisVisible(String... fieldName) {
        this.getView().setVisible(Boolean.FALSE, fieldName);
    }

    protected void setValue(String key, Object value) {
        this.getModel().setValue(key, value);
    }

    protected void setF7Filter(String f7Name, QFilter filter) {
        // There is no null check here, unlike addF7Listener. f7Name must name a base data control
        // on the view, or the setQFilter call fails.
        BasedataEdit f7 = this.getView().getControl(f7Name);
        f7.setQFilter(filter);
    }

    protected void setF7Value(String f7Name, Object pk) {
        this.getModel().setValue(f7Name, pk);
    }

    /**
     * The index picks the entry row whose field is set. The overload without an index sets the
     * header field.
     */
    protected void setF7Value(String f7Name, Object pk, int index) {
        this.getModel().setValue(f7Name, pk, index);
    }

    protected void setRegionF7Value(Object pk) {
        this.getModel().setValue("region", pk);
    }

    protected void setOwnerF7Value(Object pk) {
        this.getModel().setValue("owner", pk);
    }

    protected void setCustomerF7Value(Object pk) {
        this.getModel().setValue("customer", pk);
    }

    protected void setSalerF7Value(Object pk) {
        this.getModel().setValue("saler", pk);
    }

    /**
     * Returns null when the field is empty, and otherwise the referenced record's id. For example,
     * a customer field pointing at record 1001 yields 1001.
     */
    protected Object getF7PKValue(String f7Name) {
        DynamicObject val = this.getF7Value(f7Name);
        return val == null ? null : val.get("id");
    }

    protected Object getRegionF7PKValue() {
        return this.getF7PKValue("region");
    }

    protected Object getOwnerF7PKValue() {
        return this.getF7PKValue("owner");
    }

    protected Object getCustomerF7PKValue() {
        return this.getF7PKValue("customer");
    }

    protected Object getWareHouseF7PKValue() {
        return this.getF7PKValue("warehouse");
    }

    protected Object getSalerF7PKValue() {
        return this.getF7PKValue("saler");
    }

    protected DynamicObject getF7Value(String f7Name) {
        return this.getModel().getDataEntity().getDynamicObject(f7Name);
    }

    protected String getTextFieldValue(String fieldname) {
        return this.getModel().getDataEntity().getString(fieldname);
    }

    protected Date getDateFieldValue(String fieldname) {
        return this.getModel().getDataEntity().getDate(fieldname);
    }

    protected void setDateFieldValue(String fieldname, Date value) {
        this.getModel().setValue(fieldname, value);
    }

    protected void setTextFieldValue(String fieldname, String value) {
        this.getModel().setValue(fieldname, value);
    }

    protected DynamicObject getRegionF7Value() {
        return this.getF7Value("region");
    }

    protected DynamicObject getOwnerF7Value() {
        return this.getF7Value("owner");
    }

    protected DynamicObject getCustomerF7Value() {
        return this.getF7Value("customer");
    }

    protected DynamicObject getSalerF7Value() {
        return this.getF7Value("saler");
    }

    protected DynamicObject getEntryF7Value(String entryTB, String f7Name, int index) {
        // Reads the field from one entry row rather than the header, so the same key can be read
        // row by row.
        return this.getRowInfo(entryTB, index).getDynamicObject(f7Name);
    }

    protected DynamicObject getRowInfo(String entryTB, int index) {
        return this.getModel().getEntryRowEntity(entryTB, index);
    }

    protected Object getEntryF7PKValue(String entryTB, String f7Name, int index) {
        DynamicObject val = this.getEntryF7Value(entryTB, f7Name, index);
        return val == null ? null : val.get("id");
    }

    /**
     * Reads only the first change in the set, so when one event carries several changed rows, the
     * later rows' indexes are not returned. An empty change set throws
     * ArrayIndexOutOfBoundsException.
     */
    protected int getRowIndex(PropertyChangedArgs e) {
        return e.getChangeSet()[0].getRowIndex();
    }

    protected int getCurrentRowIndex(String tbName) {
        return this.getModel().getEntryCurrentRowIndex(tbName);
    }

    protected void setUnEnable(String... fieldName) {
        this.getView().setEnable(Boolean.FALSE, fieldName);
    }

    protected void setEnable(String... fieldName) {
        this.getView().setEnable(Boolean.TRUE, fieldName);
    }

    /**
     * The row-index overloads enable or disable the fields on one entry row only. The overloads
     * without an index act on the fields as a whole.
     */
    protected void setUnEnable(int rowIndex, String... fieldName) {
        this.getView().setEnable(Boolean.FALSE, rowIndex, fieldName);
    }

    protected void setEnable(int rowIndex, String... fieldName) {
        this.getView().setEnable(Boolean.TRUE, rowIndex, fieldName);
    }

    protected void setRowValue(String colName, Object value, int rowIndex) {
        this.getModel().setValue(colName, value, rowIndex);
    }

    protected boolean isNewCreate() {
        // Decides from the data entity itself, through DynamicObjectUtils, not from the status the
        // form was opened with.
        return DynamicObjectUtils.isNewCreate(this.getModel().getDataEntity());
    }

    protected long getId() {
        // Reads id as a primitive long, whereas MEMFormPlugin.getId returns the raw object.
        return this.getModel().getDataEntity().getLong("id");
    }
}
