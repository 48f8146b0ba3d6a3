package com.android.gf;

import com.android.gf.data.DBClass;

/**
 *	application的泛型接口，以达到activity间方法调用的统一
 *
 * @param <DB> 实现本地数据库接口类
 * @param <WEB> 实现远程数据库接口类
 */
public interface IApplication <DB,WEB>
{
   /**
    * 获取用户实例，本地信息和远程信息综合
    * 
    * @see DBClass
    * @return user
    */
	public DBClass getCurrentUser();
	
	/**
	 * 获取本地数据库
	 * 
	 * @return local db
	 */
	public DB getSqlite();
	
	/**
	 * 获取远程数据库
	 * 
	 * @return remote db
	 */
	public WEB getWebService();
}
