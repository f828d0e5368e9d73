/*
 * Mutable pair of a condition value and its type, both free strings with no checks.
 */
package com.drasatro.common.components.search;

public class SearchCondition {
    private String value;
    private String type;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
