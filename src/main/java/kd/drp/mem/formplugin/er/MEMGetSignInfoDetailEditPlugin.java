/*
 * Fills the sign-in entry of a trip form with the distinct days on which the applicant clocked in
 * during the trip, and opens a detail window for a chosen day. Clicking "getsigninfo" clears
 * "signentryentity" and finds the applicant through the Yzj user service by the phone number in
 * "tel". It then fetches clock-in records for every "tripentry" row's date range and writes the
 * sorted, de-duplicated days back as new rows. Clicking "signdateinfo" opens the "trippathshow"
 * form modally with the selected day and phone number. In test mode both paths use a fixed phone
 * number instead of the form's "tel" value.
 */
package kd.drp.mem.formplugin.er;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.yzj.config.YzjConfigServiceHelper;
import kd.drp.mem.yzj.service.YzjServiceFactory;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMGetSignInfoDetailEditPlugin extends AbstractFormPlugin implements ClickListener
{
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("getsigninfo","signdateinfo");
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String key = ((Control)e.getSource()).getKey();
        switch (key){
            case "getsigninfo":showClockInDate();
                break;
            case "signdateinfo":openSignDetail();
                break;
        }
    }

    /**
     * 展示打卡日期
     */
    private void showClockInDate()
    {
        /** 先清空明细信息 */
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("signentryentity");
        IDataModel model = getModel();
        // Rows are cleared before any check, so a missing phone number or an empty trip entry
        // still leaves the sign-in entry empty.
        model.deleteEntryData("signentryentity");
        /** 获取手机号码 **/
        Object  tel = YzjConfigServiceHelper.isTest()?"13000000000":this.getModel().getValue("tel");
        /** 校验手机号码已填写 */
        if(tel==null || StringUtils.isEmpty(tel.toString()))
        {
            return;
        }
        entryEntity = this.getModel().getEntryEntity("tripentry");
        if(entryEntity.size()==0){
            this.getView().showErrorNotification(ResManager.loadKDString("请填写行程信息","MEMGetSignInfoDetailEditPlugin_0","drp-mem-formplugin",new Object[0]));
            return;
        }
        // The TreeSet drops duplicate day strings and keeps them in string order, so a day covered
        // by overlapping trip rows appears once.
        Set<String> set = new TreeSet();
        for (int i = 0;i<entryEntity.size();i++)
        {
            DynamicObject eInfo =  entryEntity.get(i);
            Date startdate = eInfo.getDate("startdate");
            Date enddate = eInfo.getDate("enddate");
             // Widening to the start of the first day and the end of the last day makes the query
             // cover both whole days; a row that starts and ends on the same day still queries
             // that full day.
             startdate = DateUtil.getDayFirst(startdate);
             enddate = DateUtil.getDayLast(enddate);
            /**  查询打卡信息  */
            Map<String, Object> user = YzjServiceFactory.getUserService().getUser(0, tel.toString());
            if(user==null){
                this.getView().showErrorNotification(ResManager.loadKDString("获取不到当前申请人云之家信息，请联系管理员.","MEMGetSignInfoDetailEditPlugin_1","drp-mem-formplugin",new Object[0]));
                return;
            }
            // Reads "openId" from the user map, and each returned record's "day" value becomes a
            // set entry.
            List<Map<String, Object>> signTripList = YzjServiceFactory.getAttendanceService().getClockInList(user.get("openId").toString(),
                    startdate ,enddate);
            for(int j =0;j<signTripList.size();j++){
                Map<String, Object> map = signTripList.get(j);
                set.add(map.get("day").toString());
            }
        }
        Iterator<String> it = set.iterator();
        while (it.hasNext()){
            String day = it.next();
            // Each distinct day gets its own new row, with the day written into that row's "date"
            // field.
            int rowIndex = getModel().createNewEntryRow("signentryentity");
            getModel().setValue("date",day,rowIndex);
            // Updates the metadata of the "date" control as a whole, not of one row, so calling it
            // per row sets the same colour each time.
            setEntryLabelTextColor("date", "#5E80EB");

        }

    }

    /**
     * 打卡详情
     */
    private void openSignDetail(){
        /** 获取点击了哪一行数据 */
        Control entry = this.getView().getControl("signentryentity");
        // Reads "date" without a row index, so the value comes from whichever row the model treats
        // as current.
        String signTime = entry.getModel().getValue("date").toString();

        Object  tel = YzjConfigServiceHelper.isTest()?"13000000000":this.getModel().getValue("tel");
        FormShowParameter param = new FormShowParameter();
        /** 以模态窗口打开 */
        param.getOpenStyle().setShowType(ShowType.Modal);
        /** 设置打开物理表单名称 */
        param.setFormId("trippathshow");
        /** 设置打开界面状态 */
        param.setStatus(OperationStatus.ADDNEW);
        Map<String, Object> params = new HashMap<>();
        // The opened form receives these two values under the "signTime" and "applyerPhone" keys
        // in its custom parameters.
        params.put("signTime",signTime);
        params.put("applyerPhone",tel);
        param.setCustomParams(params);
        this.getView().showForm(param);
    }


    /**
     * 设置明细文本字体颜色
     */
    private void setEntryLabelTextColor(String key,String color){
        Map<String, Object> activeItem = new HashMap<>();
        activeItem.put("bc","white");
        activeItem.put("fc",color);
        this.getView().updateControlMetadata(key,activeItem);
    }

}
