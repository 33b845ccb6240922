/*
 * Base for grid menu screens. It applies the saved font style before super.onCreate, and finishes
 * with ReLoginTimer deactivated when launched with the "exit_now_from_any_dialog" extra. On resume
 * it finishes if legacy mode is off and otherwise marks the timer active. Each user interaction
 * restarts the timer, and pressing back deactivates it before leaving.
 */
package net.melsafen.mobilebanking.activity.base;

import android.content.Intent;
import android.os.Bundle;

import net.melsafen.annotations.GridMenuActivity;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.util.ReLoginTimer;
import net.melsafen.ui.AppPreferences;

public abstract class StandardGridMenuActivity extends GridMenuActivity {

    LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("CommonStandardGridMenuActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Only the presence of the extra is checked, not its value.
        if (intent.hasExtra("exit_now_from_any_dialog")) {
            ReLoginTimer.getInstance().setActive(false);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!MobileBankingApplication.isLegacyEnabled()) {
            finish();

        } else {
            ReLoginTimer.getInstance().setActive(true);
        }

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        ReLoginTimer.getInstance().restart();
    }

    @Override
    public void onBackPressed() {
        // The timer is deactivated before the superclass handles back, so leaving the menu stops
        // it.
        ReLoginTimer.getInstance().setActive(false);
        super.onBackPressed();
    }

}
