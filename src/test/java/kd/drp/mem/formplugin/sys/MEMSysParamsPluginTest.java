/*
 * Checks that the system parameters form, opened without any pk, loads the one stored parameters
 * record and shows its field value and title.
 */
package kd.drp.mem.formplugin.sys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.drp.mem.HostTestCase;

/** The system parameters form opens the one stored record. */
public class MEMSysParamsPluginTest extends HostTestCase {
    @Test
    public void formOpensTheSingleParametersRecord() {
        // A single record is saved with k1. The show parameter below names only the form, so the
        // form itself must find this record, which is then checked by its id and field value.
        DynamicObject params = save("mem_sys_params", "baidu_map_secret", "k1");
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("mem_sys_params");
        FormView view = FormView.open(p);
        assertEquals(id(params), view.getModel().getDataEntity().getPkValue());
        assertEquals("k1", view.getModel().getValue("baidu_map_secret"));
        // The title label is expected to carry the form's fixed caption text.
        assertEquals("营销费用系统参数", ((Label) view.getControl("title")).getText());
    }
}
