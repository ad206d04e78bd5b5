/*
 * Shared helpers for the statistics-form tests. A subclass seeds bills with bills, opens the form
 * with openStatis and reads its counts with label. It then follows a panel with clickPanel, which
 * checks which entity's list opened and returns that list's statuses through statuses. The helpers
 * are static and keep no state of their own, so each test seeds its bills before opening the form.
 */
package kd.drp.mem.formplugin.er;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.drp.mem.HostTestCase;

/** A statistics form over bills of an entity, and the list one of its panels opens. */
abstract class ErStatisTestCase extends HostTestCase {
    /** Saves one bill of the entity per status letter, e.g. "ABDEF". */
    static void bills(String entity, String statuses) {
        // One bill is saved per character, so repeated letters give repeated bills: "ABB" saves
        // one A bill and two B bills.
        for (char c : statuses.toCharArray()) {
            save(entity, "billstatus", String.valueOf(c));
        }
    }

    static FormView openStatis(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return FormView.open(p);
    }

    static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    /** The sorted statuses of the bills a list shows, e.g. "EF". */
    static String statuses(ListView list) {
        List<String> s = new ArrayList<>();
        for (DynamicObject row : list.getBillList().getRows()) {
            s.add(row.getString("billstatus"));
        }
        // Sorting removes any dependence on the list's row order, so rows E, F, E compare as
        // "EEF".
        Collections.sort(s);
        return String.join("", s);
    }

    /** Clicks a panel of the statistics form: the statuses of the bill list it opens. */
    static String clickPanel(FormView view, String panel, String entity) {
        view.click(panel);
        // The list is taken as the view's newest child, so the click must have opened it; any
        // other kind of child fails the cast.
        ListView list = (ListView) view.getLastChild();
        // The entity check comes first, so a panel that opens the wrong bill list fails here
        // rather than on a status mismatch.
        assertEquals(entity, list.getBillFormId());
        return statuses(list);
    }
}
