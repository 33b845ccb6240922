/*
 * Pushes the host's field values out to its views by offering each field declared on the host's
 * class to each registered handler's writeToView.
 */
package net.melsafen.binding;

import android.util.Log;

import net.melsafen.binding.handler.BindingHandler;

import java.lang.reflect.Field;

public class BeanApplyer extends BindingApplyer {

	public BeanApplyer(BindingHost host) {
		super(host);
	}

	public void apply() {
		Class<?> c = host.getClass();

		// getDeclaredFields covers only the host's own class, so annotated fields from a
		// superclass are not bound.
		Field[] fields = c.getDeclaredFields();
		// One try wraps both loops, so the first exception is logged and ends the whole pass, and
		// the remaining fields are not written.
		try {
			for (BindingHandler h : handlers) {
				for (Field field : fields) {
					h.writeToView(field, host);
				}
			}
		} catch (Exception e) {
			Log.e("BindingBeanApplyer", "Unable to apply", e);
		}
	}
}
