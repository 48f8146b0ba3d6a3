/*
 * Stores the token fields of a JSON token response in SharedPreferences and reads the access token
 * back.
 */
package com.valvalio.openplatform.utils;

import android.content.SharedPreferences;

import com.valvalio.openplatform.contants.Contants;

import org.json.JSONObject;

/**
 * 授权,保存accessToken和refreshToken工具类
 *
 */
public class OauthUtil {
	
	public static void saveOauth(SharedPreferences sharedPreferences,String responseResult)
	{
		// Null, empty or whitespace-only responses write nothing.
		if(responseResult == null || responseResult.trim().isEmpty())
			return;
		
		try
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			JSONObject jsonObject = new JSONObject(responseResult);
			String error = jsonObject.optString("error", null);
			// A response with an error entry puts nothing, so the commit below leaves stored
			// tokens unchanged.
			if(error == null)
			{
				// getString throws if any of the four fields is missing, and the catch then skips
				// the commit, so either all four are saved or none.
				String access_token = jsonObject.getString(Contants.ResponseParamName.ACCESS_TOKEN);
				String expires_in = jsonObject.getString(Contants.ResponseParamName.EXPIRES_IN);
				String refresh_token = jsonObject.getString(Contants.ResponseParamName.REFRESH_TOKEN);
				String token_type = jsonObject.getString(Contants.ResponseParamName.TOKEN_TYPE);
				
				editor.putString(Contants.ResponseParamName.ACCESS_TOKEN,access_token);
				editor.putString(Contants.ResponseParamName.EXPIRES_IN, expires_in);
				editor.putString(Contants.ResponseParamName.REFRESH_TOKEN,refresh_token);
				editor.putString(Contants.ResponseParamName.TOKEN_TYPE, token_type);
			}
				
			editor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static String getAccessToken(SharedPreferences sharedPreferences)
	{
		// Returns an empty string, not null, when no token has been saved.
		return sharedPreferences.getString(Contants.ResponseParamName.ACCESS_TOKEN, "");
	}
	
}
