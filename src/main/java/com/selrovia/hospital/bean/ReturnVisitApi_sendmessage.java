/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.selrovia.hospital.bean;

public class ReturnVisitApi_sendmessage {
}
