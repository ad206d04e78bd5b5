/*
 * Base list plugin for the expense bill list plugins, providing lookups of the owners (channels)
 * the current user belongs to. queryOwnerIDs reads the "owner" column of "dbd_drp_user" rows whose
 * "sysuser" is the current request's user, with default rows first. getOwnerIDs caches that result
 * per plugin instance, and getOwnerComboItem turns the cached ids into combo items named from
 * "mdr_customer". getDefaultOwnerID queries afresh and throws when the user has no owner.
 */
package kd.drp.mem.formplugin.er;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboItem;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class MEMERListPlugin extends AbstractListPlugin 
{
	/**
	 * Filled on the first getOwnerIDs call and reused afterwards, so owner changes made later are
	 * not seen by the same plugin instance.
	 */
	private List<Object> ownerIds;
	
	/**
	 * 获取用户有权限的渠道信息
	 */
	protected List<ComboItem> getOwnerComboItem()
	{
		List<ComboItem> comboItems = new ArrayList<ComboItem>(); 
		List<Object> ownerIDs = getOwnerIDs();
		
		//获取所属渠道信息
		QFilter f = new QFilter("id","in",ownerIDs);
		DynamicObjectCollection owners = QueryServiceHelper.query("mdr_customer", "id,name",f.toArray());
		ComboItem item;
		for(DynamicObject owner : owners)
		{
			item = new ComboItem();
			// Id and value are both the customer id as a string, and the caption is the customer's
			// name.
			item.setId(String.valueOf(owner.get("id")));
			item.setValue(String.valueOf(owner.get("id")));
			item.setCaption(new LocaleString(owner.getString("name")));
			comboItems.add(item);
		}
		
		return comboItems;
	}

	/**
	 * 获取当前用户所属渠道
	 */
	protected List<Object> getOwnerIDs() 
	{
		List<Object> idList;
		if(this.ownerIds == null) {
			this.ownerIds = queryOwnerIDs();
		}
		// Callers get a fresh copy, so adding to or removing from the returned list leaves the
		// cache intact.
		idList = new ArrayList<Object>();
		idList.addAll(this.ownerIds);
		return idList;
	}



	/**
	 * 获取当前用户所属渠道
	 */
	public List<Object> queryOwnerIDs()
	{
		QFilter f = new QFilter("sysuser","=",getUserID());
		// Sorting by "isdefault" descending puts the default owner first, which getDefaultOwnerID
		// relies on by taking element 0.
		return querySingleCol("dbd_drp_user", "owner", f.toArray(), "isdefault desc");
	}

	public List<Object> querySingleCol(String entityName,String colName,QFilter[] filters,String orderByStr)
	{
		DynamicObjectCollection result = QueryServiceHelper.query(entityName, colName, filters,orderByStr);
		return toList(result,colName);
	}

	public List<Object> toList(DynamicObjectCollection result,String keyName)
	{
		// Values are kept in query order, one per row, so duplicates and nulls in the column stay
		// as they are.
		List<Object> values = new ArrayList<Object>(result.size());
		int len = result.size();		
		for(int i=0;i<len;i++){
			values.add(result.get(i).get(keyName));
		}		
		return values;
	}	

	/**
	 * 获取用户ID
	 */
	public Object getUserID()
	{
		return RequestContext.get().getUserId();
	}

	/**
	 * 获取用户默认Owner
	 */
	public Object getDefaultOwnerID() {
		// Goes to the database on each call instead of using the ownerIds cache.
		List<Object> ownerIDs = queryOwnerIDs();
		if(ownerIDs.size() == 0)
			throw new KDBizException(ResManager.loadKDString("您还没有分配所属渠道，请联系管理员处理","MEMERListPlugin_0","drp-mem-formplugin",new Object[0]));
		return ownerIDs.get(0);
	}

}
