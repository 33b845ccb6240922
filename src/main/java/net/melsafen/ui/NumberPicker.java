/*
 * Integer input made of an EditText between increment and decrement buttons, bounded by the minval
 * and maxval attributes and wrapping from max to min and back. A click steps the value once. A
 * long press starts a repeater that steps it every speed milliseconds until NumberPickerButton
 * calls stopIncrementing or stopDecrementing on release. Typed text is filtered on each keystroke
 * and committed only on focus loss, on a button click, or when getCurrent is read. The shared
 * fields current and previous feed notifyChange; setCurrent neither checks the range nor notifies.
 */
package net.melsafen.ui;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Formatter;

public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnLongClickListener {

    /**
     * When no formatter is set, values are shown with String.valueOf.
     */
    public interface NumberFormatter {
        public String format(int value);
    }

    public interface OnChangeListener {

        /**
         * @param picker
         *            The {@link NumberPicker} associated with this listener.
         * @param oldVal
         *            The previous value.
         * @param newVal
         *            The new value.
         */
        public void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Pads to at least two digits, so 7 becomes "07" and 123 stays "123". All calls share one
     * builder, so calls must not overlap.
     */
    public static final NumberPicker.NumberFormatter DEFAULT_FORMATTER = new NumberPicker.NumberFormatter() {
        final StringBuilder builder = new StringBuilder();

        final Formatter formatter = new Formatter(builder);

        final Object[] args = new Object[1];

        @Override
        public String format(int value) {
            args[0] = value;
            // Clearing the builder makes each result contain only the current value.
            builder.delete(0, builder.length());
            formatter.format("%02d", args);
            return formatter.toString();
        }
    };

    private static final char[] DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /**
     * May lie outside the bounds when set through setCurrent; changeValue and setValueFromText
     * keep it inside.
     */
    protected int current;

    protected int previous;

    /**
     * Defaults to 0 when the attribute is absent; with both bounds at 0, every step lands on 0.
     */
    protected int minValue;

    protected int maxValue;

    private OnChangeListener onChangeListener;

    private String[] displayedValues;

    private final NumberPickerButton incrementButton;

    private final NumberPickerButton decrementButton;

    private final EditText editText;

    private final InputFilter numberFilter;

    private NumberFormatter formatter;

    private final Handler handler;

    /**
     * Each run steps once and reschedules itself while its flag is set; clearing the flag ends the
     * loop on the next run. With the default 300 ms, holding for one second gives about four
     * steps, at 0, 300, 600 and 900 ms.
     */
    private final Runnable repeater = new Runnable() {

        @Override
        public void run() {
            if (incrementing) {
                changeValue(current + 1);
                NumberPicker.this.handler.postDelayed(this, speed);
            } else if (decrementing) {
                changeValue(current - 1);
                NumberPicker.this.handler.postDelayed(this, speed);
            }
        }

    };

    private boolean incrementing;

    private boolean decrementing;

    /**
     * Delay in milliseconds between repeated steps during a long press.
     */
    private long speed = 300;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before inflation, so the bounds are set before any child view exists.
     * Layout key 8 is inflated into this view, which lets findViewById find the buttons and the
     * text field.
     */
    public NumberPicker(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet);
        readAttributes(attributeSet);
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ThemeManagerFactory.getThemeManager().getResourceId(8), this, true);

        handler = new Handler();
        DisplayedValuesFilter displayedValuesFilter = new DisplayedValuesFilter();
        numberFilter = new DigitKeyListener();

        incrementButton = (NumberPickerButton) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(16));
        incrementButton.setOnClickListener(this);
        incrementButton.setOnLongClickListener(this);
        incrementButton.setNumberPicker(this);

        decrementButton = (NumberPickerButton) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(17));
        decrementButton.setOnClickListener(this);
        decrementButton.setOnLongClickListener(this);
        decrementButton.setNumberPicker(this);

        editText = (EditText) findViewById(ThemeManagerFactory.getThemeManager().getResourceId(18));
        editText.setOnFocusChangeListener(this);
        // This is the field's only filter; without displayed values it delegates to numberFilter,
        // the DigitKeyListener.
        editText.setFilters(new InputFilter[] { displayedValuesFilter });
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Propagates a disabled state from the XML to the child buttons and the text field.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Created from code without attributes
        if (attributeSet == null) {
            return;
        }
        int n = attributeSet.getAttributeCount();
        for (int i = 0; i < n; i++) {
            if ("maxval".equals(attributeSet.getAttributeName(i))) {
                maxValue = Integer.parseInt(attributeSet.getAttributeValue(i));
            } else if ("minval".equals(attributeSet.getAttributeName(i))) {
                minValue = Integer.parseInt(attributeSet.getAttributeValue(i));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setFormatter(NumberFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * No range check and no listener call; the value is shown as given.
     */
    public void setCurrent(int current) {
        this.current = current;
        updateView();
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public void onClick(View v) {
        // Typed text is committed first, so the step starts from what the user sees.
        validateInput(editText);
        if (!editText.hasFocus())
            editText.requestFocus();
        if (ThemeManagerFactory.getThemeManager().getResourceId(16) == v.getId()) {
            changeValue(current + 1);
        } else if (ThemeManagerFactory.getThemeManager().getResourceId(17) == v.getId()) {
            changeValue(current - 1);
        }
    }

    private String formatValue(int value) {
        return (formatter != null) ? formatter.format(value) : String.valueOf(value);
    }

    /**
     * Wraps rather than clamps: with min 1 and max 12, 12 + 1 becomes 1 and 1 - 1 becomes 12. The
     * listener runs before the text is updated.
     */
    protected void changeValue(int value) {
        if (value > maxValue) {
            value = minValue;
        } else if (value < minValue) {
            value = maxValue;
        }
        previous = current;
        current = value;
        notifyChange();
        updateView();
    }

    protected void notifyChange() {
        if (onChangeListener != null) {
            onChangeListener.onValueChange(this, previous, current);
        }
    }

    protected void updateView() {

        /* If we don't have displayed values then use the
         * current number else find the correct value in the
         * displayed values for the current number.
         */
        if (displayedValues == null) {
            editText.setText(formatValue(current));
        } else {
            editText.setText(displayedValues[current - minValue]);
        }

        // Moves the caret to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Out-of-range or unchanged values are dropped silently. The text is always rewritten from
     * current, so with min 1 and max 12, a typed "15" reverts to the old value.
     */
    private void setValueFromText(CharSequence s) {
        int val = parseValue(s.toString());
        if (val >= minValue && val <= maxValue && current != val) {
            previous = current;
            current = val;
            notifyChange();
        }
        updateView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            validateInput(v);
        }
    }

    /**
     * v must be a TextView; in practice it is always the picker's own field.
     */
    private void validateInput(View v) {
        String text = String.valueOf(((TextView) v).getText());
        if ("".equals(text)) {
            // Restore to the old value as we don't allow empty values
            updateView();
        } else {
            // Check the new value and ensure it's in range
            setValueFromText(text);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        editText.clearFocus();
        if (ThemeManagerFactory.getThemeManager().getResourceId(16) == v.getId()) {
            incrementing = true;
            handler.post(repeater);
        } else if (ThemeManagerFactory.getThemeManager().getResourceId(17) == v.getId()) {
            decrementing = true;
            handler.post(repeater);
        }
        return true;
    }

    public void stopIncrementing() {
        incrementing = false;
    }

    public void stopDecrementing() {
        decrementing = false;
    }

    /**
     * With no displayed values, an empty string also lands on MAX_VALUE, but validateInput handles
     * empty text before this is reached.
     */
    private int parseValue(String valString) {
        /* If we have displayed values for the number
         * the user enters then we have to return the
         * number based on the displayed values.
         */
        if (displayedValues != null) {
            for (int i = 0; i < displayedValues.length; i++) {
                valString = valString.toLowerCase();

                // Ensure case insensitive comparison
                final String lowerDispVal = displayedValues[i].toLowerCase();
                if (lowerDispVal.startsWith(valString)) {
                    return i + minValue;
                }
            }
            // Number from text
            try {
                return Integer.parseInt(valString);
            } catch (NumberFormatException e) {
                /* Ignore as if it's not a number we don't care */
                return minValue;
            }
        }

        /* No displayed values: parse the text as a number. Digits past the int range are larger
         * than any maximum. */
        try {
            return Integer.parseInt(valString);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns current value of the number picker.
     */
    public int getCurrent() {
        // Reading the value commits pending text first, so it may fire the listener and rewrite
        // the field.
        validateInput(editText);
        return current;
    }

    private class DisplayedValuesFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
            if (displayedValues == null) {
                return numberFilter.filter(src, start, end, dest, dstart, dend);
            } else {
                CharSequence filtered = String.valueOf(src.subSequence(start, end));
                String result = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());
                String str = result.toLowerCase();

                for (String val : displayedValues) {
                    String valLowerCase = val.toLowerCase();
                    if (valLowerCase.startsWith(str)) {
                        return filtered;
                    }
                }

                return "";
            }
        }
    }

    /**
     * Accepts only ASCII digits, then checks the whole resulting text. Only the upper bound is
     * enforced while typing: with max 12 and text "1", typing "5" gives "15" and is rejected,
     * while "0" gives "10" and is accepted. A value below minValue is accepted here and reverted
     * when committed.
     */
    private class DigitKeyListener extends NumberKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        protected char[] getAcceptedChars() {
            return DIGITS;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The parent returns null when every character was accepted, and the stripped text
            // otherwise; null is replaced by the original range so the result matches what would
            // be inserted.
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }

            String result = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());

            // Returning an empty string drops an insertion. For a deletion the replacement is
            // already empty, so deletions are never blocked.
            if ("".equals(result) || parseValue(result) > maxValue) {
                return "";
            }

            return filtered;
        }
    }

}
