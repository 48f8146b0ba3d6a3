/*
 * Carries a typed broadcast message: a target PDMActivity subclass, an int type, and parallel
 * key/value arrays filled by setParam. send serializes the whole object into the "data" extra of
 * an intent whose action is the target class name, limited to the sender's package, and
 * PDMReceiver unpacks it.
 */
package com.android.gf.receiver;

import android.content.Context;
import android.content.Intent;

import com.android.gf.PDMActivity;
import com.android.gf.data.DBClass;

import java.io.Serializable;
import java.util.Date;

public class Broad implements Serializable{
	private static final long serialVersionUID = -6872384323839295282L;
	private Class<? extends PDMActivity> clazz;
	private int type;
	private String keys[];
	/**
	 * Parallel to keys; entries travel through Java serialization, so stored values need to be
	 * Serializable.
	 */
	private Object values[];
	private int index;
	
	public Broad(Class<? extends PDMActivity> clazz,int type){
		this.clazz=clazz;
		this.type=type;
	}
	
	public Broad(int length,Class<? extends PDMActivity> clazz,int type){
		keys=new String[length];
		values=new Object[length];
		this.clazz=clazz;
		this.type=type;
	}
	
	public void setParam(String key,Object value){
		keys[index]=key;
		values[index]=value;
		index ++;
	}
	
	public DBClass toDBClass(){
		DBClass dbc=new DBClass();
		for(int i=0;i<keys.length;i++)
			dbc.set(keys[i], values[i]);
		return dbc;
	}
	
	/**
	 * Scans for the first matching key and returns its value, or null when the key is absent; the
	 * cast is unchecked, so a wrong type fails only where the caller uses the result.
	 */
	public <E> E convertValue(String key ,Class<E> clazz){
		E e=null; 
			for(int i=0;i<keys.length;i++){
				if(key.equals(keys[i])){
					e= (E) values[i]; 
					break;
				}	
			}
		return e;
	}
	
	public String getString(String key){
		return convertValue(key,String.class);
	}
	
	public Integer getInt(String key){
		return convertValue(key,Integer.class);
	}
	
	public Date getDate(String key){
		return convertValue(key, Date.class);
	}

	/**
	 * A missing or null value reads as false.
	 */
	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(convertValue(key, Boolean.class));
	}
	
	public int getType() {
		return type;
	}
	
	public void send(Context context){
		Intent intent = new Intent(clazz.getName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("data", this);
		context.sendBroadcast(intent);
	}
}
