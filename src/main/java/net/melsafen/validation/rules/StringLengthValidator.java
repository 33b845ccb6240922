/*
 * Validates a field carrying StringLength. A null or blank value on a required field is rejected,
 * and so is any non-String value. A String is compared against optional minimum and maximum
 * lengths, while null on an optional field passes. Each failure adds one error to the binding
 * host.
 */
package net.melsafen.validation.rules;

import net.melsafen.binding.BindingHost;
import net.melsafen.validation.StringLength;
import net.melsafen.validation.ValidationMessages;

import java.lang.reflect.Field;

public class StringLengthValidator implements Validator {

    @Override
    public boolean validate(Field field, Object value, BindingHost bindingHost) {
        boolean valid = true;

        if (field.isAnnotationPresent(StringLength.class)) {
            if (field.getAnnotation(StringLength.class).required() &&
                    (value == null ||
                            (value instanceof String && ((String) value).trim().length() == 0))) {

                valid = false;
                bindingHost.addValidationError(ValidationMessages.getInstance().getRequiredMessage(bindingHost, field.getAnnotation(StringLength.class).messageId()));

            } else if (value != null && !(value instanceof String)) {

                // This runs for optional fields too, so an Integer value, for example, gets the
                // invalid-text message.
                valid = false;
                bindingHost.addValidationError(ValidationMessages.getInstance().getInvalidTextMessage(bindingHost, field.getAnnotation(StringLength.class).messageId()));

            } else if (value != null) {

                // Length is measured untrimmed, unlike the blank check above, and min is tested
                // before max. With min 3, "ab" fails with the short-text message naming 3.
                if (field.getAnnotation(StringLength.class).min() > -1 && ((String) value).length() < field.getAnnotation(StringLength.class).min()) {
                    valid = false;
                    bindingHost.addValidationError(ValidationMessages.getInstance().getShortTextMessage(bindingHost, field.getAnnotation(StringLength.class).messageId(), field.getAnnotation(StringLength.class).min()));
                } else if (field.getAnnotation(StringLength.class).max() > -1 && ((String) value).length() > field.getAnnotation(StringLength.class).max()) {
                    // A negative max disables this check. Max 5 rejects "abcdef", which has length
                    // 6.
                    valid = false;
                    bindingHost.addValidationError(ValidationMessages.getInstance().getLongTextMessage(bindingHost, field.getAnnotation(StringLength.class).messageId(), field.getAnnotation(StringLength.class).max()));
                }

            }
        }

        return valid;
    }

}
