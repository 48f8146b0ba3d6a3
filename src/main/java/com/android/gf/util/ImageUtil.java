/*
 * Fetches remote images into a local cache directory and applies them to views. getWImage
 * downloads the file or reuses a cached one, reads only its pixel dimensions via a bounds-only
 * decode, and wraps them in a WImage. setImage can resize the view to the WImage's real size
 * before loading the file through AQuery.
 */
package com.android.gf.util;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.gf.widget.WImage;
import com.androidquery.AQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	public static void setImage(View view,WImage image){
		// Only when isAdapte is true is the layout size replaced and an ImageView stretched with
		// FIT_XY to fill it.
		if (image.isAdapte()) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = image.getRealWidth();
			params.height = image.getRealHeight();
			view.setLayoutParams(params);
			if (view instanceof ImageView)
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		new AQuery(view).image(image.getFile(), image.getRealWidth());
	}
	
	public static WImage getWImage(String url,String localurl){
		File file=downloadImage(url,localurl);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decoding allocates no bitmap; it only fills outWidth and outHeight.
		opt.inJustDecodeBounds = true; 
		BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
		return new WImage(file,opt.outWidth,opt.outHeight);
	}
		
	// Downloads the image into localurl unless a cached file already exists.
	private static File downloadImage(String url,String localurl){
		int index=url.lastIndexOf("/");
		String filename=null;
		// For this directory the last two path segments are joined, e.g. ".../42/a.jpg" becomes
		// "42a.jpg", so same-named files under different parents stay distinct.
		if(localurl.equals("/sdcard/funny/image/head/")){
			String [] arr=url.split("/");
			filename=arr[arr.length-2]+arr[arr.length-1].replace("/", "");
		}else{
			filename=url.substring(index, url.length())+1;
		}
		File file=new File(localurl+filename);
		if(!file.exists()){
			HttpURLConnection con=connect(url);
			InputStream is=null;
			FileOutputStream fos=null;
			try {
				is=con.getInputStream();
				fos=new FileOutputStream(file);
				// Copies in 1 KB chunks until read reports the end of the stream.
				byte [] buffer=new byte[1024];
				while(true){
					int len=is.read(buffer);
					if(len==-1)
						break;
					fos.write(buffer,0,len);
				}
				is.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if(fos!=null)
						fos.close();
					if(is!=null)
						is.close();
				} catch (Exception e1) {
				}
				// a failed download leaves no file behind, so it is fetched again next time
				file.delete();
			}
		}
		return file;
	}
	
	private static HttpURLConnection connect(String u){
		HttpURLConnection connection = null;
		try {
			URL url = new URL(u);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			// Non-200 responses and exceptions both yield null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			connection=null;
		}
		return connection;
	}
	
}
