// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT;

    /** The form status a bill status opens the form in. */
    public kd.bos.bill.OperationStatus toOperationStatus() {
        return this == ADDNEW ? OperationStatus.ADDNEW : this == EDIT ? OperationStatus.EDIT : OperationStatus.VIEW;
    }
}
