/*
 * For each of four base-data entities, checks that opening a saved record from its list shows the
 * form modally with that record loaded.
 */
package kd.drp.mem.formplugin.basedata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.drp.mem.HostTestCase;

/** Channel type, store type, shop type and expense type lists open a record as a modal dialog. */
public class BaseDataListPluginTest extends HostTestCase {
    @Test
    public void listsOpenTheirRecordAsModalDialog() {
        for (String entity : new String[]{"mem_channeltype", "mem_storetype", "mem_shoptype", "mem_expensetype"}) {
            DynamicObject record = save(entity, "number", "01", "name", "一");
            ListView list = openList(entity);
            FormView bill = list.openRow(id(record));
            // Uses the entity name as the assertion message, so a failure shows which list broke.
            assertEquals(entity, ShowType.Modal, list.getLastShownForm().getOpenStyle().getShowType());
            assertEquals(id(record), bill.getModel().getDataEntity().getPkValue());
        }
    }
}
