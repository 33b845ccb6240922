/*
 * Moves a Long between the host property named after the field and the "selectedId" property of
 * the view with SelectionBind.viewId.
 */
package net.melsafen.binding.handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.SelectionBind;

import org.apache.commons.beanutils.PropertyUtils;

public class SelectionHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(SelectionBind.class)) {

			// The host must return a Long or null. Any other type, Integer included, fails the
			// cast with ClassCastException.
			Long value = (Long) host.getPropertyValue(field.getAnnotation(
					SelectionBind.class).viewId(), "selectedId");
			PropertyUtils.setProperty(host, field.getName(), value);

			return true;
		}
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {

		if (field.isAnnotationPresent(SelectionBind.class)) {

			// The getter's result is cast to Long, and a null is forwarded to the view unchanged.
			Long pValue = (Long) PropertyUtils.getProperty(host, field.getName());
			host.setPropertyValue(field.getAnnotation(SelectionBind.class)
					.viewId(), "selectedId", pValue);

			return true;
		}
		return false;
	}

}
