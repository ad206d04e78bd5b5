/*
 * Edit-page plugin for market cost execution details that keeps the execimagelist image control
 * and the entryentity rows in step. After binding, CostAppFormUtil.initImgList loads the image
 * list from the entries. Removing images deletes the entry rows at the same positions. Each
 * uploaded URL becomes a new row holding the thumbnail URL and, when it can be derived, a
 * full-size URL.
 */
package kd.drp.mem.formplugin.cost;

import java.util.EventObject;

import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 市场费用执行明细,编辑页插件
 */
@SdkDeprecated
public class MarketCostExecuteEditFormPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        CostAppFormUtil.initImgList(getView(),getModel(),"execimagelist","entryentity");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ImageList imageList=this.getControl("execimagelist");
        imageList.addUploadListener(new UploadListener() {
            @Override
            public void remove(UploadEvent evt) {
                UploadListener.super.remove(evt);
                // Positions in the image list (in ascending order) are treated as entry row
                // indexes; rows go from the last one, so the positions still to remove keep their rows.
                Object[] indexes=evt.getIndexes();
                for(int i =indexes.length-1;i>=0;i--)
                {
                    // Each index is parsed from its string form, so it must be numeric text.
                    int index=Integer.parseInt(indexes[i].toString());
                    getModel().deleteEntryRow("entryentity",index);
                }
            }
            @Override
            public void upload(UploadEvent evt) {
                UploadListener.super.upload(evt);
                Object[] urlobject =evt.getUrls();
                // Only the first element of the event's URL array is read, and it is split on
                // commas into one URL per image.
                String url=urlobject[0].toString();
                String urllist[]=url.split(",");
                for(int i =0;i<urllist.length;i++)
                {
                    String eurl=urllist[i];
                    // Each piece gets its own new entry row, and the returned index addresses the
                    // values set below.
                    int index=getModel().createNewEntryRow("entryentity");
                    getModel().setValue("thumbnailurl",eurl,index);
                    // The full-size URL is the thumbnail URL with the "_thumbnails_scalePic"
                    // marker removed, e.g. "a/b_thumbnails_scalePic.jpg" gives "a/b" + ".jpg" =
                    // "a/b.jpg". Without the marker picurl stays unset, and text after a second
                    // marker is dropped.
                    String eurls[]=eurl.split("_thumbnails_scalePic");
                    if(eurls.length>=2){
                        String bigimurl=eurls[0]+eurls[1];
                        getModel().setValue("picurl",bigimurl,index);
                    }
                }
            }
        });
    }
}
