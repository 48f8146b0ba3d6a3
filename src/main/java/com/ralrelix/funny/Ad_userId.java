/*
 * Shows the grab-an-account activity page and reveals only the layout sections that match the
 * integer "type" extra from the starting Intent. onCreate sets the content view first, then
 * initView looks up every view and wires the back button. The switch comes after that because it
 * uses the fields initView fills. Type 1 shows the id, password and link rows plus the user
 * password text, and type 2 shows the gift-pack block, its title and the link row.
 */
package com.ralrelix.funny;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gf.PDMActivity;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

//活动——抢帐号
public class Ad_userId extends PDMActivity<DBSqlite,WebService>{
	
	private ImageButton btn; //返回键
	private TextView id;	//显示id
	private TextView pwd;	//显示密码
	private TextView lianjie; //显示链接
	private TextView gift;    //奖品说明
	private TextView libao;   //获取礼包码
	private TextView user_pwd;//用户密码
	/**
	 * Container of the gift-code section; only type 2 makes it visible.
	 */
	private LinearLayout ll;  //礼包布局
	private LinearLayout ll_id;
	private LinearLayout ll_pwd;
	private LinearLayout ll_lianjie;
	
	//页面初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_user_id);
        // Must run before the switch below, which uses the layout fields assigned inside initView.
        initView();
					//从intent中获取需加载的数据
						int type = 0;
						if(String.valueOf(getIntent().getExtras().getInt("type")) != null){
							
							// Bundle.getInt returns 0 when the key is absent, so a missing type
							// leaves type at 0 and the switch changes no visibility.
							type = getIntent().getExtras().getInt("type");
						}
						 switch(type){//1:抢密码，2:抢礼包码
						 
						 case 1:
								ll_pwd.setVisibility(View.VISIBLE);
								ll_lianjie.setVisibility(View.VISIBLE);
								ll_id.setVisibility(View.VISIBLE);
								user_pwd.setVisibility(View.VISIBLE);
							 break;
						 case 2:
								ll.setVisibility(View.VISIBLE);
								gift.setVisibility(View.VISIBLE);
								ll_lianjie.setVisibility(View.VISIBLE);
							 break;
						 }
	}
	private void initView(){
		btn = (ImageButton) findViewById(R.id.ad_btn_back_main);
		ll =(LinearLayout)findViewById(R.id.ll_libiao);
		ll_id = (LinearLayout)findViewById(R.id.ll_user_id);
		ll_pwd = (LinearLayout)findViewById(R.id.ll_user_pwd);
		ll_lianjie = (LinearLayout)findViewById(R.id.ll_user_lianjie);
		id = (TextView)findViewById(R.id.user_id);
		pwd = (TextView)findViewById(R.id.user_pwd);
		gift =(TextView)findViewById(R.id.ad_gift_title);
		user_pwd = (TextView)findViewById(R.id.ad_user_pwd);
		lianjie = (TextView)findViewById(R.id.user_address);
		libao = (TextView)findViewById(R.id.user_libao);

		// Back navigation starts MainActivity explicitly and then finishes this activity, so this
		// page does not remain on the back stack.
		btn.setOnClickListener(new View.OnClickListener() {
			//返回活动主页
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ad_userId.this, MainActivity.class);
			startActivity(intent);
			Ad_userId.this.finish();
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ad_user_id, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is reported as handled with no further action; every other item goes
		// to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false, so the view comes back detached and the fragment framework
			// adds it to the container itself.
			View rootView = inflater.inflate(R.layout.fragment_ad_user_id, container, false);
			return rootView;
		}
	}

}
