// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.operatecol.OperationColItem;

/** An entry grid's operation column; its items are the operation keys of the metadata. */
public class OperationColumn extends Control {
    private List<String> operationKeys = new ArrayList<>();

    public List<String> getOperationKeys() {
        return operationKeys;
    }

    public void setOperationKeys(List<String> operationKeys) {
        this.operationKeys = operationKeys;
    }

    /** Fresh items for one row. */
    public List<OperationColItem> newItems() {
        List<OperationColItem> items = new ArrayList<>();
        for (String k : operationKeys) {
            OperationColItem item = new OperationColItem();
            item.setOperationKey(k);
            items.add(item);
        }
        return items;
    }
}
