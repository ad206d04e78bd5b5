// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
