/*
 * Binds properties to view text. Reading validates the view text with FieldValidator before
 * storing it through the setter. Writing gets the property as a string through BeanUtils and, when
 * escape is on, passes it through DeviceIds.toArabicDigits before handing it to the host.
 */
package net.melsafen.binding.handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.TextBind;
import net.melsafen.device.DeviceIds;
import net.melsafen.validation.FieldValidator;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class TextHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(TextBind.class)) {
			int viewId = field.getAnnotation(TextBind.class).viewId();

			// Unlike NumberHandler, there is no empty-text check, so empty text is stored like any
			// other value once validation accepts it.
			String value = host.getTextValue(viewId);
			// A failed validation leaves the property unchanged and still reports the field as
			// handled.
			if (!FieldValidator.validateField(field, value, host))
				return true;
			PropertyUtils.setProperty(host, field.getName(), value);
			return true;
		}
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(TextBind.class)) {

			// BeanUtils.getProperty returns the property converted to a String, so the host sees
			// text whatever the field's type.
			String pValue = BeanUtils.getProperty(host, field.getName());
			
			// Escape defaults to true, so the text is escaped unless the annotation sets escape =
			// false.
			pValue = field.getAnnotation(TextBind.class).escape() ? DeviceIds.toArabicDigits(pValue) : pValue;

			host.setTextValue(field.getAnnotation(TextBind.class).viewId(),
					pValue);
			
			return true;
		}
		return false;
	}
}
