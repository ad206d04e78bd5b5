/*
 * Shows a cost application on mobile as a card entry of application rows, with forms for cost
 * execution records embedded in the cardentrycostexec container. Clicking the execute label on a
 * row opens a new execution form there, and a second click saves it. The expand button embeds
 * view-status forms for that row's existing execution records. The page cache entry costExecMap is
 * a JSON map from entry row primary key to an inner map of execution key to embedded page id, with
 * ADDNEW as the key of an unsaved execution. Every accessor parses the whole map, and the writers
 * store it back.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.drp.mem.common.MEMFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.sdk.annotation.SdkDeprecated;

import net.sf.json.JSONObject;

@SdkDeprecated
public class CostApplyViewMobFormPlugin extends MEMBillFormMobPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { "tblexec", "btneditshop", "cardentrycostexec", "btnexpand", "btnshrink" });
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("tblexec".equals(key)) {
            tblExec_click(control);
        } else if ("btneditshop".equals(key)) {
            IClientViewProxy cvp = control.getView().getService(IClientViewProxy.class);
            // After the edit shop button is pressed, the execute label is made unclickable on the
            // client.
            cvp.setFieldProperty("tblexec", "clickable", Boolean.FALSE);

        } else if ("btnexpand".equals(key)) {
            btnexpand_click(control);
        } else if ("btnshrink".equals(key)) {
            btnShrink_click(control);
        }
    }

    /**
     * Resolves the clicked row's primary key and its execution page map, and returns when that
     * lookup yields null.
     */
    protected void btnShrink_click(Control control) {
        IClientViewProxy cvp = control.getView().getService(IClientViewProxy.class);

        LinkedHashMap entryentity = (LinkedHashMap) cvp.getViewState("entryentity");
        Integer row = (Integer) entryentity.get("row");
        Object pk = this.getModel().getEntryRowEntity("entryentity", row).getPkValue();

        Container cardentrycostexec = this.getView().getControl("cardentrycostexec");

        JSONObject json = getCardCostExecPageIdJSONObject(pk);
        if (null == json) {
            return;
        }
    }

    protected void btnexpand_click(Control control) {
        IClientViewProxy cvp = control.getView().getService(IClientViewProxy.class);

        LinkedHashMap entryentity = (LinkedHashMap) cvp.getViewState("entryentity");
        Integer row = (Integer) entryentity.get("row");
        Object pk = this.getModel().getEntryRowEntity("entryentity", row).getPkValue();
        CardEntry ce = this.getControl("entryentity");

        // Loads the execution records linked to this entry row through the filter
        // MEMFilterUtil.getQFilter builds on costapplyentry.
        DynamicObject[] dos = BusinessDataServiceHelper.load("mem_marketcostexecute", "id,number,name", MEMFilterUtil.getQFilter("costapplyentry", pk));
        Container cardentrycostexec = this.getView().getControl("cardentrycostexec");

        for (int i = 0; i < dos.length; i++) {
            DynamicObject doe = dos[i];
            // Each record gets a flex panel inserted at the row's index, keyed by its primary key.
            // That key equals the target key showViewForm sets, so the form opens in that panel.
            FlexPanelAp flexAp = new FlexPanelAp();
            flexAp.setKey(doe.getPkValue().toString());
            ArrayList controls = new ArrayList();
            controls.add(flexAp.createControl());

            cardentrycostexec.insertControls(row, controls);
            String pageId = showViewForm(ShowType.InContainer, doe.getPkValue());
            // Stored under row pk, then execution pk, so each embedded page can be found again.
            putCardCostExecPageId(pk, doe.getPkValue(), pageId);
            IFormView view = this.getView().getView(pageId);
            this.getView().sendFormAction(view);
        }
    }

    /**
     * Opens mem_costexecuteeditmob in view status for an existing execution record. Here applyid
     * carries that record's id, and the returned page id is what the page map stores.
     */
    private String showViewForm(ShowType showType, Object id) {
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.getOpenStyle().setShowType(showType);
        param.getOpenStyle().setTargetKey(id.toString());
        param.setStatus(OperationStatus.VIEW);
        param.setPkId(id);
        param.setFormId("mem_costexecuteeditmob");
        Map<String, Object> params = new HashMap<>();
        params.put("applyid", id);
        param.setCustomParams(params);
        getView().showForm(param);
        return param.getPageId();
    }

    /**
     * Switches between opening and submitting a new execution for the clicked row. With no live
     * ADDNEW page it opens one and relabels the control to submit; otherwise it saves that page.
     */
    protected void tblExec_click(Control control) {
        IClientViewProxy cvp = control.getView().getService(IClientViewProxy.class);

        LinkedHashMap entryentity = (LinkedHashMap) cvp.getViewState("entryentity");
        // The card entry's client state gives the clicked row index, which selects the entry row
        // whose primary key keys the page map.
        Integer row = (Integer) entryentity.get("row");
        CardEntry ce = this.getControl("entryentity");

        Label tblexec = (Label) control;

        // 获取选中的行
        Object pk = this.getModel().getEntryRowEntity("entryentity", row).getPkValue();

        Container cardentrycostexec = this.getView().getControl("cardentrycostexec");

        String pageid = getCardCostExecPageId(pk, "ADDNEW");
        // A page id whose view no longer exists counts as none, so a stale entry leads to a fresh
        // form.
        if (StringUtils.isEmpty(pageid) || null == this.getView().getView(pageid)) {

            tblexec.setText(ResManager.loadKDString("提交", "CostApplyViewMobFormPlugin_0", "drp-mem-formplugin", new Object[0]));

            FlexPanelAp flexAp = new FlexPanelAp();
            // The panel key is the row primary key, the same value showForm uses as target key, so
            // the new form is placed in this panel.
            flexAp.setKey(pk.toString());
            ArrayList controls = new ArrayList();
            controls.add(flexAp.createControl());

            cardentrycostexec.insertControls(row, controls);
            // The page id exists only after showForm, so the view lookup and the ADDNEW entry come
            // after it.
            pageid = showForm(ShowType.InContainer, pk);
            IFormView view = this.getView().getView(pageid);
            this.getView().sendFormAction(view);
            putCardCostExecPageId(pk, "ADDNEW", pageid);
        } else {
            IFormView view = this.getView().getView(pageid);
            // Runs the embedded form's save operation, and its result is reported on this view.
            OperationResult result = view.invokeOperation("save");

            // 判断操作是否成功
            if (result.isSuccess()) {
                // On success the message is replaced by a submit-success text before display.
                result.setMessage(ResManager.loadKDString("提交成功!", "CostApplyViewMobFormPlugin_1", "drp-mem-formplugin", new Object[0]));
            }

            // 获取结果并往前端返回
            this.getView().showOperationResult(result, "save");

            // Only on success is the label reset, the embedded view closed and the ADDNEW entry
            // removed. After a failure the form and entry stay, so the next click tries the save
            // again.
            if (result.isSuccess()) {
                tblexec.setText(ResManager.loadKDString("执行", "CostApplyViewMobFormPlugin_2", "drp-mem-formplugin", new Object[0]));
                view.close();
                this.getView().sendFormAction(view);
                removeCardCostExecPageId(pk, "ADDNEW");
            }
        }

    }

    // 获取分录行对应的执行页面映射
    protected JSONObject getCardCostExecPageIdJSONObject(Object pk) {
        // Each call parses costExecMap afresh and starts from an empty map when the cache holds
        // nothing; the other accessors repeat this step.
        String costExecMapJSON = getPageCache().get("costExecMap");
        JSONObject totalExecJson = null;
        if (!StringUtils.isEmpty(costExecMapJSON)) {
            totalExecJson = JSONObject.fromObject(costExecMapJSON);
        } else {
            totalExecJson = new JSONObject();
        }
        String pkValue = pk.toString();
        // Returns the inner map stored under the row's primary key string.
        JSONObject jsonObject = totalExecJson.getJSONObject(pkValue);
        if (jsonObject != null) {
            return jsonObject;
        }

        return null;
    }

    // 获取分录行下指定执行单对应的页面id
    protected String getCardCostExecPageId(Object pk, Object costExecPk) {
        String costExecMapJSON = getPageCache().get("costExecMap");
        JSONObject totalExecJson = null;
        if (!StringUtils.isEmpty(costExecMapJSON)) {
            totalExecJson = JSONObject.fromObject(costExecMapJSON);
        } else {
            totalExecJson = new JSONObject();
        }
        String pkValue = pk.toString();
        JSONObject jsonObject = totalExecJson.getJSONObject(pkValue);
        if (jsonObject != null) {
            JSONObject json = jsonObject;
            // A null execution key is read as ADDNEW. For example, with costExecMap
            // {"101":{"ADDNEW":"p1"}} and pk 101 this returns p1, and any other key returns null.
            String key = (costExecPk != null) ? costExecPk.toString() : "ADDNEW";
            return json.containsKey(key) ? json.getString(key) : null;
        }

        return null;
    }

    protected void removeCardCostExecPageId(Object pk, Object costExecPk) {
        String costExecMapJSON = getPageCache().get("costExecMap");
        JSONObject totalExecJson = null;
        if (!StringUtils.isEmpty(costExecMapJSON)) {
            totalExecJson = JSONObject.fromObject(costExecMapJSON);
        } else {
            totalExecJson = new JSONObject();
        }
        String pkValue = pk.toString();
        JSONObject jsonObject = totalExecJson.getJSONObject(pkValue);
        JSONObject json = null;
        if (jsonObject != null) {
            json = jsonObject;
        } else {
            json = new JSONObject();
        }
        // Removes only the given execution key and keeps the row's inner map even when it becomes
        // empty.
        json.remove(costExecPk);

        totalExecJson.put(pkValue, json);

        getPageCache().put("costExecMap", totalExecJson.toString());

    }

    // 将实体id 单据卡片的执行id ，进行map关联
    protected void putCardCostExecPageId(Object pk, Object costExecPk, String pageid) {

        String costExecMapJSON = getPageCache().get("costExecMap");
        JSONObject totalExecJson = null;
        if (!StringUtils.isEmpty(costExecMapJSON)) {
            totalExecJson = JSONObject.fromObject(costExecMapJSON);
        } else {
            totalExecJson = new JSONObject();
        }
        String pkValue = pk.toString();
        // optJSONObject gives null for a row not yet in the map, and a new inner map is then
        // started.
        JSONObject jsonObject = totalExecJson.optJSONObject(pkValue);
        JSONObject json = null;
        if (jsonObject != null) {
            json = jsonObject;
        } else {
            json = new JSONObject();
        }
        // An existing page id under the same execution key is overwritten.
        json.put(costExecPk, pageid);

        totalExecJson.put(pkValue, json);

        // Writing back is required because the parsed map is built from the cached string, and
        // changes to it alone are not kept.
        getPageCache().put("costExecMap", totalExecJson.toString());
    }

    // 打开执行表单
    private String showForm(ShowType showType, Object targetKey) {
        // Opens mem_costexecuteeditmob for a new execution with no pk or status set. targetKey is
        // the entry row primary key and is also passed as applyid.
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.getOpenStyle().setShowType(showType);
        param.getOpenStyle().setTargetKey(targetKey.toString());
        param.setFormId("mem_costexecuteeditmob");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("applyid", targetKey);
        param.setCustomParams(params);
        getView().showForm(param);
        return param.getPageId();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObjectCollection col = this.getModel().getEntryEntity("entryentity");
        Label labelentryqty = this.getControl("labelentryqty");
        // Shows the number of entry rows.
        labelentryqty.setText(String.valueOf(col.size()));
        // For each entry row, loads the matching execution records and reads the row's shop.
        for (int i = 0; i < col.size(); i++) {
            DynamicObject dynamicObject = col.get(i);
            DynamicObject[] dos = BusinessDataServiceHelper.load("mem_marketcostexecute", "id,number,name,costapplyentry.shop,costapplyentry", MEMFilterUtil.getQFilter("costapplyentry", dynamicObject.getPkValue()));
            CardEntry ce = this.getControl("entryentity");
            DynamicObject shop = dynamicObject.getDynamicObject("shop");
        }
    }
}
