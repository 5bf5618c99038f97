/*
 * Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils), which no registry serves. It sets the
 * @ViewInject fields of a target and binds its @OnClick, @OnItemClick and @OnItemLongClick
 * methods, private ones too, to the views with those ids.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Walks the target's class and its superclasses, stopping before Object or any class whose name
 * starts with "android.". An id with no view leaves a null field and binds no listener. A long
 * click counts as handled only when the bound method returns Boolean.TRUE.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object target, View root) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					field.setAccessible(true);
					try {
						field.set(target, root.findViewById(inject.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				method.setAccessible(true);
				OnClick click = method.getAnnotation(OnClick.class);
				if (click != null) {
					for (int id : click.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									call(method, target, v);
								}
							});
						}
					}
				}
				OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
				if (itemClick != null) {
					for (int id : itemClick.value()) {
						AdapterView<?> view = (AdapterView<?>) root.findViewById(id);
						if (view != null) {
							view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
									call(method, target, parent, v, position, rowId);
								}
							});
						}
					}
				}
				OnItemLongClick longClick = method.getAnnotation(OnItemLongClick.class);
				if (longClick != null) {
					for (int id : longClick.value()) {
						AdapterView<?> view = (AdapterView<?>) root.findViewById(id);
						if (view != null) {
							view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long rowId) {
									return Boolean.TRUE.equals(call(method, target, parent, v, position, rowId));
								}
							});
						}
					}
				}
			}
		}
	}

	private static Object call(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
