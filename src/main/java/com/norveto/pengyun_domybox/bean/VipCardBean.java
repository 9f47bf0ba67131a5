/*
 * Read-only card type with id, name, value and validDays. All are strings, so value and validDays
 * must be parsed before any arithmetic.
 */
package com.norveto.pengyun_domybox.bean;

public class VipCardBean {

    private String typeId;
    private String typeName;
    private String value;
    private String validDays;

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getValue() {
        return value;
    }

    public String getValidDays() {
        return validDays;
    }
}
