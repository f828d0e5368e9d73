/*
 * Holds five strings (name, type, value, description and remark) behind plain getters and setters
 * with no checks, so every field is null until set.
 */
package com.drasatro.lottery.bean;

public class TextHolder {

    private String name;
    private String type;
    private String value;
    private String desc;
    private String remark;

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getRemark() {
        return remark;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
