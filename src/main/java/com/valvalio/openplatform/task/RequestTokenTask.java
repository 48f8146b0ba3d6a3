/*
 * Runs TokenProvider.getCodeFromService for the given consumer off the UI thread as an AsyncTask;
 * any exception is printed and the task returns no result, so callers learn nothing of a failure.
 */
package com.valvalio.openplatform.task;

import android.content.Context;
import android.os.AsyncTask;

import com.valvalio.openplatform.entitys.OpenConsumer;
import com.valvalio.openplatform.entitys.TokenProvider;

public class RequestTokenTask extends AsyncTask<Void, Void, Void>{

	private Context context;
	private OpenConsumer consumer;
	
	public RequestTokenTask (Context context,OpenConsumer consumer)
	{
		this.context = context;
		this.consumer = consumer;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		TokenProvider tokenProvider = new TokenProvider(consumer,context);
		try {
			tokenProvider.getCodeFromService();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
