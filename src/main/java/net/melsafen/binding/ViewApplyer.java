package net.melsafen.binding;

import android.util.Log;

import net.melsafen.binding.handler.BindingHandler;

import java.lang.reflect.Field;

/**
 * Copies view contents back into the host's annotated fields.
 */
public class ViewApplyer extends BindingApplyer {

	public ViewApplyer(BindingHost host) {
		super(host);
	}

	public void apply() {
		Class<?> c = host.getClass();

		Field[] fields = c.getDeclaredFields();
		for (BindingHandler h : handlers) {
			for (Field field : fields) {
				// A field that fails is logged and skipped; the others are still read.
				try {
					h.readFromView(field, host);
				} catch (Exception e) {
					Log.e("BindingViewApplyer", "Unable to apply", e);
				}
			}
		}
	}
}
