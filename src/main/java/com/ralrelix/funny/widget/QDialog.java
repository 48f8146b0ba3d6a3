/*
 * Shows a confirm/cancel dialog with one message and hands a DBClass of caller-set values to the
 * listener for the tapped button. Callers fill that payload from a Broad with setBroad, or key by
 * key with setParam, and then register listeners. Either button runs its listener when one is set,
 * skips it when none is set, and then hides the dialog.
 */
package com.ralrelix.funny.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.gf.data.DBClass;
import com.android.gf.receiver.Broad;
import com.android.gf.widget.WDialog;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

public class QDialog extends WDialog<DBSqlite, WebService>{
	
	private Button bt_confirm,bt_cancel;
	private TextView xt_content;
	/**
	 * Payload given to both listeners; it stays null until setBroad or setParam is called, so a
	 * listener may receive null.
	 */
	private DBClass dbc;
	
	private OnCancelListener cancelListener;
	private OnConfirmListener comfirmListener;

	public QDialog(Context context) {
		super(context, R.layout.widget_q);
	}
	
	public QDialog(Context context,String msg){
		super(context, R.layout.widget_q);
		xt_content.setText(msg);
	}

	@Override
	protected void onBindView() {
		xt_content = findViewById(R.id.content_xt, TextView.class);
		bt_confirm = findViewById(R.id.confirm_bt, Button.class);
		bt_cancel = findViewById(R.id.cancel_bt, Button.class);
	}

	@Override
	protected void onBindListener() {
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(comfirmListener != null){
					comfirmListener.onComfirm(dbc);
				}
				hide();
			}
		});
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cancelListener != null){
					cancelListener.onCancel(dbc);
				}
				hide();
			}
		});
	}
	
	public void setOnConfirmListener(OnConfirmListener comfirmListener){
		this.comfirmListener = comfirmListener;
	}
	
	public void setOnCancelListener(OnCancelListener cancelListener){
		this.cancelListener = cancelListener;
	}
	
	/**
	 * Replaces any payload built earlier with setParam.
	 */
	public void setBroad(Broad broad){
		dbc = broad.toDBClass();
	}
	
	public void setParam(String key,Object value){
		// Creates the payload lazily; if setBroad ran first, keys are added to the payload it
		// built.
		if(dbc == null){
			dbc = new DBClass();
		}
		dbc.set(key, value);
	}
	
	public void setText(String msg){
		xt_content.setText(msg);
	}
	
	public interface OnConfirmListener{
		public void onComfirm(DBClass dbc);
	}
	
	public interface OnCancelListener{
		public void onCancel(DBClass dbc);
	}

}
