/*
 * Tests the PC execution detail form opened for a cost apply bill. It shows one card per entry
 * with the shop and amount, plus a child execution list for the selected card. Each execution
 * appears with its images, including an execution without pictures. Opening the detail for a bill
 * with no executions at all shows a message and closes the page.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.ImageList;
import kd.bos.mvc.form.FormView;
import kd.bos.url.UrlService;

public class CostExecuteDetailFormPluginTest extends CostPcTestCase {
    @Test
    public void aCardPerEntryAndEachExecutionWithItsImages() {
        // Two entries; the second shop is read on card row 1.
        DynamicObject apply = apply(userDept(), "E", "B", "一号店", "二号店");
        // Entry 0 gets two executions, one with two thumbnails and one with none; entry 1 gets
        // none.
        execute(entryId(apply, 0), "x/a.jpg", "x/b.jpg");
        execute(entryId(apply, 0));

        FormView detail = openForm("mem_costexecute_detail", "COST_APPLY_BILLID", apply.getPkValue());
        DynamicObject card = detail.getModel().getEntryRowEntity("shopentryentity", 1);
        assertEquals(2, detail.getModel().getEntryRowCount("shopentryentity"));
        assertEquals("二号店", card.getString("shop"));
        // The stored amount 12.341 appears as 12.34.
        assertEquals(new BigDecimal("12.34"), card.getBigDecimal("amount"));

        // The child list opened at load belongs to entry 0, the first card, which holds both
        // executions.
        FormView list = detail.getLastChild();
        assertEquals("mem_costexecute_list", list.getFormShowParameter().getFormId());
        // The shop area saved as "12.500" is shown as "12.5".
        assertEquals("12.5", list.getModel().getValue("shoparea"));
        assertEquals("商超", list.getModel().getValue("storetype"));
        assertEquals(2, ((Container) list.getControl("flexexeclist")).getItems().size());
        FormView first = (FormView) list.getView(list.getShownForms().get(0).getPageId());
        assertEquals("已陈列", first.getModel().getValue("description"));
        // Thumbnail paths become full image URLs through UrlService, in their saved order.
        assertArrayEquals(new String[]{UrlService.getImageFullUrl("x/a.jpg"), UrlService.getImageFullUrl("x/b.jpg")},
                ((ImageList) first.getControl("execimagelist")).getImageUrls());
        // the execution without pictures is shown too
        FormView second = (FormView) list.getView(list.getShownForms().get(1).getPageId());
        assertEquals("已陈列", second.getModel().getValue("description"));
        assertEquals("张三", ((DynamicObject) second.getModel().getValue("creator")).getString("name"));
        assertEquals("深圳市南山区", second.getModel().getValue("execaddress"));

        ((CardEntry) detail.getControl("shopentryentity")).clickRow(1);
        detail.click("shopcardentry");
        assertEquals(entryId(apply, 1).toString(), detail.getLastShownForm().getCustomParam("COST_APPLY_ENTRYID"));
        assertTrue(((Container) detail.getLastChild().getControl("flexexeclist")).getItems().isEmpty());
    }

    @Test
    public void noExecutionClosesThePageWithItsMessage() {
        DynamicObject apply = apply(userDept(), "E", "B", "一号店");
        FormView detail = openForm("mem_costexecute_detail", "COST_APPLY_BILLID", apply.getPkValue());
        assertEquals("没有执行信息", detail.getMessages().get(0));
        assertTrue(detail.isClosed());
    }
}
