/*
 * Binds one way only: writing pushes the property's value, of any type, to the "dataList" property
 * of the view with ListBind.viewId.
 */
package net.melsafen.binding.handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.ListBind;

import org.apache.commons.beanutils.PropertyUtils;

public class ListHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host) {
		// Returns false for every field, even ListBind ones, so a view-to-host pass never changes
		// list properties.
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {

		if (field.isAnnotationPresent(ListBind.class)) {

			// The value is forwarded without a cast or null check, so the host receives whatever
			// the getter returns.
			Object pValue = PropertyUtils.getProperty(host, field.getName());
			host.setPropertyValue(field.getAnnotation(ListBind.class).viewId(),
					"dataList", pValue);

			return true;
		}
		return false;
	}

}
