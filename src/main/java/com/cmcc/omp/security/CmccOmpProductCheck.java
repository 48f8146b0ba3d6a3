/*
 * Decides whether a product id is usable. The answer is true at once when a valid 32-character pid
 * is stored; otherwise the server is asked about the subscription. Both methods require an id of
 * 18 characters that parses as a long. On a confirmed subscription they store the returned pid, so
 * later checks skip the query.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.util.Hashtable;

public class CmccOmpProductCheck
{
	protected static boolean checkProduct(String productId)
	{
			Log.v("CmccOmpProductCheck", "ProductCheck is Calling");
			 
			// Outside billing "0" this gate already demands a valid pid, so the method then
			// returns true below without querying.
			if(CmccOmpInit.config.getInAppBilling().equals("0")){
				  if (CmccOmpInit.initialized == false){
					  return false;
				  }
				} else {
					String pid1 = CmccOmpSharedPreferences.getPid();		
					if((pid1 == null) || (pid1.equals("")) ||(pid1.equals("0"))||(pid1.length() != 32)){
						
						return false;
					}
				} 			
			
			if((productId == null)||(productId.length() != 18))
				return false;	
			
			try
			{
				// Rejects non-numeric ids; Long.parseLong also accepts a leading minus sign.
				Long.parseLong(productId);
			}
			catch(Exception e)
			{
				return false;
			}
		    
				String pid = CmccOmpSharedPreferences.getPid();
				Log.i("CmccOmpProductCheck", "pid = " + pid);
				if((pid == null)||(pid.equals(""))||(pid.equals("0"))||(pid.length() != 32)){
				}
				else	
			    	return true;
			
			Hashtable response = CmccOmpTerProductSubQuery.queryTerProductSubscription(CmccOmpInit.appKey, productId);  
			String statuscode = (String)response.get("errorCode");
			Log.i("CmccOmpProductCheck", "statuscode = " + statuscode);
			// Succeeds only when errorCode is "0" and substatus is "1".
			if((statuscode == null)||(!statuscode.equals("0"))){
				return false;
			}
			
			String productstatus = (String)response.get("substatus");
			if(productstatus.equals("1")){
				// Caches the pid so the next call returns true from the stored-pid check.
				CmccOmpSharedPreferences.setPid(String.valueOf(response.get("pid")));
				return true;
			}
			else{
				return false;
			}
	}
	
	
	/*检查当前的产品Id是否有效，要求已完成初始化*/
	protected static boolean checkProductStrict(String productId)
	{
			Log.v("CmccOmpProductCheck", "ProductCheck is Calling");
			 
			
			// Unlike checkProduct, initialization is required whatever the billing setting.
			if(CmccOmpInit.initialized == false){
				  return false;
			} 			

			
			if((productId == null)||(productId.length() != 18))
				return false;	

			try
			{
				Long.parseLong(productId);
			}
			catch(Exception e)
			{
				return false;
			}
		    
			String pid = CmccOmpSharedPreferences.getPid();
			Log.i("CmccOmpProductCheck", "pid = " + pid);
			if((pid == null)||(pid.equals(""))||(pid.equals("0"))||(pid.length() != 32)){
			}
			else	
			    	return true;
			
			// Uses the simpler subscription query; the response is read the same way.
			Hashtable response = CmccOmpTerProductSubQuery.querySimpleTerProductSubscription(CmccOmpInit.appKey, productId);  
			String statuscode = (String)response.get("errorCode");
			Log.i("CmccOmpProductCheck", "statuscode = " + statuscode);
			if((statuscode == null)||(!statuscode.equals("0"))){
				return false;
			}
			
			String productstatus = (String)response.get("substatus");
			if(productstatus.equals("1")){
				CmccOmpSharedPreferences.setPid(String.valueOf(response.get("pid")));
				return true;
			}
			else{
				return false;
			}
	}	
}
