/*
 * Pairs an int menuid with a menuname, both set by the constructor; toString prints the id under
 * the label menuId.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class FunctionBean implements Serializable {
    public int menuid;
    public String menuname;

    public FunctionBean(int menuId, String menuname) {
        this.menuid = menuId;
        this.menuname = menuname;
    }

    @Override
    public String toString() {
        return "FunctionBean{" +
                "menuId=" + menuid +
                ", menuname='" + menuname + '\'' +
                '}';
    }
}
