/*
 * ImageButton paired with a NumberPicker that ends the picker's long-press repeat. On touch up or
 * cancel, trackball release, or release of the centre or enter key, it calls stopIncrementing or
 * stopDecrementing, chosen by its own id matched against theme keys 16 and 17. setNumberPicker
 * must run before any event; NumberPicker's constructor does this.
 */
package net.melsafen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class NumberPickerButton extends ImageButton {

    private NumberPicker picker;

    public NumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerButton(Context context) {
        super(context);
    }

    public void setNumberPicker(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Events still reach the parent, so click and long-click detection keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        handleTouch(event);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            notifyPicker();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void handleTouch(MotionEvent event) {
        // Cancel is included so that a gesture taken away, for example by a scrolling parent, also
        // stops the repeater instead of leaving it running.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            notifyPicker();
        }
    }

    /**
     * A button whose id matches neither key does nothing.
     */
    private void notifyPicker() {
        if (ThemeManagerFactory.getThemeManager().getResourceId(16) == getId()) {
            picker.stopIncrementing();
        } else if (ThemeManagerFactory.getThemeManager().getResourceId(17) == getId()) {
            picker.stopDecrementing();
        }
    }

}
