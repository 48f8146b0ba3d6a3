/*
 * Base activity whose layout-taking onCreate removes the title bar, fixes portrait orientation and
 * then calls the view, data and listener hooks in that order. One LinkedHashMap caches views found
 * by resource id and holds widgets registered by string key, and back-key handling walks it to
 * hide a visible WDialog. Helpers run public methods by reflection on the calling thread, on a new
 * thread, or after a delay back on the handler's thread. The data accessors delegate to the
 * PDMApplication taken from getApplication, so they work only after onCreate.
 */
package com.android.gf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.android.gf.data.DBClass;
import com.android.gf.util.ConvertUtil;
import com.android.gf.widget.WDialog;
import com.android.gf.widget.Widget;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <pre>
 * The root activity.
 * </pre>
 * 
 * @param <DB>
 *            The type of local db(like sqlite).
 * @param <WEB>
 *            The type of remote db(like webservice).
 */
public abstract class PDMActivity<DB, WEB> extends Activity implements
          IApplication<DB, WEB>
{
     /**
      * Set in onCreate from getApplication; the cast throws ClassCastException unless the app's
      * Application class is a PDMApplication.
      */
     protected PDMApplication<DB, WEB> application;

     /**
      * Shared by findViewById, registerWidget and onKeyDown: Integer keys map to cached views and
      * String keys to registered widgets, and insertion order decides which dialog the back key
      * hides first.
      */
     private Map<Object, Object> views = new LinkedHashMap<Object, Object>();
     /**
      * Created while the activity is constructed, so it posts to that thread's looper; the delayed
      * startThread relies on this to run its invocation there.
      */
     protected Handler handler = new Handler();

     /**
      * Holds only the most recent receiver passed to registerReceiver, and that one is what
      * onDestroy unregisters.
      */
     protected BroadcastReceiver receiver;

     /**
      * <pre>
      * This method will invoke the following methods in order:
      * 		 onBindView();
      * 		 onBindData();
      * 		 onBindListener();
      * 										
      * 
      * @param savedInstanceState
      */
     protected void onCreate(Bundle savedInstanceState, int layoutid)
     {
          super.onCreate(savedInstanceState);
          // requestWindowFeature must run before setContentView, or the platform throws.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

          setContentView(layoutid);
          application = (PDMApplication<DB, WEB>) getApplication();

          // The hooks run after the layout is set, so onBindView can already find its views.
          onBindView();
          onBindData();
          onBindListener();
     }
     
     /**
      * The framework calls this one-argument version; it sets up the window and application but no
      * layout, leaving setContentView and any hooks to the subclass.
      */
     protected void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          application = (PDMApplication<DB, WEB>) getApplication();
     }

     @Override
     protected void onResume()
     {
    	  super.onResume();
          MobclickAgent.onResume(this);
     }

     @Override
     public void onPause()
     { 
          super.onPause(); 
          MobclickAgent.onPause(this);
     }
     
     @Override
     protected void onDestroy()
     {
          super.onDestroy();
          // Null when registerReceiver was never called on this activity, in which case nothing is
          // unregistered.
          if (receiver != null)
          {
               unregisterReceiver(receiver);
          }
     }

     /**
      * <pre>
      * Binding all the widget instance at the beginning. 
      * </pre>
      * 
      */
     protected void onBindView()
     {
     }

     /**
      * <pre>
      * Bind the data during the initialization.
      * </pre>
      * 
      */
     protected void onBindData()
     {
     }

     /**
      * <pre>
      * Binding all the listener at the end.
      * </pre>
      * 
      */
     protected void onBindListener()
     {

     }

     /**
      * <pre>
      * Lookup the view through the resource id, which buffered in local LinkedHashMap object.
      * </pre>
      * 
      * @param id
      *            The resource id of the view than defined in xml layout.
      */
     @Override
     public View findViewById(int id)
     {
          View v = null;
          if (views.containsKey(id))
          {
               v = (View) views.get(id);
          }
          else
          {
               v = super.findViewById(id);
               // A miss is stored too, even as null, so later calls for that id return the cached
               // value without searching the layout again.
               views.put(id, v);
          }
          return v;
     }

     public <V> V findViewById(Object key, Class<V> viewClazz)
     {
          // A cached key may be an id or a widget key; any other key is cast to Integer, so an
          // unregistered String key throws ClassCastException. The class argument only fixes the
          // return type.
          if (views.containsKey(key))
          {
               return (V) views.get(key);
          }
          else
          {
               return (V) findViewById((Integer) key);
          }
     }

     public Intent registerReceiver(final BroadcastReceiver receiver,
               IntentFilter filter)
     {
          this.receiver = receiver;
          return super.registerReceiver(this.receiver, filter);
     }

     protected void registerWidget(String key, Widget view)
     {
          // Widgets use String keys, so they never collide with the Integer ids of cached views.
          views.put(key, view);
     }

     protected void startThread(final String methodname, final Object obj)
     {
          new Thread(new Runnable()
          {

               @Override
               public void run()
               {
                    try
                    {
                         // Runs on a fresh background thread; getMethod finds only public methods,
                         // here one with no parameters, and any failure is printed rather than
                         // thrown.
                         Method m = obj.getClass().getMethod(methodname);
                         m.invoke(obj);
                    } catch (Exception e)
                    {
                         e.printStackTrace();
                    }

               }
          }).start();
     }
     
     public void runMethod(final String methodname, final Object obj,final Object... os)
     {
          try
          {
               // Parameter types are each argument's runtime class passed through
               // ConvertUtil.simpleConvert, and getMethod needs them to match the declared types
               // exactly; runMethod("load", obj, 5) looks up load with the type mapped from
               // Integer. A null argument fails at getClass and the error is only printed.
               Class[] cs = new Class[os.length];
               for (int i = 0; i < cs.length; i++)
               {
                    cs[i] = ConvertUtil.simpleConvert(os[i].getClass());
               }
               if(os==null||os.length==0){
                   Method m = obj.getClass().getMethod(methodname);
                   m.invoke(obj);
            	}else{
                 Method m = obj.getClass().getMethod(methodname, cs);
                 m.invoke(obj, os);
            	}
          } catch (Exception e)
          {
               e.printStackTrace();
          } 
     }

     protected void startThread(final String methodname, final Object obj,
               final int delay, final Object... os)
     {
          Runnable runn = new Runnable()
          {
               @Override
               public void run()
               {
                    // Sleeps on the background thread, then posts the reflective call to handler,
                    // so the target method runs on the handler's thread after at least delay
                    // milliseconds.
                    sleepThread(delay);

                    Runnable runn = new Runnable()
                    {
                         @Override
                         public void run()
                         {
                              try
                              {
                                   Class[] cs = new Class[os.length];
                                   for (int i = 0; i < cs.length; i++)
                                   {
                                        cs[i] = ConvertUtil .simpleConvert(os[i].getClass());
                                   }
                                   Method m = obj.getClass().getMethod(
                                             methodname, cs);
                                   m.invoke(obj, os);
                              } catch (Exception e)
                              { 
                                   e.printStackTrace();
                              }
                         }
                    };
                    handler.post(runn);

               }
          };
          (new Thread(runn)).start();
     }

     protected void sleepThread(final long times)
     {
          try
          {
               // An interruption ends the wait early; it is printed and the caller carries on.
               Thread.sleep(times);
          } catch (InterruptedException e)
          {
               e.printStackTrace();
          }
     }

     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event)
     {
          if (keyCode == KeyEvent.KEYCODE_BACK)
          {
               // Walks views in insertion order and hides only the first visible WDialog,
               // returning without passing the key to the superclass; with none visible the key
               // goes to super as usual.
               Iterator itr = views.values().iterator();
               while (itr.hasNext())
               {
                    Object v = itr.next();
                    if (v instanceof WDialog)
                    {
                         WDialog d = (WDialog) v;
                         if (d.getVisible() == View.VISIBLE)
                         {
                              d.hide();
                              return false;
                         }
                    }
               }
          }
          return super.onKeyDown(keyCode, event);
     }
     
     @Override
     public WEB getWebService()
     {
          // application is null until one of the onCreate versions runs, so these accessors must
          // not be called earlier.
          return application.getWebService();
     }

     @Override
     public DB getSqlite()
     {
          return application.getSqlite();
     }

     @Override
     public DBClass getCurrentUser()
     {
          return application.getCurrentUser();
     }
     
     public void refreshUser()
     {
          application.refreshUser();
     }

     public void clearFileCache()
     {
          // Calls the application's deleteOthers hook, which does nothing unless a subclass
          // overrides it.
          application.deleteOthers(); 
     }

     protected Context thisContext()
     {
          // Gives code in anonymous inner classes the activity as a Context, where this would mean
          // the inner object.
          return this;
     }

}
