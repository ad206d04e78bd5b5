/*
 * Checks that the execution bill's image list mirrors its entry rows. Each row shows its
 * thumbnail, or its picture when no thumbnail is set. Uploads append rows, and removing images
 * deletes the rows at the same positions.
 */
package kd.drp.mem.formplugin.cost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.ImageList;
import kd.bos.mvc.form.FormView;
import kd.bos.url.UrlService;

public class MarketCostExecuteEditFormPluginTest extends CostPcTestCase {
    @Test
    public void imagesShownUploadedAsRowsAndRemovedWithTheirRows() {
        DynamicObject exec = record("mem_marketcostexecute");
        row(exec, "entryentity", "thumbnailurl", "x/a_thumbnails_scalePic.jpg", "picurl", "x/a.jpg");
        row(exec, "entryentity", "picurl", "x/b.jpg");
        save(exec);

        FormView view = openBill("mem_marketcostexecute", exec.getPkValue(), BillOperationStatus.EDIT);
        ImageList images = view.getControl("execimagelist");
        // Row a has a thumbnail, and that is what is shown. Row b has only picurl, which is shown
        // instead. Both pass through UrlService.getImageFullUrl.
        assertArrayEquals(new String[]{UrlService.getImageFullUrl("x/a_thumbnails_scalePic.jpg"), UrlService.getImageFullUrl("x/b.jpg")},
                images.getImageUrls());

        // One comma-separated upload yields two rows. A name ending in _thumbnails_scalePic gives
        // a picurl without that suffix (y/c.png), and a plain name is also stored as its own
        // thumbnail.
        images.upload("y/c_thumbnails_scalePic.png,y/d.png");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(4, rows.size());
        assertEquals("y/c.png", rows.get(2).getString("picurl"));
        assertEquals("y/d.png", rows.get(3).getString("thumbnailurl"));

        // Removing image positions 0 and 2 drops rows a and c, leaving b and then d.
        images.remove(0, 2);
        assertEquals(2, rows.size());
        assertEquals("x/b.jpg", rows.get(0).getString("picurl"));
        assertEquals("y/d.png", rows.get(1).getString("thumbnailurl"));
    }
}
