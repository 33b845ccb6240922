/*
 * Base for choice screens configured by an ActivityConfig annotation on the subclass. onCreate
 * sets up the title, layout and fullscreen mode, then the header image and help button. It binds
 * the cancel button when its id is not -1, calls setupContent, and binds the confirm button last.
 * One shared listener routes confirm to the subclass's onConfirm and cancel to closeWithCancel,
 * which returns RESULT_CANCELED to the caller. The help button opens getNextActivity with the help
 * id as an extra.
 */
package net.melsafen.annotations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

public abstract class ChoiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getClass().getAnnotation(ActivityConfig.class).windowFeature() == -1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(getClass().getAnnotation(ActivityConfig.class).layoutId());
        } else {
            if (requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)) {
                setContentView(getClass().getAnnotation(ActivityConfig.class).layoutId());
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                        getClass().getAnnotation(ActivityConfig.class).windowFeature());
            } else {
                setContentView(getClass().getAnnotation(ActivityConfig.class).layoutId());
            }
        }
        if (getClass().getAnnotation(ActivityConfig.class).fullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ChoiceClickListener onlickListener = new ChoiceClickListener();

        // getHeaderImageId is public and overridable, so a subclass can pick the image; -1 leaves
        // the layout's own image.
        setHeaderImage(getHeaderImageId());
        setupHelpButton();
        int cancelButtonId = getClass().getAnnotation(ActivityConfig.class).cancelButtonId();
        if (cancelButtonId != -1) {
            findViewById(cancelButtonId).setOnClickListener(onlickListener);
        }
        setupContent(savedInstanceState);
        // The confirm id has no -1 check, so a confirm button must exist in the layout; it is
        // bound after setupContent runs.
        View btnConfirm = findViewById(getClass().getAnnotation(ActivityConfig.class).confirmButtonId());
        btnConfirm.setOnClickListener(onlickListener);
    }

    protected void setupHelpButton() {
        // Set help. Hide help button if no help id provided
        int helpButtonId = getClass().getAnnotation(ActivityConfig.class).helpButtonId();
        if (helpButtonId != -1) {
            View btnHelp = findViewById(helpButtonId);
            final int helpId = getHelpId();
            // getHelpId may be overridden; -1 hides the help button instead of binding it.
            if (helpId == -1) {
                btnHelp.setVisibility(View.GONE);
            } else {
                btnHelp.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getBaseContext(), getNextActivity());
                        // The help id travels under the key "helpId".
                        i.putExtra("helpId", helpId);
                        startActivity(i);
                    }
                });
            }
        }
    }

    protected void setHeaderImage(int res) {
        ImageView imageView = (ImageView) findViewById(getClass().getAnnotation(ActivityConfig.class).imageViewId());

        if (imageView != null && res != -1) {
            imageView.setImageResource(res);
        }
    }

    protected int getHelpId() {
        return getClass().getAnnotation(ActivityConfig.class).helpId();
    }

    class ChoiceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Confirm is checked first; the cancel view is null when its id is -1, and the null
            // check then skips it.
            View confirmBtn = findViewById(ChoiceActivity.this.getClass().getAnnotation(ActivityConfig.class).confirmButtonId());
            int id = ChoiceActivity.this.getClass().getAnnotation(ActivityConfig.class).cancelButtonId();
            View cancelBtn = id != -1 ? findViewById(id) : null;

            // Did user click "Confirm"
            if (confirmBtn.equals(view)) {
                onConfirm();
            } else if (cancelBtn != null && cancelBtn.equals(view)) {
                closeWithCancel();
            }
        }
    }

    protected abstract void setupContent(Bundle savedInstanceState);

    protected abstract void onConfirm();

    protected void showToasts(List<String> errors) {
        // Shows one short toast per message, in list order; an empty list shows nothing.
        for (String error : errors) {
            Toast
                    .makeText(ChoiceActivity.this, error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    protected void closeWithCancel() {
        // RESULT_CANCELED reaches a caller that started this screen for a result.
        setResult(RESULT_CANCELED);
        finish();
    }

    protected abstract Class<? extends Activity> getNextActivity();

    public int getHeaderImageId() {
        return getClass().getAnnotation(ActivityConfig.class).headerImageRes();
    }

}
