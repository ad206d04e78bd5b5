/*
 * Wraps the standard list data provider so that each fetched page of shops comes back sorted by
 * distance from a location given at construction. getData takes the page from the base provider
 * and passes it to orderDatas. For every row, orderDatas gets a distance string from
 * DistanceAndLocationUtil, stores it in the row's "area" field, derives a numeric key and sorts
 * ascending. Sorting happens only within the requested page, so order across pages still follows
 * the base query.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.drp.mem.common.DistanceAndLocationUtil;
import kd.drp.mem.formplugin.model.CostExeAndDistenceModel;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang.StringUtils;

@SdkDeprecated
public class ShopDistanceDataProvider extends ListDataProvider {

    public static final Log logger = LogFactory.getLog(ShopDistanceDataProvider.class);

    /**
     * The caller's coordinates, kept as strings and passed unchanged to the distance utility for
     * every row.
     */
    private String currentLon;
    private String currentLat;

    public ShopDistanceDataProvider(String currentLon, String currentLat){
        this.currentLat = currentLat;
        this.currentLon = currentLon;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        //分页结果集，按距离排序后重新构造返回的结果集
        DynamicObjectCollection collection = super.getData(start, limit);
        // The result reuses the page's row type; the rows themselves are the same objects as in
        // the page, not copies.
        DynamicObjectCollection copyCollection = new DynamicObjectCollection(collection.getDynamicObjectType(), null);
        //获取到排序的集合
        List<CostExeAndDistenceModel> list = orderDatas(collection);
        // The list order after sorting decides the order of the returned rows.
        for (int i = 0; i < list.size(); ++i) {
            CostExeAndDistenceModel obj = list.get(i);
            DynamicObject shop = obj.getCostExeObj();
            //把数据添加到需要返回的副集合中
            copyCollection.add(shop);
        }
        return copyCollection;
    }

    /**
     * 通过经纬度获取距离(单位：千米)，并按距离升序排序
     * @param datas  list主过滤条件出来之后的集合
     * @return 按距离排序后的集合
     */
    private List<CostExeAndDistenceModel> orderDatas(DynamicObjectCollection datas) {
        List<CostExeAndDistenceModel> list = new ArrayList<CostExeAndDistenceModel>();
        //定义List集合、用来存储、点对象和距离的关系
        if (datas.size() > 0) {
            String dis;
            logger.info("currentLat:"+currentLat+",currentLon："+currentLon);
            for (DynamicObject data : datas) {
                CostExeAndDistenceModel model = new CostExeAndDistenceModel();// 存储点
                // Longitude and latitude are read as decimals and turned into strings, so both
                // must be present on every row.
                String shopLon = data.getBigDecimal("longitude").toString();
                String shopLat = data.getBigDecimal("latitude").toString();
                dis = DistanceAndLocationUtil.getDistance(currentLon,currentLat,shopLon,shopLat);
                // 当前门店经纬度和 用户手机位置经纬度的距离
                data.set("area", dis);
                logger.info("dis:"+dis);
                model.setCostExeId(data.getPkValue().toString());
                model.setDistence(dis);
                model.setCostExeObj(data);
                // The sort key removes a "km" suffix before parsing, and a blank distance becomes
                // zero so that row sorts first. For example, "3.2km" gives 3.2.
                model.setDis(StringUtils.isBlank(dis)?BigDecimal.ZERO : new BigDecimal(dis.replace("km","")));
                list.add(model);
            }
        }

        //按距离升序排序
        list.sort(new Comparator<CostExeAndDistenceModel>(){
            @Override
            public int compare(CostExeAndDistenceModel o1, CostExeAndDistenceModel o2) {
                return o1.getDis().compareTo(o2.getDis());
            }

        });
        return list;
    }

}
