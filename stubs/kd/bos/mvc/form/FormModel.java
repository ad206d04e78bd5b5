// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.DataStore;

/**
 * The data of an open form. A changed value is told to the plug-ins as propertyChanged, except
 * between beginInit and endInit.
 */
public class FormModel implements IDataModel {
    protected final MainEntityType type;
    protected DynamicObject data;
    protected final FormView view;
    private int initDepth;
    private boolean dataChanged;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public FormModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = new DynamicObject(type);
    }

    public void createNewData() {
        data = DataStore.fillHostFields(new DynamicObject(type));
        currentRows.clear();
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject target = target(key, row);
        return target == null ? null : target.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        if (target == null) {
            return;
        }
        DynamicObjectType owner = type.findOwner(key);
        int index = owner == type ? -1 : (row < 0 ? getEntryCurrentRowIndex(owner.getName()) : row);
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        dataChanged = true;
        if (initDepth == 0 && !same(old, now)) {
            IDataEntityProperty p = owner == null ? null : owner.getProperty(key);
            view.firePropertyChanged(new PropertyChangedArgs(p, new ChangeData[]{new ChangeData(index, target, old, now)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof java.math.BigDecimal && b instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) a).compareTo((java.math.BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** The object that holds a field: the header, or an entry's row (its current row for -1). */
    private DynamicObject target(String key, int row) {
        DynamicObjectType owner = type.findOwner(key);
        if (owner == null) {
            return key.contains(".") || data.getValues().containsKey(key) ? data : null;
        }
        if (owner == type) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(owner.getName());
        int index = row < 0 ? getEntryCurrentRowIndex(owner.getName()) : row;
        return rows == null || index < 0 || index >= rows.size() ? null : rows.get(index);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * This stub ignores includeEntry and always returns the whole data, entries included, whereas
     * the platform uses the flag to choose whether entry rows are loaded.
     */
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public IDataEntityProperty getProperty(String key) {
        DynamicObjectType owner = type.findOwner(key);
        return owner == null ? null : owner.getProperty(key);
    }

    /** The rows of an entry; a sub-entry's rows are those under its parent entry's current row. */
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (type.getEntries().containsKey(entryKey)) {
            return data.getDynamicObjectCollection(entryKey);
        }
        for (String parent : type.getEntries().keySet()) {
            if (type.getEntries().get(parent).getEntries().containsKey(entryKey)) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(parent);
                int index = getEntryCurrentRowIndex(parent);
                return index < 0 || index >= rows.size() ? null : rows.get(index).getDynamicObjectCollection(entryKey);
            }
        }
        return null;
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rows == null || row < 0 || row >= rows.size() ? null : rows.get(row);
    }

    public int getEntryRowCount(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rows == null ? 0 : rows.size();
    }

    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        currentRows.put(entryKey, indexes[count - 1]);
        dataChanged = true;
        if (initDepth == 0) {
            view.fireAfterAddRow(new AfterAddRowEventArgs(this, entryKey, indexes));
        }
        return indexes;
    }

    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows != null && row >= 0 && row < rows.size()) {
            rows.remove(row);
            dataChanged = true;
        }
    }

    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows != null) {
            rows.clear();
        }
        currentRows.remove(entryKey);
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        if (row != null) {
            return row;
        }
        return getEntryRowCount(entryKey) > 0 ? 0 : -1;
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    /**
     * This does nothing in the stub, whereas in the platform it writes the model's data to the
     * page cache.
     */
    public void updateCache() {
    }

    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }
}
