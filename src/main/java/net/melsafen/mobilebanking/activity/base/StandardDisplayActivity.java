/*
 * Base for display screens that apply the saved font style before super.onCreate. They finish on
 * resume when legacy mode is off and otherwise mark ReLoginTimer active, and each user interaction
 * restarts that timer.
 */
package net.melsafen.mobilebanking.activity.base;

import android.os.Bundle;

import net.melsafen.annotations.ButtonActivity;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.MobileBankingApplication;
import net.melsafen.mobilebanking.util.ReLoginTimer;
import net.melsafen.ui.AppPreferences;

public abstract class StandardDisplayActivity extends ButtonActivity {

    LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("CommonStandardDisplayActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before super.onCreate, so views the base class creates there use the chosen font
        // style.
        getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);

        super.onCreate(savedInstanceState);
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

}
