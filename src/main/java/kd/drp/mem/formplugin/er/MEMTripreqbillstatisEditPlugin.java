/*
 * Shows counts of er_tripreqbill records by bill status in three labels and opens a list of those
 * bills when one of three panels is clicked. initialize registers the click listeners on the
 * panels "audidflex", "unaudidflex" and "applyflex". After data binding, afterBindData builds one
 * status filter per label and passes it to getCountByBillstatus, which queries and counts the ids.
 * click maps the panel key to a status word, and openTripreqBillList shows the bill list in a new
 * main tab with that word as a custom parameter.
 */
package kd.drp.mem.formplugin.er;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMTripreqbillstatisEditPlugin  extends AbstractFormPlugin implements ClickListener {
    @Override
    public void initialize() {
        super.initialize();
        this.addClickListeners(new String[] {"audidflex", "unaudidflex","applyflex"});
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        QFilter qfilter;
        // Statuses A or B go to "applynumber", D to "audidnotpassnumber" and E or F to
        // "audidpassnumber". Any other status, C included, is counted in no label.
        qfilter = new QFilter("billstatus", QCP.equals, "A");
        qfilter.or("billstatus", QCP.equals, "B");
        getCountByBillstatus("applynumber", qfilter);

        qfilter = new QFilter("billstatus", QCP.equals, "D");
        getCountByBillstatus("audidnotpassnumber", qfilter);

        qfilter = new QFilter("billstatus", QCP.equals, "E");
        qfilter.or("billstatus", QCP.equals, "F");
        getCountByBillstatus("audidpassnumber", qfilter);

    }

    private void getCountByBillstatus(String labelKey, QFilter qFilter) {
        int count;

        // count("id", true) counts distinct ids over the query result.
        count = QueryServiceHelper.queryDataSet(this.getClass().getName(), "er_tripreqbill", "id", qFilter.toArray(), null)
                .count("id", true);

        // A zero count leaves the label's existing text untouched.
        if (count != 0) {
            Label control = this.getView().getControl(labelKey);
            control.setText(String.valueOf(count));
        }

    } @Override
    public void click(EventObject e) {
        super.click(e);

        // Each switch matches one key, so a click runs at most one list open. A key outside the
        // three panels does nothing.
        Control control = (Control)e.getSource();
        String key = control.getKey();
        switch(key) { case "applyflex": this.openTripreqBillList("apply");
            break;
         }
        switch(key) { case "unaudidflex": this.openTripreqBillList("unaudid");
            break;
        }
        switch(key) { case "audidflex": this.openTripreqBillList("audid");
            break;
        }
    }

    private void openTripreqBillList(String billstatus) {
        ListShowParameter parameter = new ListShowParameter();
        // The opened list receives "apply", "unaudid" or "audid" under "billstatus", not the
        // status letters used in the counts.
        parameter.setCustomParam("billstatus", billstatus);
        parameter.setBillFormId("er_tripreqbill");
        parameter.setFormId("bos_list");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }




}
