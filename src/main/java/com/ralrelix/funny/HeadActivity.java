/*
 * Lets the user pick a new avatar and upload it. onBindData opens the gallery picker or the camera
 * according to the "num" extra, and onActivityResult saves the returned picture under
 * path+filename and previews a downsampled copy. The button uploads that same file. A successful
 * upload rewrites the stored user with the new head URL, refreshes it, tells the account screen
 * and closes this one.
 */
package com.ralrelix.funny;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.gf.ListenBinder;
import com.android.gf.PDMActivity;
import com.android.gf.data.DBClass;
import com.android.gf.listener.TouchShadowListener;
import com.android.gf.net.OnWebCallback;
import com.android.gf.receiver.Broad;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny2.R;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** 选择并上传头像，num：1 相册，2 相机 */
public class HeadActivity extends PDMActivity<DBSqlite, WebService> {
	private ImageView im_img;
	private ProgressBar pb;
	private Button bt_cut;
	private String path = "/sdcard/funny/image/";
	private String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_img);
	}

	@Override
	protected void onBindView() {
		im_img = findViewById(R.id.img_ac_img, ImageView.class);
		pb = findViewById(R.id.img_ac_bar, ProgressBar.class);
		bt_cut = findViewById(R.id.img_ac_cut_btn, Button.class);
	}

	@Override
	protected void onBindData() {
		// The timestamp gives each run a fresh file name, and the save, the preview and the upload
		// all use this one name.
		filename = "head_" + System.currentTimeMillis() + ".jpg";
		int num = getIntent().getIntExtra("num", 1);
		Intent intent;
		if (num == 2) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
		}
		// The request code is num itself, so onActivityResult copies a content stream only for
		// code 1 and reads a camera thumbnail for any other code.
		startActivityForResult(intent, num);
	}

	@Override
	protected void onBindListener() {
		ListenBinder.bind(bt_cut, new TouchShadowListener(TouchShadowListener.Shadow.FILTER) {
			@Override
			public void onClick() {
				pb.setVisibility(View.VISIBLE);
				// Uploads whatever file onActivityResult saved; the bar stays visible until one of
				// the callbacks hides it.
				getWebService().uploadHead(getCurrentUser().getInt("userid"), path, filename, thisContext(), uploadCallback);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker or the camera closes this screen without saving anything.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		// FileOutputStream does not create folders, so the image directory must already exist; any
		// failure here goes to the catch, which shows a toast and closes the screen. The camera
		// branch writes the thumbnail Bitmap from the "data" extra as JPEG at quality 100.
		try (FileOutputStream fos = new FileOutputStream(path + filename)) {
			// 相册的图片拷到本地，相机返回的图片存到本地
			if (requestCode == 1) {
				try (InputStream is = getContentResolver().openInputStream(data.getData())) {
					byte[] buf = new byte[1024];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
				}
			} else {
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			// Closed before decoding so that all bytes are on disk; the automatic close at the end
			// of the try then does nothing more.
			fos.close();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path + filename, opt);
			opt.inJustDecodeBounds = false;
			// Shrinks the preview to roughly 480 pixels wide: a width of 1920 gives 4, a width of
			// 900 gives 1 by integer division, and a failed bounds decode (width -1) also gives 1.
			opt.inSampleSize = Math.max(1, opt.outWidth / 480);
			im_img.setImageBitmap(BitmapFactory.decodeFile(path + filename, opt));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(thisContext(), "读取图片失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private OnWebCallback uploadCallback = new OnWebCallback() {
		@Override
		public void onSuccess(JSONObject obj) throws JSONException {
			pb.setVisibility(View.GONE);
			// Only this code counts as success; any other code shows the server's msg and keeps
			// the screen open.
			if (obj.getString("code").equals("CODE_0000")) {
				DBClass user = getCurrentUser();
				// Re-inserts the current user with every field unchanged except the head URL taken
				// from the response.
				getSqlite().insertUser(user.getInt("userid"), user.getString("username"), user.getString("password"),
						user.getString("nickname"), user.getString("uuid"), obj.getString("headurl"), user.getInt("type"));
				refreshUser();
				new Broad(AccountActivity.class, AccountReceiver.SET_HEADIMAGE).send(thisContext());
				finish();
			} else {
				Toast.makeText(thisContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onException() {
			pb.setVisibility(View.GONE);
			Toast.makeText(thisContext(), "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
		}
	};
}
