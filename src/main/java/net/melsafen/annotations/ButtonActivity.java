/*
 * Base for activities whose screen is built from a ButtonConfig annotation on the subclass.
 * onCreate requests the title feature, sets the layout and may go fullscreen. It then sets the
 * header image, hides one optional view, wires the cancel and confirm buttons to an inner listener
 * and the extra clickable ids to this activity, and only then calls setupContent. Cancel finishes
 * the screen and confirm calls the subclass's onConfirm; clicks on other configured views go to
 * onClick, which does nothing unless overridden. Each step reads the annotation again through
 * getClass(), so the concrete subclass must carry it.
 */
package net.melsafen.annotations;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * a simple activity with some buttons, one of which may do something with the
 * Intent that was used to start this activity.
 * <p/>
 * Any auxiliary clicks and events are handled as merely *taps* towards
 * subclasses.
 */
@SuppressWarnings("unused")
public abstract class ButtonActivity extends Activity implements View.OnClickListener {

    private ButtonClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // windowFeature -1 means no title bar; any other value is passed as the custom title
        // layout. requestWindowFeature must run before setContentView, and setFeatureInt for the
        // custom title only after it.
        if (getClass().getAnnotation(ButtonConfig.class).windowFeature() == -1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(getClass().getAnnotation(ButtonConfig.class).layoutId());
        } else {
            if (requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)) {
                setContentView(getClass().getAnnotation(ButtonConfig.class).layoutId());
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                        getClass().getAnnotation(ButtonConfig.class).windowFeature());
            } else {
                // The custom title feature was refused, so the layout is set without the custom
                // title.
                setContentView(getClass().getAnnotation(ButtonConfig.class).layoutId());
            }
        }
        if (getClass().getAnnotation(ButtonConfig.class).fullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Created before the bind calls below, which hand this instance to the cancel and confirm
        // buttons.
        clickListener = new ButtonClickListener();

        setHeaderImage(getClass().getAnnotation(ButtonConfig.class).headerImageRes());

        hideOptionalView();
        bindCancelButton();
        bindConfirmButton();
        bindButtons();

        setupContent(savedInstanceState);
    }

    protected abstract void setupContent(Bundle savedInstanceState);

    /**
     * Registers this activity as click handler of the configured clickable views.
     */
    protected void bindButtons() {
        for (int id : getClass().getAnnotation(ButtonConfig.class).clickableIds()) {
            // There is no null check here, so every clickable id must exist in the layout; each
            // click goes to this activity's onClick.
            findViewById(id).setOnClickListener(this);
        }
    }

    private void bindCancelButton() {
        // -1 means no cancel button; an id missing from the layout is skipped as well.
        if (getClass().getAnnotation(ButtonConfig.class).cancelButtonId() == -1) {
            return;
        }
        View cancelBtn = findViewById(getClass().getAnnotation(ButtonConfig.class).cancelButtonId());

        if (cancelBtn == null) {
            return;
        }
        // Set Cancel button
        cancelBtn.setOnClickListener(clickListener);
    }

    private void bindConfirmButton() {
        if (getClass().getAnnotation(ButtonConfig.class).confirmButtonId() == -1) {
            return;
        }
        View confirmBtn = findViewById(getClass().getAnnotation(ButtonConfig.class).confirmButtonId());

        if (confirmBtn == null) {
            return;
        }
        // Set OK button
        confirmBtn.setOnClickListener(clickListener);
    }

    protected void hideOptionalView() {
        // Optionally hide unused element
        View view = findViewById(getClass().getAnnotation(ButtonConfig.class).hiddenViewId());
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void setHeaderImage(int res) {
        ImageView imageView = (ImageView) findViewById(getClass().getAnnotation(ButtonConfig.class).imageViewId());

        // The image is set only when the image view exists and res is not -1, so -1 keeps the
        // layout's own image.
        if (imageView != null && res != -1) {
            imageView.setImageResource(res);
        }
    }

    protected abstract void onConfirm();

    protected void closeScreen() {
        finish();
    }

    protected Serializable getExtra(String key) {
        // Returns null when the starting Intent carries no extras or nothing under key.
        return getIntent().getExtras() != null ? getIntent().getExtras().getSerializable(key) : null;
    }

    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both buttons are looked up again on each click; an id of -1 yields null, which no
            // clicked view equals, so that branch is not taken.
            int cancelId = ButtonActivity.this.getClass().getAnnotation(ButtonConfig.class).cancelButtonId();
            View cancelBtn = cancelId != -1 ?
                    findViewById(cancelId) : null;
            int confirmId = ButtonActivity.this.getClass().getAnnotation(ButtonConfig.class).confirmButtonId();
            View btnConfirm = confirmId != -1 ? findViewById(confirmId) : null;

            // Did user click "Cancel"
            if (v.equals(cancelBtn)) {
                closeScreen();

            } else if (v.equals(btnConfirm)) {
                // Did user click the "Confirm" button?
                onConfirm();
            }
        }
    }

    /**
     * custom click and event handlers. If you haven't set any click handlers,
     * never mind.
     *
     * @param v the view which was clicked
     */
    @Override
    public void onClick(View v) {
    }
}
