/*
 * Looks up validation error texts by key and fills their numbered {n} placeholders. An optional
 * ValidationMessages.properties at the classpath root takes precedence over the packaged defaults,
 * and one lazily created instance holds both tables. Each helper passes the host's text for the
 * field's message id as {0}, followed by any bounds or lengths.
 */
package net.melsafen.validation;

import android.util.Log;

import net.melsafen.binding.BindingHost;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ValidationMessages {

    private static ValidationMessages instance;

    private Properties defaultMessages;

    /**
     * Stays empty when the root resource is absent, so every lookup then falls through to
     * defaultMessages.
     */
    private Properties messages;

    private ValidationMessages() {
        try {
            defaultMessages = new Properties();
            // Only an IOException is caught here. The packaged defaults are the last source for
            // every key.
            defaultMessages.load(getClass().getResourceAsStream("/net/melsafen/validation/ValidationMessages_default.properties"));
        } catch (IOException ioex) {
            Log.e("ValidationMsg", "Unable to fetch default validation messages", ioex);
        }

        try {
            messages = new Properties();
            InputStream is = getClass().getResourceAsStream("/ValidationMessages.properties");
            // A missing override resource gives a null stream, which is skipped instead of loaded.
            if (is != null) {
                messages.load(is);
            }
        } catch (IOException ioex) {
            Log.d("ValidationMsg", "Unable to fetch validation messages, now we use default");
        }
    }

    /**
     * Builds the instance on the first call and loads both property sets once; later calls return
     * the same object.
     */
    public static ValidationMessages getInstance() {
        if (instance == null)
            instance = new ValidationMessages();
        return instance;
    }

    public String getMessage(BindingHost bindingHost, String key, String... params) {
        String msg = messages.getProperty(key);

        if (msg == null)
            msg = defaultMessages.getProperty(key);
        // Placeholders are replaced literally, in index order. With a template like "{0} must be
        // at most {1}" and params ("Age", "120"), the result is "Age must be at most 120". Text
        // inserted for {0} that contains "{1}" is replaced in the next pass.
        for (int i = 0; i < params.length; i++)
            msg = msg.replace("{" + i + "}", params[i]);

        return msg;
    }

    public String getRequiredMessage(BindingHost bindingHost, int fieldId) {
        return getMessage(bindingHost, "validation.error.required", bindingHost.getMessageById(fieldId));
    }

    public String getInvalidLongMessage(BindingHost bindingHost, int fieldId) {
        return getMessage(bindingHost, "validation.error.invalid.long", bindingHost.getMessageById(fieldId));
    }

    public String getInvalidTextMessage(BindingHost bindingHost, int fieldId) {
        return getMessage(bindingHost, "validation.error.invalid.text", bindingHost.getMessageById(fieldId));
    }

    public String getShortTextMessage(BindingHost bindingHost, int fieldId, int len) {
        return getMessage(bindingHost, "validation.error.short.text", bindingHost.getMessageById(fieldId), String.valueOf(len));
    }

    public String getLongTextMessage(BindingHost bindingHost, int fieldId, int len) {
        return getMessage(bindingHost, "validation.error.long.text", bindingHost.getMessageById(fieldId), String.valueOf(len));
    }

    public String getLargeLongMessage(BindingHost bindingHost, int fieldId, long max) {
        // String.format without a locale uses the default locale, which also governs the digits
        // printed for %d.
        return getMessage(bindingHost, "validation.error.large.long", bindingHost.getMessageById(fieldId), String.format("%d", max));
    }

    public String getSmallLongMessage(BindingHost bindingHost, int fieldId, long min) {
        return getMessage(bindingHost, "validation.error.small.long", bindingHost.getMessageById(fieldId), String.format("%d", min));
    }

    public String getInvalidRangeLongMessage(BindingHost bindingHost, int fieldId, long min, long max) {
        return getMessage(bindingHost, "validation.error.invalidrange.number", bindingHost.getMessageById(fieldId), String.format("%d", min), String.format("%d", max));
    }

    /**
     * The int and float helpers reuse the long-named keys, so integer, long and float fields share
     * one text per kind of failure.
     */
    public String getLargeIntMessage(BindingHost bindingHost, int fieldId, int max) {
        return getMessage(bindingHost, "validation.error.large.long", bindingHost.getMessageById(fieldId), String.format("%d", max));
    }

    public String getSmallIntMessage(BindingHost bindingHost, int fieldId, int min) {
        return getMessage(bindingHost, "validation.error.small.long", bindingHost.getMessageById(fieldId), String.format("%d", min));
    }

    public String getInvalidRangeIntMessage(BindingHost bindingHost, int fieldId, int min, int max) {
        return getMessage(bindingHost, "validation.error.invalidrange.number", bindingHost.getMessageById(fieldId), String.format("%d", min), String.format("%d", max));
    }

    /**
     * %f always prints six decimals, so a max of 2.5 shows as "2.500000", with the decimal
     * separator taken from the default locale.
     */
    public String getLargeFloatMessage(BindingHost bindingHost, int fieldId, float max) {
        return getMessage(bindingHost, "validation.error.large.long", bindingHost.getMessageById(fieldId), String.format("%f", max));
    }

    public String getSmallFloatMessage(BindingHost bindingHost, int fieldId, float min) {
        return getMessage(bindingHost, "validation.error.small.long", bindingHost.getMessageById(fieldId), String.format("%f", min));
    }

    public String getInvalidRangeFloatMessage(BindingHost bindingHost, int fieldId, float min, float max) {
        return getMessage(bindingHost, "validation.error.invalidrange.number", bindingHost.getMessageById(fieldId), String.format("%f", min), String.format("%f", max));
    }

}
