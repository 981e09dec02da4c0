/*
 * Marker interface that adds java.io.Serializable to implementers without declaring methods.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public interface BaseSerializable extends Serializable {
}
