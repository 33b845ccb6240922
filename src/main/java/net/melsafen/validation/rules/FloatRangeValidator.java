/*
 * Validates a field carrying FloatRange. A required field that is null or blank gets the required
 * message. Otherwise the value is used as a Float or parsed from a String with US conventions,
 * then checked against inclusive bounds through Commons Validator's FloatValidator. On failure it
 * adds one error to the binding host and returns false; without the annotation it returns true.
 */
package net.melsafen.validation.rules;

import net.melsafen.binding.BindingHost;
import net.melsafen.validation.FloatRange;
import net.melsafen.validation.ValidationMessages;

import java.lang.reflect.Field;
import java.util.Locale;

public class FloatRangeValidator implements Validator {

    @Override
    public boolean validate(Field field, Object value, BindingHost bindingHost) {
        boolean valid = true;

        if (field.isAnnotationPresent(FloatRange.class)) {
            if (field.getAnnotation(FloatRange.class).required() &&
                    (value == null ||
                            (value instanceof String && ((String) value).trim().length() == 0))) {

                valid = false;
                bindingHost.addValidationError(ValidationMessages.getInstance().getRequiredMessage(bindingHost, field.getAnnotation(FloatRange.class).messageId()));

            } else {
                org.apache.commons.validator.routines.FloatValidator validator = org.apache.commons.validator.routines.FloatValidator.getInstance();
                Float f;

                // value must be null, a Float or a String; any other type fails this cast with
                // ClassCastException.
                if (value instanceof Float)
                    f = (Float) value;
                else
                    f = validator.validate((String) value, Locale.US);

                // A value that doesn't parse is an error only when the field is required, and it
                // reuses the invalid-long text. When the field is not required, it passes
                // unchecked.
                if (f == null && field.getAnnotation(FloatRange.class).required()) {
                    valid = false;
                    bindingHost.addValidationError(ValidationMessages.getInstance().getInvalidLongMessage(bindingHost, field.getAnnotation(FloatRange.class).messageId()));
                } else if (f != null) {
                    // Any explicit min except Float.MAX_VALUE takes the combined check, even when
                    // max is left at its default. For example, min 1.5 and value 0.5 fail with
                    // both bounds in the text.
                    if (field.getAnnotation(FloatRange.class).min() != -Float.MAX_VALUE && field.getAnnotation(FloatRange.class).min() != Float.MAX_VALUE) {
                        if (!validator.isInRange(f, field.getAnnotation(FloatRange.class).min(), field.getAnnotation(FloatRange.class).max())) {
                            valid = false;
                            bindingHost.addValidationError(ValidationMessages.getInstance().getInvalidRangeFloatMessage(bindingHost, field.getAnnotation(FloatRange.class).messageId(), field.getAnnotation(FloatRange.class).min(), field.getAnnotation(FloatRange.class).max()));
                        }
                    } else {
                        // Here min is one of the two extremes. This branch runs only for min equal
                        // to Float.MAX_VALUE and reports the too-small text.
                        if (field.getAnnotation(FloatRange.class).min() != -Float.MAX_VALUE) {
                            if (!validator.isInRange(f, field.getAnnotation(FloatRange.class).min(), field.getAnnotation(FloatRange.class).max())) {
                                valid = false;
                                bindingHost.addValidationError(ValidationMessages.getInstance().getSmallFloatMessage(bindingHost, field.getAnnotation(FloatRange.class).messageId(), field.getAnnotation(FloatRange.class).min()));
                            }
                        } else if (field.getAnnotation(FloatRange.class).max() != Float.MAX_VALUE) {
                            // Only max was set. Max 10.0 and value 12.0 fail with the too-large
                            // text showing 10.000000; when both bounds keep their defaults, no
                            // range check runs.
                            if (!validator.isInRange(f, field.getAnnotation(FloatRange.class).min(), field.getAnnotation(FloatRange.class).max())) {
                                valid = false;
                                bindingHost.addValidationError(ValidationMessages.getInstance().getLargeFloatMessage(bindingHost, field.getAnnotation(FloatRange.class).messageId(), field.getAnnotation(FloatRange.class).max()));
                            }
                        }
                    }
                }
            }
        }

        return valid;
    }

}
