/*
 * Read-only holder of three strings. The field QQ is upper-case, so a mapper that matches field
 * names needs exactly that key.
 */
package com.norveto.pengyun_domybox.bean;

public class KeFuBean {

    private String QQ;
    private String hotline;
    private String address;

    public String getQQ() {
        return QQ;
    }

    public String getHotline() {
        return hotline;
    }

    public String getAddress() {
        return address;
    }
}
