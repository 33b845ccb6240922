/*
 * Validates a field carrying IntRange. A required field that is null or blank gets the required
 * message. Otherwise an Integer is used as it is, or a String is parsed with US conventions, then
 * checked against inclusive bounds through Commons Validator's IntegerValidator. A failure adds
 * one error and returns false; without the annotation it returns true.
 */
package net.melsafen.validation.rules;

import net.melsafen.binding.BindingHost;
import net.melsafen.validation.IntRange;
import net.melsafen.validation.ValidationMessages;

import java.lang.reflect.Field;
import java.util.Locale;

public class IntRangeValidator implements Validator {

    @Override
    public boolean validate(Field field, Object value, BindingHost bindingHost) {
        boolean valid = true;

        if (field.isAnnotationPresent(IntRange.class)) {
            if (field.getAnnotation(IntRange.class).required() &&
                    (value == null ||
                            (value instanceof String && ((String) value).trim().length() == 0))) {

                valid = false;
                bindingHost.addValidationError(ValidationMessages.getInstance().getRequiredMessage(bindingHost, field.getAnnotation(IntRange.class).messageId()));

            } else {
                org.apache.commons.validator.routines.IntegerValidator validator = org.apache.commons.validator.routines.IntegerValidator.getInstance();
                Integer i;

                // value must be null, an Integer or a String; any other type fails the String cast
                // with ClassCastException.
                if (value instanceof Integer)
                    i = (Integer) value;
                else
                    i = validator.validate((String) value, Locale.US);

                // A value that doesn't parse fails only when the field is required, and it uses
                // the invalid-long text. An optional field with no parsed value passes without a
                // range check.
                if (i == null && field.getAnnotation(IntRange.class).required()) {
                    valid = false;
                    bindingHost.addValidationError(ValidationMessages.getInstance().getInvalidLongMessage(bindingHost, field.getAnnotation(IntRange.class).messageId()));
                } else if (i != null) {
                    // Any explicit min except Integer.MAX_VALUE takes the combined check, even
                    // when max keeps its default. Min 18 and value 10 fail with "18" and
                    // "2147483647" in the text.
                    if (field.getAnnotation(IntRange.class).min() != Integer.MIN_VALUE && field.getAnnotation(IntRange.class).min() != Integer.MAX_VALUE) {
                        if (!validator.isInRange(i, field.getAnnotation(IntRange.class).min(), field.getAnnotation(IntRange.class).max())) {
                            valid = false;
                            bindingHost.addValidationError(ValidationMessages.getInstance().getInvalidRangeIntMessage(bindingHost, field.getAnnotation(IntRange.class).messageId(), field.getAnnotation(IntRange.class).min(), field.getAnnotation(IntRange.class).max()));
                        }
                    } else {
                        // Reached when min is an extreme. This inner branch runs only for min
                        // equal to Integer.MAX_VALUE and reports the too-small text.
                        if (field.getAnnotation(IntRange.class).min() != Integer.MIN_VALUE) {
                            if (!validator.isInRange(i, field.getAnnotation(IntRange.class).min(), field.getAnnotation(IntRange.class).max())) {
                                valid = false;
                                bindingHost.addValidationError(ValidationMessages.getInstance().getSmallIntMessage(bindingHost, field.getAnnotation(IntRange.class).messageId(), field.getAnnotation(IntRange.class).min()));
                            }
                        } else if (field.getAnnotation(IntRange.class).max() != Integer.MAX_VALUE) {
                            // Only max was set. Max 100 and value 150 fail with the too-large text
                            // naming 100; when both bounds keep their defaults, no check runs.
                            if (!validator.isInRange(i, field.getAnnotation(IntRange.class).min(), field.getAnnotation(IntRange.class).max())) {
                                valid = false;
                                bindingHost.addValidationError(ValidationMessages.getInstance().getLargeIntMessage(bindingHost, field.getAnnotation(IntRange.class).messageId(), field.getAnnotation(IntRange.class).max()));
                            }
                        }
                    }
                }
            }
        }

        return valid;
    }

}
