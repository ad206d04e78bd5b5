/*
 * Shows one applicant's clock-in records for one day. afterBindData reads "signTime" and
 * "applyerPhone" from the form's custom parameters. It looks up the user's openId through the user
 * service, then fetches that day's clock-ins from the attendance service. It clears and refills
 * the "entryentity" rows with time and position between beginInit and endInit, then refreshes the
 * grid. The two setLabelText overloads differ: one writes a model field on an entry row, the other
 * sets a label's text.
 */
package kd.drp.mem.formplugin.er;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.yzj.service.YzjServiceFactory;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMsignInfoDetailDisplayPlugin extends AbstractFormPlugin {
    public static final Log logger = LogFactory.getLog(MEMsignInfoDetailDisplayPlugin.class);
    @Override
    public void afterBindData(EventObject args) {
        IDataModel model = getModel();
        model.beginInit();
        //删除之前的空行
        model.deleteEntryData("entryentity");
        model.getDataEntity(true);

        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Date currentSignDate = null;
        // If signTime fails to parse, the error is logged and currentSignDate stays null. That
        // null is then passed as both the start and end date of the clock-in query.
        try {
            currentSignDate = DateUtil.getDateformat().parse(customParams.get("signTime").toString());
        } catch (ParseException exception) {
            logger.error(exception.getMessage());
        }
        //获取人员对应的openId
        Map<String, Object> applyerInfo = YzjServiceFactory.getUserService().getUser(0, customParams.get("applyerPhone").toString());
        //获取人员当天打卡记录封装为集合
        List<Map<String, Object>> clockInInfo = YzjServiceFactory.getAttendanceService().getClockInList(applyerInfo.get("openId").toString(), currentSignDate, currentSignDate);
        //显示打卡日期 (a day without clock-ins shows no date and no rows)
        if (!clockInInfo.isEmpty())
            this.setLabelText("date",clockInInfo.get(0).get("day").toString());
        //遍历将打卡记录封装到表格
        for (int i = clockInInfo.size(); i > 0; i--) {
            // The list is walked from its end, so the last record fills the first row. With three
            // records, entries 2, 1 and 0 are read in that order.
            Map<String, Object> eInfo = clockInInfo.get(i - 1);
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            // The record's "time" is epoch milliseconds as a Long. It is formatted with the same
            // DateUtil format that parsed signTime.
            this.setLabelText("time", DateUtil.getDateformat().format(new Date((Long) eInfo.get("time"))), rowIndex);
            this.setLabelText("address", eInfo.get("position"), rowIndex);
        }
        model.endInit();
        // endInit runs first, so the refresh shows the rows written during init.
        this.getView().updateView("entryentity");
    }

    /**
     * Despite its name, this overload writes a model value at rowIndex rather than setting label
     * text.
     */
    private void setLabelText(String key, Object value, int rowIndex) {
        Control control = this.getView().getControl(key);
        control.getModel().setValue(key, value, rowIndex);
    }

    private void setLabelText(String key, String value) {
        Label label = this.getControl(key);
        label.setText(value);
    }

}
