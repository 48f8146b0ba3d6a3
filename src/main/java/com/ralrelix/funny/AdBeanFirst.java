/*
 * Plain holder for five string fields with getters and setters. Four fields are public and can be
 * read directly; error_code is package-private, so code outside this package must go through its
 * getter and setter.
 */
package com.ralrelix.funny;

public class AdBeanFirst {
	String error_code;
	public String app_url;
	public String usr_name;
	public String gift_id;
	public String pwd;

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getUsr_name() {
		return usr_name;
	}

	public void setUsr_name(String usr_name) {
		this.usr_name = usr_name;
	}

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public String getGift_id() {
		return gift_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

}
