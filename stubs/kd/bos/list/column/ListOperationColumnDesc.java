// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.list.column;

import kd.bos.form.control.OperationColumn;

/** A list's operation column. */
public class ListOperationColumnDesc extends OperationColumn {
}
