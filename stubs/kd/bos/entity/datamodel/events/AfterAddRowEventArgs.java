// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class AfterAddRowEventArgs extends EventObject {
    private final String entryKey;
    private final int[] rowIndexes;

    public AfterAddRowEventArgs(Object source, String entryKey, int[] rowIndexes) {
        super(source);
        this.entryKey = entryKey;
        this.rowIndexes = rowIndexes;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int[] getRowIndexes() {
        return rowIndexes;
    }
}
