// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.PackageDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operatecol.OperationColItem;

/** The grid of an entry: selected rows, row and cell clicks, and the packaging of its rows. */
public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
    private final List<FieldEdit> fieldEdits = new ArrayList<>();
    private final List<OperationColumn> operationColumns = new ArrayList<>();
    private final Map<Integer, Map<String, List<OperationColItem>>> packaged = new LinkedHashMap<>();

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int row) {
        selectRows = new int[]{row};
        view.getModel().setEntryCurrentRowIndex(key, row);
    }

    public void selectRows(int[] rows, int focus) {
        selectRows = rows;
        view.getModel().setEntryCurrentRowIndex(key, focus);
    }

    public List<FieldEdit> getFieldEdits() {
        return fieldEdits;
    }

    public List<OperationColumn> getOperationColumns() {
        return operationColumns;
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    /** A person clicks a row: it becomes the selected and current row, then the listeners hear. */
    public void clickRow(int row) {
        selectRows(row);
        for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
            l.entryRowClick(new RowClickEvent(this, row));
        }
    }

    /** A person ticks or unticks a row's box: the row joins or leaves the selection, then the row-click listeners hear. */
    public void tickRow(int row) {
        int[] others = java.util.Arrays.stream(selectRows).filter(r -> r != row).toArray();
        int[] ticked = java.util.Arrays.copyOf(selectRows, selectRows.length + 1);
        ticked[selectRows.length] = row;
        selectRows(others.length < selectRows.length ? others : ticked, row);
        for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
            l.entryRowClick(new RowClickEvent(this, row));
        }
    }

    public void clickCell(int row, String fieldKey) {
        selectRows(row);
        for (CellClickListener l : new ArrayList<>(cellClickListeners)) {
            l.cellClick(new CellClickEvent(this, row, fieldKey));
        }
    }

    /** Packages the rows for the client: each operation column's items go past the listeners. */
    public void packageRows() {
        packaged.clear();
        List<DynamicObject> rows = view.getModel().getEntryEntity(key);
        for (int i = 0; i < rows.size(); i++) {
            Map<String, List<OperationColItem>> cols = new LinkedHashMap<>();
            for (OperationColumn col : operationColumns) {
                List<OperationColItem> items = col.newItems();
                for (PackageDataListener l : packageDataListeners) {
                    l.packageData(new PackageDataEvent(col, rows.get(i), items));
                }
                cols.put(col.getKey(), items);
            }
            packaged.put(i, cols);
        }
    }

    /** The operation items of a row as last packaged. */
    public List<OperationColItem> getPackagedItems(int row, String columnKey) {
        return packaged.get(row).get(columnKey);
    }
}
