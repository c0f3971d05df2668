/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), not the real library: written from this app's
 * callers only. ViewUtils.inject(Activity) reads the annotations of the activity's class and of
 * its superclasses up to the framework: @ContentView sets the layout, @ViewInject fields get
 * findViewById, @OnClick / @OnItemClick methods become the views' listeners.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		List<Class<?>> classes = ownClasses(activity.getClass());

		// the most derived class that names a layout wins
		for (Class<?> c : classes) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}

		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				View view = activity.findViewById(viewInject.value());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("cannot inject field " + field, e);
				}
			}
		}

		for (Class<?> c : classes) {
			for (final Method method : c.getDeclaredMethods()) {
				// Only OnClick and OnItemClick are bound. The library's other event annotations,
				// such as OnLongClick, are ignored here.
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					method.setAccessible(true);
					for (int id : onClick.value()) {
						View view = activity.findViewById(id);
						if (view == null) {
							continue;
						}
						final Object target = activity;
						try {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									invoke(method, target, v);
								}
							});
						} catch (RuntimeException e) {
							// as the library does: a view that refuses the listener (an AdapterView) is skipped
						}
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					method.setAccessible(true);
					for (int id : onItemClick.value()) {
						View view = activity.findViewById(id);
						if (!(view instanceof AdapterView)) {
							continue;
						}
						final Object target = activity;
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								invoke(method, target, parent, v, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	/** The class and its superclasses, most derived first, stopping at the framework's classes. */
	private static List<Class<?>> ownClasses(Class<?> type) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")) {
				break;
			}
			classes.add(c);
		}
		return classes;
	}

	private static void invoke(Method method, Object target, Object... args) {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("cannot call " + method, e);
		}
	}
}
