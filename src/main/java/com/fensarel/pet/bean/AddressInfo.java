/*
 * Holds one delivery address as strings: an id, the consignee and phone, and the province, city
 * and area names plus the detailed address line. Being Serializable, it can be put whole into an
 * Intent or Bundle.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

/**
 * 收货地址 (user.addressList). isSelect is kept on this side only: it marks the row chosen in
 * MyAddressUI when it picks an address.
 */
public class AddressInfo implements Serializable {
    private String address_id;
    private String consignee;
    private String phone;
    private String province_name;
    private String city_name;
    private String area_name;
    private String address;
    /**
     * Starts false on every new instance, so no row is marked until it is set.
     */
    private boolean isSelect;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

}
