/*
 * Validates a field carrying LongRange. A required field that is null or blank gets the required
 * message. Otherwise a Long is used as it is, or a String is parsed with US conventions, then
 * checked against inclusive bounds through Commons Validator's LongValidator. A failure adds one
 * error and returns false; without the annotation it returns true.
 */
package net.melsafen.validation.rules;

import net.melsafen.binding.BindingHost;
import net.melsafen.validation.LongRange;
import net.melsafen.validation.ValidationMessages;

import java.lang.reflect.Field;
import java.util.Locale;

public class LongRangeValidator implements Validator {

    @Override
    public boolean validate(Field field, Object value, BindingHost bindingHost) {
        boolean valid = true;

        if (field.isAnnotationPresent(LongRange.class)) {
            if (field.getAnnotation(LongRange.class).required() &&
                    (value == null ||
                            (value instanceof String && ((String) value).trim().length() == 0))) {

                valid = false;
                bindingHost.addValidationError(ValidationMessages.getInstance().getRequiredMessage(bindingHost, field.getAnnotation(LongRange.class).messageId()));

            } else {
                org.apache.commons.validator.routines.LongValidator validator = org.apache.commons.validator.routines.LongValidator.getInstance();
                Long l;

                // value must be null, a Long or a String. An Integer, for instance, fails the
                // String cast with ClassCastException.
                if (value instanceof Long)
                    l = (Long) value;
                else
                    l = validator.validate((String) value, Locale.US);

                // A value that doesn't parse fails only when the field is required, using the
                // invalid-long text. An optional field with no parsed value passes without a range
                // check.
                if (l == null && field.getAnnotation(LongRange.class).required()) {
                    valid = false;
                    bindingHost.addValidationError(ValidationMessages.getInstance().getInvalidLongMessage(bindingHost, field.getAnnotation(LongRange.class).messageId()));
                } else if (l != null) {
                    // Any explicit min except Long.MAX_VALUE takes the combined check, even when
                    // max keeps its default. Min 5 and value 3 fail with "5" and
                    // "9223372036854775807" in the text.
                    if (field.getAnnotation(LongRange.class).min() != Long.MIN_VALUE && field.getAnnotation(LongRange.class).min() != Long.MAX_VALUE) {
                        if (!validator.isInRange(l, field.getAnnotation(LongRange.class).min(), field.getAnnotation(LongRange.class).max())) {
                            valid = false;
                            bindingHost.addValidationError(ValidationMessages.getInstance().getInvalidRangeLongMessage(bindingHost, field.getAnnotation(LongRange.class).messageId(), field.getAnnotation(LongRange.class).min(), field.getAnnotation(LongRange.class).max()));
                        }
                    } else {
                        // Reached when min is an extreme. This inner branch runs only for min
                        // equal to Long.MAX_VALUE and reports the too-small text.
                        if (field.getAnnotation(LongRange.class).min() != Long.MIN_VALUE) {
                            if (!validator.isInRange(l, field.getAnnotation(LongRange.class).min(), field.getAnnotation(LongRange.class).max())) {
                                valid = false;
                                bindingHost.addValidationError(ValidationMessages.getInstance().getSmallLongMessage(bindingHost, field.getAnnotation(LongRange.class).messageId(), field.getAnnotation(LongRange.class).min()));
                            }
                        } else if (field.getAnnotation(LongRange.class).max() != Long.MAX_VALUE) {
                            // Only max was set. Max 1000 and value 1001 fail with the too-large
                            // text naming 1000; when both bounds keep their defaults, no check
                            // runs.
                            if (!validator.isInRange(l, field.getAnnotation(LongRange.class).min(), field.getAnnotation(LongRange.class).max())) {
                                valid = false;
                                bindingHost.addValidationError(ValidationMessages.getInstance().getLargeLongMessage(bindingHost, field.getAnnotation(LongRange.class).messageId(), field.getAnnotation(LongRange.class).max()));
                            }
                        }
                    }
                }
            }
        }

        return valid;
    }

}
