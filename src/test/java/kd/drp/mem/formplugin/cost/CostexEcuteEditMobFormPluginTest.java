/*
 * Tests the form mem_costexecuteeditmob. Opened with an applyid, it starts a new execution bound
 * to that entry with a digits-only number and a visible delete button. The clear button empties
 * the description. A stored execution opened by key hides the delete button.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

public class CostexEcuteEditMobFormPluginTest extends CostMobTestCase {
    @Test
    public void newExecutionOfEntryAndDescriptionCleared() {
        DynamicObject customer = save("mdr_customer", "name", "华润");
        Object entry = entryId(apply(customer, null, -1, 5, shop(customer, "A店", "0", "0")), 0);

        FormView view = openMob("mem_costexecuteeditmob", null, "applyid", entry);
        assertEquals(entry, view.getModel().getDataEntity().get("costapplyentry.id"));
        // The generated number must consist of digits only.
        assertTrue(view.getModel().getValue("number").toString().matches("\\d+"));
        assertEquals(true, view.isVisible("btndelete"));
        view.getModel().setValue("description", "已陈列");
        // The clear button leaves an empty string, not null.
        view.click("tbldeletedesc");
        assertEquals("", view.getModel().getValue("description"));

        Object saved = save("mem_marketcostexecute", "costapplyentry", entry).getPkValue();
        assertEquals(false, openMob("mem_costexecuteeditmob", saved).isVisible("btndelete"));
    }
}
