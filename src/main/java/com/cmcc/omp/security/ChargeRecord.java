/*
 * Holds an app description and an app id as a plain mutable pair with getters and setters.
 */
package com.cmcc.omp.security;

public class ChargeRecord {
	private String appDesc;
	private String appId;
	
	public String getApppdesc(){
		return appDesc;
	}
	
	public String getApppid(){
		return appId;
	}

	public void setApppdesc(String value){
		this.appDesc=value;
	}
	
	public void setApppid(String value){
		this.appId=value;	
	}
}
