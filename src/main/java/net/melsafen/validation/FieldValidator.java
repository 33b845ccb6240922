/*
 * Runs a field value through a fixed list of validators, each driven by an annotation, and reports
 * whether all of them accepted it. Each validator records its own error text on the binding host.
 */
package net.melsafen.validation;

import net.melsafen.binding.BindingHost;
import net.melsafen.validation.rules.FloatRangeValidator;
import net.melsafen.validation.rules.IntRangeValidator;
import net.melsafen.validation.rules.LongRangeValidator;
import net.melsafen.validation.rules.StringLengthValidator;
import net.melsafen.validation.rules.Validator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

public class FieldValidator {

    protected static Collection<Validator> validators = new ArrayList<Validator>();

    static {
        validators.add(new LongRangeValidator());
        validators.add(new StringLengthValidator());
        validators.add(new IntRangeValidator());
        validators.add(new FloatRangeValidator());
    }

    public static boolean validateField(Field field, Object value, BindingHost bindingHost) {
        boolean valid = true;

        // Validators run in insertion order (long, string length, int, float), and the loop stops
        // at the first failure. Because of that, one call adds at most one error.
        for (Validator validator : validators)
            if (!validator.validate(field, value, bindingHost)) {
                valid = false;
                break;
            }

        return valid;
    }

}
