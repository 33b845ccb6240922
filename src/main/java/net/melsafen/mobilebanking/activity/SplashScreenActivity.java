package net.melsafen.mobilebanking.activity;

import net.melsafen.annotations.SplashActivity;
import net.melsafen.annotations.SplashConfig;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * The launcher: shows the splash layout, then opens the registration screen, which forwards a
 * registered device to login.
 */
@SplashConfig(layoutId = R.layout.splash, nextActivity = RegisterationActivity.class, delayMillis = 1000)
public class SplashScreenActivity extends SplashActivity {
}
