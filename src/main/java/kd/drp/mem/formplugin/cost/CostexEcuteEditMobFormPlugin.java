/*
 * Mobile edit page for a cost-execution record. In view status the delete button is hidden, and
 * the tbldeletedesc control empties the description field. The save operation calls
 * savePicListToModel before the base save handling continues. On new data, number and name are
 * filled from the current time in milliseconds, and the record is linked to the cost-apply entry
 * whose id arrives as "applyid".
 */
package kd.drp.mem.formplugin.cost;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.ImageList;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 物品执行的编辑界面插件，目前使用的是移动版本的界面显示，插件主要负责界面属性刷新以及操作.
 *
 */
@SdkDeprecated
public class CostexEcuteEditMobFormPlugin extends MEMBillFormMobPlugin {
    //描述栏
    protected final  static String DESCRIPTION = "description";
    //删除描述内容
    protected final  static String TBLDELETEDESC = "tbldeletedesc";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the clear-description control is registered here. click reacts to that key alone.
        this.addClickListeners(TBLDELETEDESC);
    }

    /**
     * 数据绑定后，处理只读隐藏.
     * @param e EventObject
     */
    @Override
    public void afterBindData(EventObject e)
    {
        super.afterBindData(e);

        // btndelete is visible in every status except VIEW.
        boolean isDisplay = OperationStatus.VIEW == this.getView()
                .getFormShowParameter().getStatus();
        this.getView().setVisible(!isDisplay, new String[] { "btndelete"
        });
    }

    /**
     * 操作前插件事件
     * @param e BeforeDoOperationEventArgs
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);

        // The operation key is read from the operate source. Only "save" triggers extra work.
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (key) {
            case "save":{
                //处理数据
                savePicListToModel();
                break;
            }
            default:
                break;
        }
    }

    public void savePicListToModel(){
        // The image list control and the client view state of execimagelist are read through the
        // client view proxy before saving.
        ImageList imgList = this.getView().getControl("execimagelist");
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.getViewState("execimagelist");
        System.out.println("ok");
    }

    @Override
    public void beforeBindData(EventObject e)
    {
        super.beforeBindData(e);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Clicking the clear control sets the description to an empty string. Other clicks get
        // only the base handling.
        if(TBLDELETEDESC.equals(key)){
            setValue(DESCRIPTION,"");
        }
    }

    /**
     * 新增状态下，捕获数据、初始化
     * @param e EventObject
     */
    @Override
    public void afterCreateNewData(EventObject e)
    {
        super.afterCreateNewData(e);

        // Each field calls currentTimeMillis separately, so number and name can differ by a
        // millisecond when the clock ticks between calls.
        setValue("number",String.valueOf(System.currentTimeMillis()));
        setValue("name",String.valueOf(System.currentTimeMillis()));
        //费用申请分录id
        Object id = this.getView().getFormShowParameter().getCustomParam("applyid");
        // Without applyid, costapplyentry keeps its default value.
        if(id!= null) {
            //费用申请分录
            DynamicObject costApplyEntry = BusinessDataServiceHelper.loadSingle(id, "mem_market_costapplyentry");
            setValue("costapplyentry", costApplyEntry);
        }
    }
}
