/*
 * Moves a boolean between the host property named after the field and the "checked" property of
 * the view with CheckedBind.viewId.
 */
package net.melsafen.binding.handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.CheckedBind;

import org.apache.commons.beanutils.PropertyUtils;

public class CheckedHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(CheckedBind.class)) {

			// The cast needs a Boolean or null from the host. Any other type throws
			// ClassCastException, which leaves this method for the calling pass.
			Boolean value = (Boolean) host.getPropertyValue(field
					.getAnnotation(CheckedBind.class).viewId(), "checked");
			// PropertyUtils goes through the bean setter named after the field, so the host needs
			// a public setter that matches the field name.
			PropertyUtils.setProperty(host, field.getName(), value);

			return true;
		}
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {

		if (field.isAnnotationPresent(CheckedBind.class)) {

			// Read through the public getter rather than the field itself, so any logic in the
			// getter applies.
			Boolean value = (Boolean) PropertyUtils.getProperty(host, field.getName());
			host.setPropertyValue(field.getAnnotation(CheckedBind.class)
					.viewId(), "checked", value);

			return true;
		}
		return false;
	}

}
