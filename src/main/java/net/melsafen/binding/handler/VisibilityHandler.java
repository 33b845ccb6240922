/*
 * Sets view visibility from the property's string value in one direction only; readFromView
 * reports every field as unhandled. A blank value hides the invisibleId view with INVISIBLE, which
 * keeps its space, or otherwise removes the goneId view with GONE.
 */
package net.melsafen.binding.handler;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.VisibilityBind;

import org.apache.commons.beanutils.BeanUtils;

public class VisibilityHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host) {
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {

		if (field.isAnnotationPresent(VisibilityBind.class)) {

			// BeanUtils converts any property to text, so a number or object field counts as blank
			// only when that text is null or whitespace.
			String value = BeanUtils.getProperty(host, field.getName());

			int invisibleId = field.getAnnotation(VisibilityBind.class)
					.invisibleId();

			// With invisibleId set and a blank value, for example "  ", the invisibleId view
			// becomes INVISIBLE and the goneId view is not touched at all.
			if (invisibleId != -1 && isBlank(value))
				host.setViewVisibility(invisibleId, View.INVISIBLE);
			else {
				// Reached when the value is non-blank or invisibleId is unset; the invisibleId
				// view is shown before goneId is handled.
				if (invisibleId != -1)
					host.setViewVisibility(invisibleId, View.VISIBLE);
				int goneId = field.getAnnotation(VisibilityBind.class).goneId();

				// A blank value with goneId set gives GONE; every other case sets goneId's view to
				// VISIBLE.
				if (-1 != goneId && isBlank(value))
					host.setViewVisibility(goneId, View.GONE);
				else
					host.setViewVisibility(goneId, View.VISIBLE);
			}

		}
		return false;
	}

	private boolean isBlank(String s) {
		// Whitespace is judged by String.trim, so "   " counts as blank just like null or "".
		return s == null || s.trim().length() == 0;
	}
}
