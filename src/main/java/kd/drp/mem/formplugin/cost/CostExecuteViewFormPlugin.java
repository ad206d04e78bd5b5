/*
 * Fills one read-only cost-execution detail page from the record id passed as "applyid". The query
 * includes entry-level fields, so it yields one row per entry. Header values are taken from the
 * first row, and the pictures come from the thumbnails of all rows. Blank thumbnails are skipped,
 * and the rest are expanded to full URLs and kept once each.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.ImageList;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.drp.mem.common.MEMFilterUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 费用执行单据详情显示
 *
 */
@SdkDeprecated
public class CostExecuteViewFormPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //查询对应分录信息
        Object pk = this.getView().getFormShowParameter().getCustomParam("applyid");
        // applyid must be set and numeric. It is parsed with Long.parseLong after toString.
        DynamicObjectCollection costExecInfos = QueryServiceHelper.query("mem_marketcostexecute",getOql().toString(), MEMFilterUtil.getQFilter("id",Long.parseLong(pk.toString())));
        // When no row matches, every field and the image list keep their defaults.
        if(costExecInfos.size()>0){
            DynamicObject costExecInfo = costExecInfos.get(0);
            List<String> imgLists = new ArrayList<>(); //存放图片
            // Example: rows with thumbnails "a", "a" and empty produce one URL. The empty one
            // fails the isEmpty check, and the second "a" is already contained.
            for(int i=0;i<costExecInfos.size();i++){
                String thumbnailurl = costExecInfos.get(i).getString("entryentity.thumbnailurl");
                if(!StringUtils.isEmpty(thumbnailurl)==true){
                    String fullUrl = UrlService.getImageFullUrl(thumbnailurl);
                    if(imgLists.contains(fullUrl)==false){
                        imgLists.add(fullUrl);
                    }
                }
            }
            this.getModel().setValue("description", costExecInfo.getString("description"));
            this.getModel().setValue("creator",costExecInfo.get("creator"));
            this.getModel().setValue("createdate",costExecInfo.get("createtime"));
            this.getModel().setValue("execaddress",costExecInfo.get("execaddress"));
            this.getModel().setValue("execdevice", costExecInfo.getString("execdevice"));
            ImageList imageList = this.getControl("execimagelist");
            // Image URLs are pushed to the control only when at least one thumbnail exists.
            if(imgLists.size()>0){
                String[] urls = imgLists.toArray(new String[]{});
                if(urls.length>0){
                    imageList.setImageUrls(urls);
                }
            }
        }
    }

    private Object getOql(){
        StringBuffer oql = new StringBuffer();
        // Selecting entryentity paths alongside header fields is what makes the query return a row
        // per entry.
        oql.append("id,"+
                "description,"+
                "execaddress,"+
                "entryentity.picurl,");
        oql.append("entryentity.thumbnailurl,"+
                "creator,"+
                "createtime,"+
                "execdevice");

        return oql;
    }

}
