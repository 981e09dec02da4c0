/*
 * Holds msg and code as Strings; the list wrappers' status fields use it.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class StatusBean implements Serializable {

    public String msg;
    public String code;
}
