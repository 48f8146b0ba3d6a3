/*
 * Handles a redirect Uri off the UI thread: it reads the code and state query values, checks the
 * state against the one stored in default SharedPreferences, and exchanges the code through
 * TokenProvider.getAccessTokenFromService.
 */
package com.valvalio.openplatform.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.valvalio.openplatform.contants.Contants;
import com.valvalio.openplatform.entitys.OpenConsumer;
import com.valvalio.openplatform.entitys.TokenProvider;

public class SaveTokenTask extends AsyncTask<Uri, Void, Void>{

	private Context context;
	private OpenConsumer consumer;
	
	public SaveTokenTask (Context context,OpenConsumer consumer)
	{
		this.context = context;
		this.consumer = consumer;
	}
	
	@Override
	protected Void doInBackground(Uri... uris) 
	{
		Uri uri = uris[0];
		String code = uri.getQueryParameter(Contants.RESPONSE_KEY);
		String state = uri.getQueryParameter(Contants.MapParamName.STATE);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing or mismatched state stops the task before any token request.
		if (state == null || !state.equals(p.getString(Contants.MapParamName.STATE, null)))
			return null;
		// The stored state is removed before the exchange, so the same state cannot pass this
		// check twice.
		p.edit().remove(Contants.MapParamName.STATE).commit();

		TokenProvider tokenProvider = new TokenProvider(consumer,context);
		try {
			tokenProvider.getAccessTokenFromService(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
