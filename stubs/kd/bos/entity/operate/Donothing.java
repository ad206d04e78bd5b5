// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.entity.operate;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.operate.AbstractOperate;

/** An operation with no work of its own; on a list it carries the focused row. */
public class Donothing extends AbstractOperate {
    private final ListSelectedRow listFocusRow;

    public Donothing(String operateKey, ListSelectedRow listFocusRow) {
        super(operateKey);
        this.listFocusRow = listFocusRow;
    }

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }
}
