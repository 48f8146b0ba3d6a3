/*
 * Base receiver that takes a Broad from the "data" extra and passes it, with its type, to the
 * subclass's abstract handler; intents without one are ignored.
 */
package com.android.gf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gf.PDMActivity;

public abstract class PDMReceiver extends BroadcastReceiver {
	protected PDMActivity activity;
	public PDMReceiver(PDMActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Object data=intent.getSerializableExtra("data");
		if(!(data instanceof Broad))
			return;
		Broad b=(Broad) data;
		onReceive(b.getType(),b);
	}
	public abstract void onReceive(int type,Broad message);
	
}
