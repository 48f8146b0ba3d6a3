/*
 * Runnable that collects key-value data through set and hands it to execute when run, creating the
 * DBClass on first set.
 */
package com.android.gf;

import com.android.gf.data.DBClass;

public abstract class PDMRunnable implements Runnable
{

     private DBClass data;

     public void set(String key, Object obj)
     {
          if (data == null)
          {
               data = new DBClass();
          }
          data.set(key, obj);
     }
 
     @Override
     public void run()
     {
          try
          {
               execute(data);
               // Cleared only after execute succeeds; execute receives null when set was never
               // called.
               if (data != null) data.clear();
          } catch (Exception ex)
          { 
               ex.printStackTrace();
          }
     }

     public abstract void execute(DBClass data) throws Exception;
}
