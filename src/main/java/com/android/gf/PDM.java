/*
 * Collects screen size, density, identifiers, app version, channel and OS details into static
 * fields when start is called with an activity, and turns design sizes into pixels. The width and
 * height helpers scale against a 320 by 480 density-independent base. All three helpers read the
 * fields start fills, so they return 0 when called before it.
 */
package com.android.gf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device information
 */
public class PDM
{
     public static int SCREEN_WIDTH, SCREEN_HEIGHT, SHOW_HEIGHT;

     public static float SCALE_X, SCALE_Y, DENSITY;

     public static String DEVICE_ID, MAC_ID;

     public static String VERSION, CHANNEL;

     public static String OS_TYPE,// android version
               DEVICE_MODEL,// device model

     POI, // point of interest
     FONT_TYPE,// font
     USER_AGENT;

     public static void start(Activity context)
     {
          final DisplayMetrics dm = new DisplayMetrics();
          context.getWindowManager().getDefaultDisplay().getMetrics(dm);

          SCREEN_WIDTH = dm.widthPixels;
          SCREEN_HEIGHT = dm.heightPixels;
          DENSITY = dm.density;

          // Ratio of the real width to a 320 dp base; for 720 px at density 2.0 this is 720 / 640
          // = 1.125, and SCALE_Y does the same against 480.
          SCALE_X = SCREEN_WIDTH / (320 * DENSITY);
          SCALE_Y = SCREEN_HEIGHT / (480 * DENSITY);

          TelephonyManager tm = (TelephonyManager) context.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
          DEVICE_ID = tm.getDeviceId();

          PackageManager packageManage = context.getPackageManager();
          try
          {
               // A NameNotFoundException skips only the remaining assignments inside this try; the
               // Wi-Fi and build fields below are still set.
               PackageInfo packInfo = packageManage.getPackageInfo(
                         context.getPackageName(), 0);
               VERSION = packInfo.versionName;
               
        	   ApplicationInfo appInfo = packageManage.getApplicationInfo(context.getApplicationContext().getPackageName(),PackageManager.GET_META_DATA);
        	   // CHANNEL comes from the manifest meta-data entry under this key, which is
        	   // available because of the GET_META_DATA flag above.
        	   CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
          } catch (NameNotFoundException e)
          {
               e.printStackTrace();
          }

          WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
          WifiInfo info = wifi.getConnectionInfo();
          MAC_ID = info.getMacAddress();

          OS_TYPE = "android." + Build.VERSION.RELEASE;
          DEVICE_MODEL = Build.MODEL;
          POI = "";
          FONT_TYPE = "";
          USER_AGENT = "";
     }

     public static int width(int dpi)
     {
          // The int product SCREEN_WIDTH * dpi is formed before dividing by the float base; at 720
          // px and density 2.0, width(100) is 72000 / 640 = 112.5, truncated to 112.
          return (int) (SCREEN_WIDTH * dpi / (320 * DENSITY));
     }

     public static int height(int dpi)
     {
          // Same scaling on a 480 dp base: at 1280 px and density 2.0, height(100) gives 128000 /
          // 960 = 133.3, truncated to 133.
          return (int) (SCREEN_HEIGHT * dpi / (480 * DENSITY));
     }

     public static int density(int dpi)
     {
          // Converts dp to px and truncates, so density(33) at 1.5 is 49.5, returned as 49.
          return (int) (dpi * DENSITY);
     }

}
