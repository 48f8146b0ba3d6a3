/*
 * Base Application that, at creation, runs the database, web, other-setup and user hooks in that
 * order, then keeps the resulting local store, remote service and current user for activities to
 * fetch through IApplication.
 */
package com.android.gf;

import android.app.Application;

import com.android.gf.data.DBClass;

/**
 * <pre>
 * The root application
 * </pre>
 * 
 * @param <DB>
 *            The type of local db(like sqlite).
 * @param <WEB>
 *            The type of remote db(like webservice).
 */
public abstract class PDMApplication<DB, WEB> extends Application implements IApplication<DB, WEB>
{
     protected DB sqlite;
     protected WEB web;
     protected DBClass user;
     
     @Override
     public void onCreate()
     {
          super.onCreate();
          // The order matters: refreshUser runs last so it can use the sqlite and web fields that
          // the earlier hooks assign, and both stay null unless a subclass sets them.
          initDB();
          initWEB();
          initOthers();
          refreshUser();
          
     }

     protected void initDB()
     {
          
     }
     
     protected void initWEB()
     {
          
     }
     
     protected abstract void initOthers();
    
     protected void deleteOthers()
     {
          
     }
     
     abstract public void refreshUser();
     
     public void setUser(DBClass user)
     {
          this.user=user;
     }
     
     @Override
     public DBClass getCurrentUser()
     {
          return user;
     }

     @Override
     public DB getSqlite()
     {
          return sqlite;
     }

     @Override
     public WEB getWebService()
     {
          return web;
     }

}
