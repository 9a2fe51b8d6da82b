/*
 * Holds one shipment's tracking as plain fields with no logic; the tracking steps are WuLiuInfo
 * beans kept in data.
 */
package com.fensarel.pet.bean;

import java.util.List;

/**
 * The logistics of an order (order.logistics): waybill number (nu), carrier, state "0" to "6"
 * and the tracking steps (data).
 */
public class LogisticsInfo {
    private String nu;
    /**
     * The state is text, so compare it as a string, for example "3".equals(state), not as a
     * number.
     */
    private String state;
    private String logistics_company;
    /**
     * data stays null until its setter runs, so check it before iterating.
     */
    private List<WuLiuInfo> data;

    public String getNu() {
        return nu;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLogistics_company() {
        return logistics_company;
    }

    public void setLogistics_company(String logistics_company) {
        this.logistics_company = logistics_company;
    }

    public List<WuLiuInfo> getData() {
        return data;
    }

    public void setData(List<WuLiuInfo> data) {
        this.data = data;
    }

}
