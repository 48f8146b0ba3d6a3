/*
 * Wraps an inflated layout as a component that subclasses fill in through three hooks, which the
 * constructor runs in order: views, then data, then listeners. Subclasses reach the application's
 * web service and current user through the context. Callers place the root view with addTo and
 * call destory to run cleanup.
 */
package com.android.gf.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.gf.IApplication;
import com.android.gf.data.DBClass;

import java.lang.reflect.Method;

/**
 * <pre>
 * A piece of layout with its own logic, bound like a PDMActivity:
 * 		 onBindView();
 * 		 onBindData();
 * 		 onBindListener();
 * </pre>
 * 
 * @param <DB>
 *            The type of local db(like sqlite).
 * @param <WEB>
 *            The type of remote db(like webservice).
 */
public class Widget<DB, WEB> {

	protected Context context;
	protected View base;
	protected Handler handler = new Handler();

	public Widget(Context context, int layoutid) {
		this.context = context;
		// Inflating against a throwaway FrameLayout with attach set to false lets the root's
		// layout parameters be resolved without adding the root anywhere; addTo does the placing.
		base = LayoutInflater.from(context).inflate(layoutid,
				new FrameLayout(context), false);
		// These hooks run inside the superclass constructor, before a subclass's own field
		// initializers, so an initialized subclass field that a hook sets is overwritten
		// afterward.
		onBindView();
		onBindData();
		onBindListener();
	}

	public Widget(Context context, int layoutid, boolean clickable) {
		this(context, layoutid);
		base.setClickable(clickable);
	}

	protected void onBindView() {
	}

	protected void onBindData() {
	}

	protected void onBindListener() {
	}

	protected void onDestory() {
	}

	public static void destory(Widget<?, ?> widget) {
		if (widget != null)
			widget.onDestory();
	}

	/**
	 * This is an unchecked cast; viewClazz only fixes the return type, and a wrong class fails
	 * where the result is used.
	 */
	protected <V> V findViewById(int id, Class<V> viewClazz) {
		return (V) base.findViewById(id);
	}

	public View getView() {
		return base;
	}

	public Widget<DB, WEB> addTo(ViewGroup group) {
		group.addView(base);
		return this;
	}

	public Widget<DB, WEB> addTo(ViewGroup group, int index) {
		group.addView(base, index);
		return this;
	}

	/**
	 * Needs the inflated root to be a ViewGroup, otherwise the cast throws ClassCastException.
	 */
	protected void add(View view) {
		((ViewGroup) base).addView(view);
	}

	public void setVisibility(int visibility) {
		base.setVisibility(visibility);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		base.setOnClickListener(listener);
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		base.setOnLongClickListener(listener);
	}

	protected WEB getWebService() {
		return application().getWebService();
	}

	protected DBClass getCurrentUser() {
		return application().getCurrentUser();
	}

	private IApplication<DB, WEB> application() {
		return (IApplication<DB, WEB>) context.getApplicationContext();
	}

	/**
	 * Looks up a public no-argument method by name on obj, inherited ones included, and calls it
	 * on a new thread; any lookup or invocation failure is only printed.
	 */
	protected void startThread(final String methodname, final Object obj) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = obj.getClass().getMethod(methodname);
					m.invoke(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Blocks the calling thread; an interrupt is printed and swallowed, and the interrupt status
	 * stays cleared.
	 */
	protected void sleepThread(long times) {
		try {
			Thread.sleep(times);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
