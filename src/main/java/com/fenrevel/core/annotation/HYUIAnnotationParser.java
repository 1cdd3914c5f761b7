/*
 * Binds UI objects to their annotated members by reflection. Each entry point applies an HYLayout
 * layout where it supports one, picks a root view, and then makes three passes over the runtime
 * class. HYView fields receive the views found by id, HYOnClick methods get a ProxyClick on each
 * listed id, and HYOnCheckedChange methods get a ProxyOnCheckedChange. The layout must be set
 * first, since every lookup uses findViewById on that root.
 */
package com.fenrevel.core.annotation;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HYUIAnnotationParser {
	public static void parserDialog(Dialog dialog) {
		if (dialog != null) {
			Class<?> cl = dialog.getClass();

			if (isHYLayout(cl)) {
				HYLayout layout = cl.getAnnotation(HYLayout.class);
				dialog.setContentView(layout.value());
			}

			View decorView = dialog.getWindow().getDecorView();

			// getDeclaredFields and getDeclaredMethods return only members declared by the runtime
			// class itself, so annotated members of a superclass are not bound.
			initViews(cl.getDeclaredFields(), decorView, dialog);
			initOnClick(cl.getDeclaredMethods(), decorView, dialog);
			initOnCheckedChange(cl.getDeclaredMethods(), decorView, dialog);
		}
	}

	public static void parserActivity(Activity act) {
		if (act != null) {
			Class<?> cl = act.getClass();

			if (isHYLayout(cl)) {
				HYLayout layout = cl.getAnnotation(HYLayout.class);
				act.setContentView(layout.value());
			}

			View decorView = act.getWindow().getDecorView();

			initViews(cl.getDeclaredFields(), decorView, act);
			initOnClick(cl.getDeclaredMethods(), decorView, act);
			initOnCheckedChange(cl.getDeclaredMethods(), decorView, act);
		}
	}
	
	/**
	 * 给类成员中的view赋值和添加监听事件
	 * @param obj 需要赋值或者添加监听事件的类对象
	 * @param v 需要在其上面找到view的根节点
	 */
	public static void parserClassByView(Object obj, View v) {
		// There is no layout step here: the caller passes a view that already holds the ids, and a
		// null object or view makes this a no-op.
		if (obj != null && v != null) {
			Class<?> cl = obj.getClass();
			initViews(cl.getDeclaredFields(), v, obj);
			initOnClick(cl.getDeclaredMethods(), v, obj);
			initOnCheckedChange(cl.getDeclaredMethods(), v, obj);
		}
	}

	/**
	 * Returns null, binding nothing, when the fragment class lacks HYLayout. Inflation passes
	 * attachToRoot false, so group only supplies layout parameters and the caller adds the
	 * returned view; the fragment must already have an activity.
	 */
	public static View parserFragment(Fragment fragment, ViewGroup group) {
		Class<?> cl = fragment.getClass();

		View view = null;

		if (isHYLayout(cl)) {
			HYLayout layout = cl.getAnnotation(HYLayout.class);
			view = fragment.getActivity().
					getLayoutInflater().inflate(layout.value(), group, false);
		}

		if (view != null) {
			initViews(cl.getDeclaredFields(), view, fragment);
			initOnClick(cl.getDeclaredMethods(), view, fragment);
			initOnCheckedChange(cl.getDeclaredMethods(), view, fragment);
		}

		return view;
	}

	public static void parserView(ViewGroup view) {
		Class<?> cl = view.getClass();

		if (isHYLayout(cl)) {
			HYLayout layout = cl.getAnnotation(HYLayout.class);
			// A non-null root with no attach flag makes inflate add the layout as children of this
			// ViewGroup, which is also the binding target.
			LayoutInflater.from(view.getContext()).inflate(layout.value(), view);
		}

		initViews(cl.getDeclaredFields(), view, view);
		initOnClick(cl.getDeclaredMethods(), view, view);
		initOnCheckedChange(cl.getDeclaredMethods(), view, view);
	}

	private static boolean isHYLayout(Class<?> c) {
		return c.isAnnotationPresent(HYLayout.class);
	}

	private static boolean isXKView(Field field) {
		return field.isAnnotationPresent(HYView.class);
	}

	private static boolean isHYOnClick(Method method) {
		return method.isAnnotationPresent(HYOnClick.class);
	}

	private static boolean isHYOnCheckedChange(Method method) {
		return method.isAnnotationPresent(HYOnCheckedChange.class);
	}

	private static void initViews(Field[] allField, View root, Object object) {
		for (Field field : allField) {
			if (isXKView(field)) {
				HYView xkView = field.getAnnotation(HYView.class);

				View v = root.findViewById(xkView.value());
				// An id absent from root leaves the field as it was; setAccessible lets private
				// fields be assigned, and reflection errors are printed and skipped.
				if (v != null) {
					try {
						field.setAccessible(true);
						field.set(object, v);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private static void initOnClick(Method[] allMethod, View root, Object object) {
		for (Method method : allMethod) {
			if (isHYOnClick(method)) {
				HYOnClick onClick = method.getAnnotation(HYOnClick.class);
				// One proxy serves every id listed on the method. Each listed id must exist under
				// root, since the found view is used without a null check.
				ProxyClick click  = new ProxyClick(method, object);

				for (int id : onClick.value()) {
					root.findViewById(id).setOnClickListener(click);
				}
			}
		}
	}
	
	private static void initOnCheckedChange(Method[] allMethod, View root, Object object) {
		for (Method method : allMethod) {
			if (isHYOnCheckedChange(method)) {
				HYOnCheckedChange onCheckedChange = method.getAnnotation(HYOnCheckedChange.class);
				ProxyOnCheckedChange listener = new ProxyOnCheckedChange(method, object);

				for (int id : onCheckedChange.value()) {
					// Each listed id must name a CheckBox under root; any other view type fails
					// the cast.
					CheckBox checkBox = (CheckBox) root.findViewById(id);
					checkBox.setOnCheckedChangeListener(listener);
				}
			}
		}
	}

	/**
	 * Calls the method on the receiver with the clicked view as its only argument, so the method
	 * must take one parameter accepting a View. Errors, including ones the handler throws, are
	 * printed and not rethrown.
	 */
	static class ProxyClick implements View.OnClickListener {
		private Method mMethod;
		private Object mReceiver;

		public ProxyClick(Method method, Object receiver) {
			mMethod   = method;
			mReceiver = receiver;
		}

		public void onClick(final View v) {
			try {
				mMethod.setAccessible(true);
				mMethod.invoke(mReceiver, v);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Works like ProxyClick, but passes the button and its new checked state, so the method needs
	 * a CompoundButton parameter and a boolean.
	 */
	static class ProxyOnCheckedChange implements CompoundButton.OnCheckedChangeListener {
		private Method mMethod;
		private Object mReceiver;

		public ProxyOnCheckedChange(Method method, Object receiver) {
			mMethod   = method;
			mReceiver = receiver;
		}

		public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked){
			try {
				mMethod.setAccessible(true);
				mMethod.invoke(mReceiver, compoundButton, isChecked);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
