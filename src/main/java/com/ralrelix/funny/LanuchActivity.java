/*
 * Splash screen that asks the web service for a version check and a launch ad at the same time,
 * then either offers an update download or moves on. A CODE_0011 reply shows a dialog. Its confirm
 * button downloads the APK on a worker thread, and its cancel button moves on. Download progress,
 * errors and completion reach the UI only as messages to the handler. Message 3 is the exit: it
 * opens the ad screen when the ad reply has already stored an image URL in AdStartBean, and
 * otherwise the main screen.
 */
package com.ralrelix.funny;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gf.PDM;
import com.android.gf.PDMActivity;
import com.android.gf.PDMRunnable;
import com.android.gf.data.DBClass;
import com.android.gf.net.OnWebCallback;
import com.ralrelix.funny.db.DBSqlite;
import com.ralrelix.funny.web.WebService;
import com.ralrelix.funny.widget.QDialog;
import com.ralrelix.funny2.R;
import com.umeng.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LanuchActivity extends PDMActivity<DBSqlite,WebService>
{
	// 显示更新进度的进度条
	private ProgressBar pb;
	// 显示百分比进度的文本
	private TextView tv;
	// 文件大小
	private int fileSize;
	// 实时下载的文件大小
	private int downLoadFileSize;
	/**
	 * Name taken from the last path segment of the download URL in downfile; handler case 2
	 * rebuilds the saved file path from it.
	 */
	private String filename;
	/**
	 * Download progress container, made visible when the user confirms the update.
	 */
	private ViewGroup ly_dl;

	private QDialog dialog;
	
	/**
	 * CODE_0011 fills the update dialog with the notice text and stores the APK URL as a dialog
	 * parameter for confirmListener. CODE_0012 leaves the splash after two seconds. Any other code
	 * posts nothing here.
	 */
	private OnWebCallback versionCallback = new OnWebCallback(){
		@Override
		public void onSuccess(JSONObject obj) throws JSONException {
			String code = obj.getString("code");
			JSONObject data = obj.getJSONObject("data");
			if(code.equals("CODE_0011")){
				dialog.setText(data.getString("content"));
				dialog.setOnConfirmListener(confirmListener);
				dialog.setOnCancelListener(cancelListener);
				dialog.setParam("url", data.getString("url"));
				dialog.show();
			}
			if(code.equals("CODE_0012")){
				handler.sendEmptyMessageDelayed(3, 2000);
			}
		}
		@Override
		public void onException() {
			// A failed check still leaves the splash, after the same two-second pause.
			handler.sendEmptyMessageDelayed(3, 2000);
		} 
	};
	
	private QDialog.OnConfirmListener confirmListener = new QDialog.OnConfirmListener(){
		@Override
		public void onComfirm(DBClass dbc) {
			// Reads back the parameter stored by setParam in versionCallback.
			String url = dbc.getString("url");
			// 显示下载进度
			ly_dl.setVisibility(View.VISIBLE);
			// The URL is stored on the runnable and handed back to execute in its DBClass; the
			// download runs off the main thread so the UI can keep drawing progress.
			downloadRunnable.set("url", url);
			new Thread(downloadRunnable).start();
		}
	};
	
	private PDMRunnable downloadRunnable = new PDMRunnable(){
		@Override
		public void execute(DBClass dbc) throws Exception {
			try 
	        { 
				downfile(dbc.getString("url"), "/sdcard/funny/");
	        } 
	        catch (Exception e) 
	        { 
	            // Any failure, including the size and stream checks in downfile, posts an error
	            // toast (-1) and then message 3, so the splash still moves on.
	            e.printStackTrace(); 
	            Message msg = handler.obtainMessage(-1);
	            msg.getData().putString("error", "文件下载失败");
	            handler.sendMessage(msg);
	            handler.sendEmptyMessage(3);
	        } 
		}
	};
	
	private QDialog.OnCancelListener cancelListener = new QDialog.OnCancelListener(){
		@Override
		public void onCancel(DBClass dbc) {
			// Declining the update leaves at once, with no delay.
			handler.sendEmptyMessage(3);
		}
	};
	
	/**
	 * Handles messages on the thread that created the activity, so the download thread reaches the
	 * views only through these codes: -1 error toast, 0 start, 1 progress, 2 done, 3 leave.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				String error = msg.getData().getString("error");
				Toast.makeText(thisContext(), error, Toast.LENGTH_SHORT)
				.show();
				break;
			// No break here, so message 0 falls through into case 1 and also draws the starting
			// progress and percentage.
			case 0:
				// 设置进度条最大值
				pb.setMax(fileSize);
			case 1:
				// 设置进度条的当前值
				pb.setProgress(downLoadFileSize);
				// Multiplying by 100L keeps the product in long range for files over about 21 MB.
				// For example, 512 of 2048 bytes gives 51200 / 2048 = 25, shown as 25%. fileSize
				// is above zero here because downfile throws before posting 0 otherwise.
				int result = (int) (downLoadFileSize * 100L
						/ fileSize);
				tv.setText(result + "%");
				break;
			case 2:
				Toast.makeText(thisContext(), "文件下载完成", Toast.LENGTH_SHORT)
						.show();
				File apkfile = new File("/sdcard/funny/"+filename); // 设置下载文件的保存路径
				// Opens the saved APK with the package-installer MIME type, then closes the
				// splash.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				startActivity(i);
				finish();
				break;
			case 3:
				// 版本检查和广告都失败时只跳转一次
				if(isFinishing())
					break;
				// adCallback sets image_url only on success, so a failed ad reply, or one slower
				// than this message, sends the user to MainActivity.
				if(AdStartBean.image_url == null){
					startActivity(new Intent(thisContext(),MainActivity.class));
				finish();
				}else{
					startActivity(new Intent(thisContext(),Ad.class));
					finish();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_lanuch);
	}
	
	@Override
	protected void onBindView() {
		Log.LOG = true;
		dialog = (QDialog) new QDialog(this).addTo(findViewById(R.id.base_layout, ViewGroup.class));
		registerWidget("q", dialog);
		pb = findViewById(R.id.down_pb, ProgressBar.class);
		tv = findViewById(R.id.tv, TextView.class);
		ly_dl = findViewById(R.id.dl_layout, ViewGroup.class);
	}

	@Override
	protected void onBindData() {
		// PDM is started before either request; both requests then run side by side and report
		// through their callbacks.
		PDM.start(this);
		getWebService().version(PDM.VERSION, versionCallback);
		getWebService().ad_first(AppConstants.APP_ID, adCallback);
	}
	
	private void downfile(String url, String path) throws IOException 
    {
        // Keeps everything after the last slash, so .../files/app.apk gives app.apk, used both as
        // the saved name and by handler case 2.
        filename = url.substring(url.lastIndexOf("/") + 1);
        URL myURL = new URL(url); 
        URLConnection conn = myURL.openConnection(); 
        conn.connect();
        InputStream is = conn.getInputStream(); 
        // getContentLength returns -1 when the server sends no length; the check below rejects
        // that and keeps the handler's percentage division away from zero.
        this.fileSize = conn.getContentLength();//根据响应获取文件大小 
        if (this.fileSize <= 0) 
        { 
            throw new RuntimeException("无法获知文件大小 "); 
        } 
        if (is == null) 
        { 
            throw new RuntimeException("stream is null"); 
        } 
        FileOutputStream fos = new FileOutputStream(path + filename); 
        //把数据存入路径+文件名 
        byte buf[] = new byte[1024]; 
        // Reset before message 0 so the first progress draw starts from zero.
        downLoadFileSize = 0; 
        handler.sendEmptyMessage(0);

        do 
        { 
            //循环读取 
            int numread = is.read(buf); 
            // read returns -1 only at end of stream. Each chunk of at most 1024 bytes adds to the
            // counter and posts one message 1, so a 2048-byte file posts at least two.
            if (numread == -1) 
            { 
                break; 
            } 
            fos.write(buf, 0, numread); 
            downLoadFileSize += numread; 
            //更新进度条 
            handler.sendEmptyMessage(1);
        } while (true); 
        
            handler.sendEmptyMessage(2);
         
        // Close failures are only logged, since completion has already been posted.
        try 
        { 
            is.close(); 
            fos.close();
        } 
        catch (Exception ex) 
        { 
            android.util.Log.e("tag", "error: " + ex.getMessage(), ex); 
        } 
    } 
	
	/**
	 * Success only records the ad image and page URLs in AdStartBean for handler case 3. Failure
	 * schedules the same two-second exit as a failed version check.
	 */
	private OnWebCallback adCallback = new OnWebCallback(){
		@Override
		public void onSuccess(JSONObject obj) throws JSONException {
			AdStartBean.image_url = obj.getString("logo_url");
			AdStartBean.web_url = obj.getString("webview_url");
		}
		@Override
		public void onException() {
			handler.sendEmptyMessageDelayed(3, 2000);
		}};
}
