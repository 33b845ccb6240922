package net.melsafen.validation.rules;

import net.melsafen.binding.BindingHost;

import java.lang.reflect.Field;

/**
 * The shown implementations return true when their annotation is absent, and add one error to the
 * binding host whenever they return false.
 */
public interface Validator {

    /**
     * Validates the field.
     *
     * @param field       field
     * @param value       value
     * @param bindingHost binding host
     * @return true if field is validated
     */
    boolean validate(Field field, Object value, BindingHost bindingHost);

}
