// Working replacement for xUtils view injection (com.lidroid.xutils.ViewUtils):
// @ContentView -> setContentView, @ViewInject -> fields, @OnClick -> click listeners, by reflection,
// over the handler's class and its superclasses (superclass first, so a subclass's binding wins).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); own(c); c = c.getSuperclass()) {
			ContentView cv = c.getAnnotation(ContentView.class);
			if (cv != null) {
				activity.setContentView(cv.value());
				break;
			}
		}
		inject(activity, activity.getClass(), activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		inject(handler, handler.getClass(), root);
	}

	/** Framework classes carry no annotations. */
	private static boolean own(Class<?> c) {
		return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
	}

	private static void inject(final Object handler, Class<?> c, View root) {
		if (!own(c)) {
			return;
		}
		inject(handler, c.getSuperclass(), root);
		for (Field f : c.getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			View v = vi == null ? null : root.findViewById(vi.value());
			if (v != null) {
				f.setAccessible(true);
				try {
					f.set(handler, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		for (final Method m : c.getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc == null) {
				continue;
			}
			m.setAccessible(true);
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						m.invoke(handler, view);
					} catch (InvocationTargetException e) {
						Throwable t = e.getCause();
						throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			};
			for (int id : oc.value()) {
				View v = root.findViewById(id);
				if (v != null) {
					v.setOnClickListener(l);
				}
			}
		}
	}
}
