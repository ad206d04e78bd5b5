/*
 * Mobile editing of one cost execution record, tied to a cost-apply entry through costapplyentry.
 * On bind it fills read-only labels from that entry and rebuilds the image list from entryentity
 * rows. Outside VIEW status it starts phone location and asks the client for device data. Those
 * answers arrive later, in locate (execaddress) and customEvent (execdevice). Uploads add one
 * entryentity row per image and removals delete rows, and save is cancelled unless there is at
 * least one image row and a non-blank description. The navigation buttons step through all
 * executions of the same apply entry ordered by createtime, and the continue button opens a fresh
 * execution for that entry.
 */
package kd.drp.mem.formplugin.cost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

import net.sf.json.JSONObject;

/**
 * 费用执行移动端编辑插件
 */
@SdkDeprecated
public class CostExecuteEditMobPlugin extends MEMBillFormMobPlugin {
    public static final Log logger = LogFactory.getLog(CostExecuteEditMobPlugin.class);

    /**
     * When true, afterBindData stops right after the superclass call: no labels, images, location
     * or device request.
     */
    protected boolean isTest = false;

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if (isTest) {
            return;
        }
        this.initHead();

        CostAppFormUtil.initImgList(this.getView(), this.getModel(), "execimagelist", "entryentity");

        OperationStatus opStatus = getView().getFormShowParameter().getStatus();
        logger.info("OperationStatus:" + opStatus);
        // Status is compared by its string form; only VIEW locks the image list and description
        // and skips location.
        if (opStatus.toString().equals(OperationStatus.VIEW.toString())) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"execimagelist", "description"});
        } else {
            //开始定位
            IMobileView view = (IMobileView) this.getView();
            // Location is asynchronous; its result is handled in locate(LocateEvent).
            view.locate();
            try {
                logger.info("go to callYZJApi ------");
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("method", "getDevicedMsg");
                // Sends method getDevicedMsg to the client; the reply comes back through
                // customEvent with that event name. A failure is only logged, so binding still
                // finishes.
                this.getView().executeClientCommand("callYZJApi", new Object[]{data});

            } catch (Exception ex) {
                logger.info("fail to callYZJApi ------");
            }
        }
    }


    /**
     * 定位结束后回调事件，当定位成功后getMobLocation是有值得，可以获取原坐标信息，地址等等
     */
    @Override
    public void locate(LocateEvent e) {
        super.locate(e);
        logger.info("go in locate ------");
        if (e.getMobLocation() != null) {
            logger.info("locate getAddressdetail = " + e.getMobLocation().getAddressdetail());

            // The model value is written in every status; only the label refresh below depends on
            // the status.
            this.getModel().setValue("execaddress", e.getMobLocation().getAddressdetail());

            //取当前操作状态,非查看状态时刷新执行地址显示
            OperationStatus opStatus = getView().getFormShowParameter().getStatus();
            logger.info("OperationStatus:" + opStatus);
            if (opStatus.toString().equals(OperationStatus.VIEW.toString())) {

            } else {
                logger.info("is view:" + opStatus);
                ((Label) this.getControl("lb_execaddress")).setText((String) this.getModel().getValue("execaddress"));
            }

        } else {

            // Shown for 3000 ms; execaddress keeps its previous value.
            this.getView().showTipNotification(ResManager.loadKDString("未获取到手机定位信息！", "CostExecuteEditMobPlugin_0", "drp-mem-formplugin", new Object[0]), 3000);
            logger.info("do not get MobLocation ------");
        }
    }

    /**
     * Fills read-only labels from costapplyentry. Without that entry (a new form opened with no
     * apply entry) no label is filled; with it, its shop and its bill must be non-null, because
     * their keys are dereferenced directly; only the item is optional.
     */
    private void initHead() {
        IDataModel model = this.getModel();
        DynamicObject costEntry = (DynamicObject) model.getValue("costapplyentry");
        if (costEntry == null) {
            return;
        }
        DynamicObject item = costEntry.getDynamicObject("iteminfo");
        if (item != null && item.get("name") != null) {
            ((Label) this.getControl("label_itemname")).setText(item.getString("name"));

            // 型号
            DataSet modelnum = QueryServiceHelper.queryDataSet(CostExecuteEditMobPlugin.class.getName(), "mdr_item_info", "modelnum",
                    new QFilter("id", "=", item.getPkValue()).toArray(), "");

            // The loop keeps the modelnum of the last row returned, so with several rows for one
            // item id the last one wins.
            if (!modelnum.isEmpty()) {
                Iterator<Row> rows = modelnum.iterator();
                String modelNumber = null;
                while (rows.hasNext()) {
                    Row row = rows.next();
                    modelNumber = row.getString("modelnum");
                }
                ((Label) this.getControl("label_modelnum")).setText(modelNumber);
            }
            // The DataSet is closed only inside this branch, after reading.
            modelnum.close();
        }
        // 店铺
        DynamicObject shop = costEntry.getDynamicObject("shop");
        // Reloads the full shop by primary key to read its name; a null result skips the label.
        shop = BusinessDataServiceHelper.loadSingle(shop.getPkValue(), "mem_shopmanage");
        if (shop != null) {
            ((Label) this.getControl("label_shopname")).setText(shop.getString("name"));
        }
        // 费用类型
        DynamicObject bill = costEntry.getDynamicObject("bill");
        // Reloads the whole apply bill because the expense type name lives on the bill, not on the
        // entry.
        bill = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "mem_market_cost_apply");
        ((Label) this.getControl("label_costtype")).setText(bill.getString("expensetype.name"));

        // 创建人
        DynamicObject user = (DynamicObject) model.getValue("creator");
        if (user != null) {
            ((Label) this.getControl("lb_creator")).setText(user.getString("name"));
        }

        // 创建日期
        Date date = (Date) model.getValue("createtime");
        if (date != null) {
            // Uses the pattern year-month-day then 24-hour time with seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ((Label) this.getControl("lb_createtime")).setText(sdf.format(date));
        }
        // 执行地址显示
        logger.info((String) model.getValue("execaddress"));
        ((Label) this.getControl("lb_execaddress")).setText((String) model.getValue("execaddress"));
        // 设备
        logger.info((String) model.getValue("execdevice"));
        ((Label) this.getControl("lb_execdevice")).setText((String) model.getValue("execdevice"));
    }

    /**
     * 点击上传后显示图片后，点击关闭图片时会触发此事件
     */
    protected void removeImages(UploadEvent evt) {
        Log logger = LogFactory.getLog(CostExecuteEditMobPlugin.class);
        logger.info("remove");
        //获取被删除图片的索引
        Object[] indexes = evt.getIndexes();
        // 从后往前删除，前面待删除的行号不变
        for (int i = indexes.length - 1; i >= 0; i--) {
            // With indexes [1, 3], row 3 is deleted first; deleting row 1 first would shift the
            // old row 3 to index 2 and remove the wrong image.
            int index = Integer.parseInt(indexes[i].toString());
            //删除图片，传入单据体标识，和对应行index
            this.getModel().deleteEntryRow("entryentity", index);
        }
        // Rebuilds the control from the remaining rows so the shown images match entryentity.
        CostAppFormUtil.initImgList(this.getView(), this.getModel(), "execimagelist", "entryentity");
    }

    /**
     * 点击上传时会触发此事件，可以取到原始图片和缩略图的url
     */
    protected void uploadImage(UploadEvent evt) {
        Log logger = LogFactory.getLog(CostExecuteEditMobPlugin.class);
        logger.info("upload");
        StringBuilder msg = new StringBuilder();
        msg.append("memUpload:start").append("\t\n");
        try {
            Object[] urls = evt.getUrls();
            msg.append("urls : ").append(Arrays.toString(urls)).append("\t\n");
            // Only the first element of urls is read; it may hold several comma-separated URLs,
            // and each becomes its own row.
            String url = urls[0].toString();
            String[] urllist = url.split(",");
            msg.append("urllist : ").append(Arrays.toString(urllist)).append("\t\n");
            msg.append("urllist.length : ").append(urllist.length).append("\t\n");
            for (int i = 0; i < urllist.length; i++) {
                String eurl = urllist[i];
                //新增一行单据体行
                int index = this.getModel().createNewEntryRow("entryentity");
                //设置缩略图
                msg.append("setValue thumbnailurl: eurl=").append(eurl).append(", index = ").append(index).append("\t\n");
                this.getModel().setValue("thumbnailurl", eurl, index);
                // The full-size URL is the thumbnail URL with the marker cut out, e.g.
                // "a/b_thumbnails_scalePic.jpg" splits into "a/b" and ".jpg", giving "a/b.jpg".
                // Without the marker only thumbnailurl is set.
                String[] eurls = eurl.split("_thumbnails_scalePic");
                msg.append("eurls : ").append(Arrays.toString(eurls)).append("\t\n");

                if (eurls.length >= 2) {
                    //设置大图
                    String bigimurl = eurls[0] + eurls[1];
                    msg.append("setValue picurl: bigimurl").append("=").append(bigimurl).append(", index = ").append(index).append("\t\n");
                    this.getModel().setValue("picurl", bigimurl, index);
                }
            }
            // The model cache is updated before the image list is rebuilt from the new rows.
            this.getModel().updateCache();
            CostAppFormUtil.initImgList(this.getView(), this.getModel(), "execimagelist", "entryentity");
        } catch (Exception e) {

            // Rows created before the failure stay in the model; the error is logged and not shown
            // to the user.
            msg.append("Exception : ").append(e.getMessage()).append("\t\n");
            logger.error(e.getMessage());
        } finally {
            msg.append("memUpload:end").append("\t\n");
            // The whole trace built up during the upload is logged once, on success and on failure
            // alike.
            logger.info(msg.toString());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        this.addClickListeners(new String[]{"btnprevious", "btnfirst", "btnnext", "btnlast", "btncontinue"});

        ImageList imageList = this.getControl("execimagelist");
        // Remove and upload are forwarded to protected methods so a subclass can change the row
        // handling.
        imageList.addUploadListener(new UploadListener() {
            @Override
            public void remove(UploadEvent evt) {
                CostExecuteEditMobPlugin.this.removeImages(evt);
            }

            @Override
            public void afterUpload(UploadEvent evt) {
                Log logger = LogFactory.getLog(CostExecuteEditMobPlugin.class);
                logger.info("afterUpload");
                UploadListener.super.afterUpload(evt);
            }

            @Override
            public void upload(UploadEvent evt) {
                CostExecuteEditMobPlugin.this.uploadImage(evt);
            }
        });
    }

    /**
     * 保存前校验图片和执行说明，并重新定位、获取设备信息
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);

        AbstractOperate abstractOperate = (AbstractOperate) e.getSource();
        // 获取操作标识
        String key = abstractOperate.getOperateKey();

        // Only the save operation is checked; every other operation passes through unchanged.
        switch (key) {
            case "save":
                // Pictures are checked before the description; each failed check cancels the save
                // and stops further checks.
                if (isPicEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("图片为空不能执行！", "CostExecuteEditMobPlugin_1", "drp-mem-formplugin", new Object[0]), 2000);
                    e.setCancel(true);
                    return;
                }

                if (isDescriptionEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("执行说明为空不能执行！", "CostExecuteEditMobPlugin_2", "drp-mem-formplugin", new Object[0]), 2000);
                    e.setCancel(true);
                    return;
                }

                //保存图片
                this.savePicListToModel();

                //开始定位
                IMobileView view = (IMobileView) this.getView();
                // Location and the device request are only started here; execaddress and
                // execdevice are filled later by the callbacks.
                view.locate();
                try {
                    logger.info("go to callYZJApi ------");
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("method", "getDevicedMsg");
                    this.getView().executeClientCommand("callYZJApi", new Object[]{data});

                } catch (Exception ex) {
                    logger.info("fail to callYZJApi ------");
                }

                break;
        }
    }

    private boolean isDescriptionEmpty() {
        String description = (String) this.getModel().getValue("description");
        // isBlank treats null and whitespace-only text as empty.
        return StringUtils.isBlank(description);
    }

    private boolean isPicEmpty() {
        // Each image is one entryentity row, so zero rows means no picture.
        return this.getModel().getEntryEntity("entryentity").size() == 0;
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
    }


    public void savePicListToModel() {
        ImageList imgList = this.getView().getControl("execimagelist");
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Object obj = proxy.getViewState("execimagelist");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 获取事件源
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // These are the five buttons registered in registerListener.
        switch (key) {
            case "btnfirst":
                this.queryFirst();
                break;
            case "btnprevious":
                this.queryPrevious();
                break;
            case "btnnext":
                this.queryNext();
                break;
            case "btnlast":
                this.queryLast();
                break;
            case "btncontinue":
                this.continueExe();
                break;
        }
    }

    private void continueExe() {
        DynamicObject costEntry = (DynamicObject) this.getModel().getValue("costapplyentry");
        // costapplyentry must be set, because its primary key is read directly.
        Object entryId = costEntry.getPkValue();
        MobileBillShowParameter param = new MobileBillShowParameter();
        // afterCreateNewData reads this key to link the new record to the same apply entry.
        param.setCustomParam("applyEntryId", entryId);
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.setFormId("mem_costexecute_editmob");
        this.getView().showForm(param);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // number and name take the current epoch milliseconds as text; the two calls can land on
        // different milliseconds.
        this.setValue("number", String.valueOf(System.currentTimeMillis()));
        this.setValue("name", String.valueOf(System.currentTimeMillis()));

        // A form opened without applyEntryId is left without a linked entry, so initHead fills no
        // label.
        Object applyEntryId = this.getView().getFormShowParameter().getCustomParam("applyEntryId");
        if (applyEntryId != null) {
            DynamicObject costApplyEntry = BusinessDataServiceHelper
                    .loadSingle(applyEntryId, "mem_market_costapplyentry");
            this.setValue("costapplyentry", costApplyEntry);
        }
    }

    /**
     * Navigation follows getExecuteList order, oldest createtime first. At either end a message is
     * shown instead of reopening the same record; a record not in the list has none before it.
     */
    private void queryPrevious() {
        Object pk = this.getModel().getValue("id");
        List<Object> pkList = this.getExecuteList();
        int index = pkList.indexOf(pk);
        if (index <= 0) {
            this.getView().showMessage(ResManager.loadKDString("已经是最初一个", "CostExecuteEditMobPlugin_3", "drp-mem-formplugin", new Object[0]));
            return;
        }
        this.showCostExecute(pkList.get(index - 1));
    }

    private void queryNext() {
        Object pk = this.getModel().getValue("id");
        List<Object> pkList = this.getExecuteList();
        int index = pkList.indexOf(pk);
        // With list [a, b, c] and current b (index 1), c opens. A record not in the list has index
        // -1, so the first record opens. An empty list also gives -1 == -1, and the message is
        // shown.
        if (index == pkList.size() - 1) {
            this.getView().showMessage(ResManager.loadKDString("已经是最后一个", "CostExecuteEditMobPlugin_4", "drp-mem-formplugin", new Object[0]));
            return;
        }
        this.showCostExecute(pkList.get(index + 1));
    }

    private void queryFirst() {
        Object pk = this.getModel().getValue("id");
        List<Object> pkList = this.getExecuteList();
        int index = pkList.indexOf(pk);
        // Only a current record at index 0 is refused; any other index, including -1 for a record
        // not in the list, opens the first record.
        if (index == 0) {
            this.getView().showMessage(ResManager.loadKDString("已经是最初一个", "CostExecuteEditMobPlugin_3", "drp-mem-formplugin", new Object[0]));
            return;
        }
        this.showCostExecute(pkList.get(0));
    }

    private void queryLast() {
        Object pk = this.getModel().getValue("id");
        List<Object> pkList = this.getExecuteList();
        int index = pkList.indexOf(pk);
        // Same end test as queryNext, but it jumps straight to the last record.
        if (index == pkList.size() - 1) {
            this.getView().showMessage(ResManager.loadKDString("已经是最后一个", "CostExecuteEditMobPlugin_4", "drp-mem-formplugin", new Object[0]));
            return;
        }
        this.showCostExecute(pkList.get(pkList.size() - 1));
    }

    private void showCostExecute(Object pk) {
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.setPkId(pk);
        // VIEW status is what afterBindData checks to lock editing and skip locating.
        param.setStatus(OperationStatus.VIEW);
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.setFormId("mem_costexecute_editmob");
        this.getView().showForm(param);
    }

    private List<Object> getExecuteList() {
        List<Object> list = new ArrayList<Object>();
        DynamicObject obj = (DynamicObject) this.getModel().getValue("costapplyentry");
        // Without a linked apply entry the list stays empty, so navigation has nothing to move to.
        if (obj != null) {
            Object applyEntryId = obj.getPkValue();
            if (applyEntryId != null) {
                DynamicObjectCollection coll = QueryServiceHelper.query("mem_marketcostexecute", "id",
                        new QFilter("costapplyentry.id", "=", applyEntryId).toArray(), "createtime asc");
                for (int i = 0; i < coll.size(); i++) {
                    list.add(coll.get(i).get("id"));
                }
            }
        }
        return list;
    }

    public void customEvent(CustomEventArgs e) {
        String eventArgs = e.getEventArgs();
        // Empty event data shows a 3000 ms tip and leaves execdevice untouched.
        if (StringUtil.isEmpty(eventArgs)) {
            this.getView().showTipNotification(ResManager.loadKDString("未获取到手机设备信息！", "CostExecuteEditMobPlugin_5", "drp-mem-formplugin", new Object[0]), 3000);
            return;
        }
        JSONObject jsonObject = JSONObject.fromObject(eventArgs);
        logger.info("eventArgs:" + eventArgs + "\n");

        String eventName = e.getEventName();
        logger.info("eventName:" + eventName + "\n");
        // Only the getDevicedMsg reply writes deviceId into execdevice; the label below is
        // refreshed for any event that carries data.
        if (eventName.equals("getDevicedMsg")) {
            this.getModel().setValue("execdevice", jsonObject.getString("deviceId"));
        }
        ((Label) this.getControl("lb_execdevice")).setText((String) this.getModel().getValue("execdevice"));
    }
}
