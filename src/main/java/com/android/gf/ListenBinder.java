/*
 * Attaches a TouchShadowListener to a plain view or to a widget's underlying view, giving the
 * listener its view before registering it for touches.
 */
package com.android.gf;

import android.view.View;

import com.android.gf.listener.TouchShadowListener;
import com.android.gf.widget.Widget;

public class ListenBinder
{
   public static void bind(View view,TouchShadowListener listener)
   {  
	 listener.setView(view);
     view.setOnTouchListener(listener);
   }

  public static void bind(Widget view,TouchShadowListener listener)
   {
    
     bind(view.getView(),listener);
   }
 
}
