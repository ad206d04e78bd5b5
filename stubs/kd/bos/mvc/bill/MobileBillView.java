// Stand-in for the host platform (kd.bos API): not the platform's code, just enough for the plug-ins to run.
package kd.bos.mvc.bill;

import kd.bos.form.IMobileView;

public class MobileBillView extends BillView implements IMobileView {
}
