// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {
    private BillOperationStatus billStatus;

    public void setBillStatus(BillOperationStatus status) {
        this.billStatus = status;
        getFormShowParameter().setStatus(status.toOperationStatus());
    }

    public BillOperationStatus getBillStatus() {
        if (billStatus == null && getFormShowParameter() instanceof BillShowParameter) {
            return ((BillShowParameter) getFormShowParameter()).getBillStatus();
        }
        return billStatus;
    }
}
