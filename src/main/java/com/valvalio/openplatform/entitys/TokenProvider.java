/*
 * Drives a two-step OAuth-style authorization against the open platform for the consumer given at
 * construction. getCodeFromService opens the authorize URL in an external activity, and
 * getAccessTokenFromService later trades the returned code for a token and persists it. A random
 * state value links the two steps through the default shared preferences.
 */
package com.valvalio.openplatform.entitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valvalio.openplatform.contants.Contants;
import com.valvalio.openplatform.utils.OauthUtil;
import com.valvalio.openplatform.utils.URLUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * @describe 开发接入
 */
public class TokenProvider extends BaseProvider {
	
    protected final String  MOBILE           = "mobile";
    
    /**
     * Sets the inherited fields that both methods read, so neither argument may be null.
     */
    public TokenProvider(OpenConsumer consumer,Context context) {
		_consumer = consumer;
		_context = context;
	}   
	
	/**
	 * @Description 开发者调用http协议接入方式
	 * @throws Exception
	 */
	public void getCodeFromService() throws Exception {
		 try {		    
			 Map<String, String> params = new HashMap<String, String>();
			 params.put(Contants.MapParamName.CLIENT_ID, _consumer.getAppId());
			 params.put(Contants.MapParamName.RESPONSE_TYPE, Contants.RESPONSE_KEY);
			 params.put(Contants.MapParamName.REDIRECT_URI, _consumer.getCallBackUrl());
			 params.put(Contants.MapParamName.DISPLAY, MOBILE);
			 // 回调须带回同一state，SaveTokenTask据此认定是本次授权
			 String state = UUID.randomUUID().toString();
			 // commit() writes synchronously, so the state is stored before the browser is
			 // launched and can be compared when the callback arrives.
			 PreferenceManager.getDefaultSharedPreferences(_context).edit().putString(Contants.MapParamName.STATE, state).commit();
			 params.put(Contants.MapParamName.STATE, state);
			 String url = URLUtil.createUrl(Contants.AUTHORIZE,params);
			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(
                     Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
	         _context.startActivity(intent);		     
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	/**
	 * @param code,令牌
	 * @Description 来自开放平台拿到accessToken
	 * @throws Exception
	 */
	public String getAccessTokenFromService(String code) throws Exception {
		
		Map<String, String> params = new HashMap<String, String>();
		String result = null;
        params.put(Contants.MapParamName.GRANT_TYPE, Contants.GRANT_TYPE_AUTHORIZATION);
        params.put(Contants.MapParamName.CLIENT_ID, _consumer.getAppId());
        params.put(Contants.MapParamName.CLIENT_SECRET, _consumer.getAppSecret());
        params.put(Contants.MapParamName.REDIRECT_URI, _consumer.getCallBackUrl());
        params.put(Contants.MapParamName.DISPLAY, MOBILE);
        // The code goes under the key named by RESPONSE_KEY, the same constant sent as the
        // response type value earlier.
        params.put(Contants.RESPONSE_KEY, code);
        OpenPlatformProvider provider = new OpenPlatformProvider(Contants.ACCESS_TOKEN,_consumer,params,_context);
        try {
            result = provider.doGet(null, false);
            // Saving happens only when doGet returns without throwing.
            OauthUtil.saveOauth(PreferenceManager.getDefaultSharedPreferences(_context), result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Returns null if doGet throws, or the raw response if only saving failed.
        return result;
	}	
}
