/*
 * Converts between a Date property and view text using the DateBind format pattern. Reading parses
 * the view text with a DateFormatter and stores the result through the property's setter. Writing
 * formats the property and, when escape is set, passes the text through DeviceIds.toArabicDigits
 * before handing it to the host.
 */
package net.melsafen.binding.handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.Date;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.DateBind;
import net.melsafen.calendar.DateFormatter;
import net.melsafen.device.DeviceIds;

import org.apache.commons.beanutils.PropertyUtils;

public class DateHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException, ParseException {
		if (field.isAnnotationPresent(DateBind.class)) {
			int vId = field.getAnnotation(DateBind.class).viewId();
			
			// The text is used as is; unlike the text and number handlers, no FieldValidator step
			// runs here.
			String value = host.getTextValue(vId);
			
			String format = field.getAnnotation(DateBind.class).format();
			// A new formatter is built from the annotation's pattern on every call, so nothing is
			// shared between fields.
			DateFormatter df = new DateFormatter(format);
			Date res;

			// A ParseException propagates; ViewApplyer logs it and skips this field.
			res = df.parse(value);
			
			// Stored through the public setter named after the field.
			PropertyUtils.setProperty(host, field.getName(), res);

			return true;
		}
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(DateBind.class)) {
			Object pValue = PropertyUtils.getProperty(host, field.getName());
			// A null date leaves the view's current text unchanged instead of clearing it. The
			// method still returns true, reporting the field as handled.
			if (pValue == null)
				return true;
			int viewId = field.getAnnotation(DateBind.class).viewId();
			String format = field.getAnnotation(DateBind.class).format();

			DateFormatter df = new DateFormatter(format);
			// The property is formatted as a plain Object, so its runtime type must be one the
			// DateFormatter accepts.
			String res = df.format(pValue);

			// Escape defaults to true, so the text is escaped unless the annotation sets escape =
			// false.
			host.setTextValue(
					viewId,
					field.getAnnotation(DateBind.class).escape() ? DeviceIds
							.toArabicDigits(res) : res);

			return true;
		}
		return false;
	}
}
