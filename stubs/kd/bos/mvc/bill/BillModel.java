// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.mvc.form.FormModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

/** The model of a bill or base-data form: its data is a stored record, or a new one. */
public class BillModel extends FormModel {
    private Object pkValue;

    public BillModel(MainEntityType type, FormView view) {
        super(type, view);
    }

    public Object getPKValue() {
        return pkValue != null ? pkValue : data.getPkValue();
    }

    public void setPKValue(Object pk) {
        this.pkValue = pk;
    }

    /** Loads the stored record with this key into the model; false when there is none. */
    public boolean load(Object pk) {
        DynamicObject found = DataStore.get().load(type.getName(), pk);
        if (found == null) {
            return false;
        }
        setDataEntity(found);
        pkValue = found.getPkValue();
        return true;
    }
}
