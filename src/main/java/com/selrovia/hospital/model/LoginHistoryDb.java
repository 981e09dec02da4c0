package com.selrovia.hospital.model;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal-persisted login history: one row per account that has logged in on this device, offered
 * again in the login screen's account menu.
 */
public class LoginHistoryDb extends LitePalSupport {

	private String userName;

	private String pwd;

	/**
	 * LitePal builds rows it reads through this constructor.
	 */
	public LoginHistoryDb() {
	}

	public LoginHistoryDb(String userName, String pwd) {
		this.userName = userName;
		this.pwd = pwd;
	}

	public String getUserName() {
		return userName;
	}

	public String getPwd() {
		return pwd;
	}
}
