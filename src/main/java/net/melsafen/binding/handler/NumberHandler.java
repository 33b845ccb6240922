/*
 * Binds numeric properties to text views. Reading validates the text with FieldValidator and skips
 * empty input. It then parses the text with a US-symbol DecimalFormat when format is non-blank, or
 * converts the raw text with ConvertUtils, and converts the result to the field's type. Writing
 * formats the value the same way and can escape its digits.
 */
package net.melsafen.binding.handler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import net.melsafen.binding.BindingHost;
import net.melsafen.binding.NumberBind;
import net.melsafen.device.DeviceIds;
import net.melsafen.validation.FieldValidator;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class NumberHandler implements BindingHandler {

	@Override
	public boolean readFromView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException, ParseException {

		if (field.isAnnotationPresent(NumberBind.class)) {

			int viewId = field.getAnnotation(NumberBind.class).viewId();
			String format = field.getAnnotation(NumberBind.class).format();

			// This raw view text is what gets validated and parsed; no digit conversion is applied
			// to it first.
			String oValue = host.getTextValue(viewId);

			// A failed validation leaves the property unchanged but still returns true, so the
			// field counts as handled.
			if (!FieldValidator.validateField(field, oValue, host))
				return true;

			// Null or empty text also leaves the property untouched rather than setting it to zero
			// or null.
			if (oValue == null)
				return true;
			if (oValue.length() == 0)
				return true;

			Object value = oValue;

			// A format made only of spaces counts as no format.
			if (format != null && format.trim().length() > 0) {
				// Locale.US symbols fix '.' as the decimal separator and ',' as the grouping
				// separator whatever the device locale. For example, format "#,##0.00" parses
				// "1,234.5" to 1234.5.
				NumberFormat numFormat = new DecimalFormat(format,
						DecimalFormatSymbols.getInstance(Locale.US));
				// NumberFormat.parse reads from the start and stops at the first character it
				// cannot use, so "12x" gives 12. Text with no leading number throws
				// ParseException.
				Double res = numFormat.parse(oValue).doubleValue();
				// The parsed double becomes the field's declared type before it is stored, for
				// example Double 1234.5 for a Double field.
				value = ConvertUtils.convert(res, field.getType());
			} else
				value = ConvertUtils.convert(value, field.getType());

			PropertyUtils.setProperty(host, field.getName(), value);

			return true;
		}
		return false;
	}

	@Override
	public boolean writeToView(Field field, BindingHost host)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		if (field.isAnnotationPresent(NumberBind.class)) {
			Object pValue = PropertyUtils.getProperty(host, field.getName());
			int viewId = field.getAnnotation(NumberBind.class).viewId();
			String format = field.getAnnotation(NumberBind.class).format();

			// A null property leaves the view's text unchanged.
			if (pValue == null)
				return true;

			String value;

			if (format != null && format.trim().length() > 0) {
				NumberFormat numFormat = new DecimalFormat(format,
						DecimalFormatSymbols.getInstance(Locale.US));
				// The same US symbols apply here. For example, format "0.00" turns 3.5 into
				// "3.50", and "#,##0" turns 12345 into "12,345".
				value = numFormat.format(pValue);	
			} else
				value = pValue.toString();

			// Escape defaults to true, so the formatted text passes through
			// DeviceIds.toArabicDigits unless escape = false.
			host.setTextValue(
					viewId,
					field.getAnnotation(NumberBind.class).escape() ? DeviceIds
							.toArabicDigits(value) : value);

			return true;
		}

		return false;
	}
}
