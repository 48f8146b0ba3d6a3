/*
 * Shows a start-up ad image, then opens MainActivity after 3 s, or at once when the image is
 * tapped. A tap also opens WebActivity on the ad page. The image is fetched on a worker thread,
 * stored in setImageCallback under wimage and posted through handler; execute then reads it back
 * and sets it. toMain checks isFinishing, so the timer and a tap cannot both start MainActivity.
 */
package com.ralrelix.funny;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.gf.PDMActivity;
import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.util.ImageUtil;
import com.android.gf.widget.WImage;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

/** 启动广告 */
public class Ad extends PDMActivity<DBSqlite, WebService> {
	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_ad);
	}

	@Override
	protected void onBindView() {
		img = findViewById(R.id.img, ImageView.class);
	}

	@Override
	protected void onBindData() {
		new Thread() {
			public void run() {
				// Reads the URL from AdStartBean when the thread runs, so that field must be set
				// before this activity binds its data.
				WImage wimage = ImageUtil.getWImage(AdStartBean.image_url, "/sdcard/funny/image/low/");
				setImageCallback.set("wimage", wimage);
				handler.post(setImageCallback);
			}
		}.start();
		handler.postDelayed(new Runnable() {
			public void run() {
				toMain();
			}
		}, 3000);
	}

	@Override
	protected void onBindListener() {
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toMain runs before WebActivity starts, so backing out of the ad page lands in
				// MainActivity, and the later timer finds this activity finishing.
				toMain();
				Intent intent = new Intent(Ad.this, WebActivity.class);
				intent.putExtra("text", getString(R.string.title_activity_ad));
				intent.putExtra("url", AdStartBean.web_url);
				startActivity(intent);
			}
		});
	}

	private PDMRunnable setImageCallback = new PDMRunnable() {
		@Override
		public void execute(DBClass data) throws Exception {
			ImageUtil.setImage(img, data.get("wimage", WImage.class));
		}
	};

	private void toMain() {
		if (!isFinishing()) {
			startActivity(new Intent(thisContext(), MainActivity.class));
			finish();
		}
	}
}
