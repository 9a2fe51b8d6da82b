/*
 * Serializable key-value pair of Strings for one attribute, attr_key and attr_val, with no checks.
 * Either may be null, and duplicate keys are not detected here.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

public class SpecInfo implements Serializable {
    private String attr_key;//规格名
    private String attr_val;

    public String getAttr_key() {
        return attr_key;
    }

    public void setAttr_key(String attr_key) {
        this.attr_key = attr_key;
    }

    public String getAttr_val() {
        return attr_val;
    }

    public void setAttr_val(String attr_val) {
        this.attr_val = attr_val;
    }
}
