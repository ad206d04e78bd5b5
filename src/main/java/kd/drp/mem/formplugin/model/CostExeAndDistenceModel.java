/*
 * Holds a costExeId together with its DynamicObject and a distance kept in two forms: the String
 * distence and the BigDecimal dis. Plain getters and setters store and return each field as given.
 */
package kd.drp.mem.formplugin.model;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class CostExeAndDistenceModel {



    private String costExeId = null;
    private DynamicObject costExeObj = null;
    /**
     * distence and dis are independent. Setting one never updates or converts the other.
     */
    private String distence = null;
    private BigDecimal dis;

    public String getCostExeId() {
        return costExeId;
    }

    public void setCostExeId(String costExeId) {
        this.costExeId = costExeId;
    }

    public DynamicObject getCostExeObj() {
        return costExeObj;
    }

    public void setCostExeObj(DynamicObject costExeObj) {
        this.costExeObj = costExeObj;
    }

    public String getDistence() {
        return distence;
    }

    public void setDistence(String distence) {
        this.distence = distence;
    }

    public BigDecimal getDis() {
        return dis;
    }

    public void setDis(BigDecimal dis) {
        this.dis = dis;
    }

}
