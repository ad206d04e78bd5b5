/*
 * Handles two list operations on shops: batch change is replaced by opening a batch change form
 * for the selected shops, and coordinate update is blocked until the map key system parameter has
 * a value, with the list refreshed after it runs.
 */
package kd.drp.mem.formplugin.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 门店管理列表页面 ，修改门店经纬度
 *
 */
@SdkDeprecated
public class ShopManageListFormPlugin extends MEMListPlugin{

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		String key = e.getOperateKey();
		switch (key) {
			case "updatecoordinate":
				this.getView().updateView();
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		String key = ((AbstractOperate)e.getSource()).getOperateKey();
		switch (key) {
			case "batchchange":
				// The standard operation is always cancelled; selected primary keys, which must
				// parse as long values, go into a set so duplicates collapse, and the batch change
				// form opens only when at least one row is selected.
				e.setCancel(true);
				ListSelectedRowCollection listFocusRow = e.getListSelectedData();
				Set<Long> set = new HashSet<>();
				if(listFocusRow.size()>0) {
					for(int i=0;i<listFocusRow.size();i++) {
						String pk = listFocusRow.get(i).getPrimaryKeyValue().toString();
						set.add(Long.valueOf(pk));
					}
					this.openShopChangeForm(set, ShowType.MainNewTabPage);
				}
				break;
			case "updatecoordinate":
				// Reads one system parameter record without a filter; an empty key throws a
				// business exception, which stops the operation before it runs.
				DynamicObject sysParams = QueryServiceHelper.queryOne("mem_sys_params", "baidu_map_secret", null);
				String mapSecret = sysParams.getString("baidu_map_secret");
				if(mapSecret.isEmpty()) {
					throw new KDBizException(ResManager.loadKDString("请先维护营销费用系统参数百度地图密钥参数值！",
							"ShopManageListFormPlugin_0", "drp-mem-formplugin", new Object[0]));	
				}
				break;
			default:
				break;
		}

	}

	private void openShopChangeForm(Set<Long> set,ShowType showType)
	{
		// Opens the batch change form in a new main tab, in add-new status.
		BillShowParameter param = new BillShowParameter();	
		param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		param.setFormId("mem_shopbatchchange");

		//调用传参
		Map<String,Object> params = new HashMap<String, Object>();
		// The receiving form gets the selected keys as a List<Long> under this name.
		params.put("shop_pk_collection", new ArrayList<>(set));
		param.setCustomParams(params);

		param.setBillStatus(BillOperationStatus.ADDNEW);
		this.getView().showForm(param);
	}

}
