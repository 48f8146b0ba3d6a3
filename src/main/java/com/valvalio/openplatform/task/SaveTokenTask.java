package com.valvalio.openplatform.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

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

		TokenProvider tokenProvider = new TokenProvider(consumer,context);
		try {
			tokenProvider.getAccessTokenFromService(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
