package net.melsafen.mobilebanking.activity;

/**
 * Main menu over SMS (every state but 114). SmsService sends every operation of the internet
 * menu, so this menu inherits its configuration.
 */
public class DashboardSmsActivity extends DashboardActivity {
}
