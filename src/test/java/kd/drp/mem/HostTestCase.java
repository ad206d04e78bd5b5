/*
 * Base class for the plugin tests. Before each test, resetHost empties the shared DataStore, signs
 * in user 7 with org 0 and clears the form device location, so no test sees another test's
 * records. The helpers build records from name/value pairs, save them through SaveServiceHelper,
 * read their keys and open bill or list views.
 */
package kd.drp.mem;

import org.junit.Before;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Does the host's part for a test: an empty store, a signed-in user, records and opened forms. */
public abstract class HostTestCase {
    /**
     * The signed-in user. Tests link relations to it, or to USER + 1 for a different user.
     */
    protected static final long USER = 7L;

    @Before
    public void resetHost() {
        // The store is shared, so it is cleared before anything is saved for the new test.
        DataStore.get().clear();
        RequestContext.get().setUserId(String.valueOf(USER));
        RequestContext.get().setOrgId(0L);
        FormView.setDeviceLocation(null);
    }

    /** A new record of the entity with the given field values (name, value, ...), not yet saved. */
    protected static DynamicObject record(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        set(obj, values);
        return obj;
    }

    protected static void set(DynamicObject obj, Object... values) {
        // Reads the values two at a time, so ("number", "01", "name", "x") sets number and then
        // name. An odd count throws ArrayIndexOutOfBoundsException, and a name that is not a
        // String throws ClassCastException.
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
    }

    /** Adds a row to an entry of a record. */
    protected static DynamicObject row(DynamicObject obj, String entry, Object... values) {
        // addNew appends the row to the record's own entry collection, so the row is saved
        // together with its parent.
        DynamicObject row = obj.getDynamicObjectCollection(entry).addNew();
        set(row, values);
        return row;
    }

    /** Saves a record with the given field values and returns it with its key. */
    protected static DynamicObject save(String entity, Object... values) {
        return save(record(entity, values));
    }

    protected static DynamicObject save(DynamicObject obj) {
        // Returns the same object it saved, so the helpers use it afterwards to read the record's
        // key.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    protected static long id(DynamicObject obj) {
        // Unboxes the key as a Long, so it throws if the record has no key or a key of another
        // type.
        return (Long) obj.getPkValue();
    }

    /** Opens a bill or base-data form: the stored record with this key, or new data for null. */
    protected static FormView openBill(String formId, Object pk, BillOperationStatus status) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        // A null key with ADDNEW opens a new record, as ShopManageEditPluginTest does.
        p.setPkId(pk);
        p.setBillStatus(status);
        return FormView.open(p);
    }

    protected static ListView openList(String entity) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(entity);
        // The cast relies on a list show parameter opening a ListView.
        return (ListView) FormView.open(p);
    }
}
