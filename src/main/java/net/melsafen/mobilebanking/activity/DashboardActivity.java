package net.melsafen.mobilebanking.activity;

import net.melsafen.annotations.ExitAction;
import net.melsafen.annotations.GridMenuConfig;
import net.melsafen.annotations.MenuItem;
import net.melsafen.annotations.MenuItemsConfig;
import net.melsafen.mobilebanking.activity.base.StandardGridMenuActivity;
import net.melsafen.mobilebanking.activity.extended.BranchBankActivity;
import net.melsafen.mobilebanking.activity.extended.GotoActivateAccountActivity;
import net.melsafen.mobilebanking.activity.extended.GotoBalanceActivity;
import net.melsafen.mobilebanking.activity.extended.GotoMyAccountsActivity;
import net.melsafen.mobilebanking.activity.extended.GotoPaymentActivity;
import net.melsafen.mobilebanking.activity.extended.GotoQestActivity;
import net.melsafen.mobilebanking.askariyeh.R;

/**
 * Main menu over the internet (state 114). Each icon drawable is also its entry's identity, so
 * every entry has its own.
 */
@GridMenuConfig(
        windowFeature = R.layout.forme_title,
        layoutId = R.layout.dashboard,
        headerImageId = R.id.forme_title_icon,
        gridViewId = R.id.dashboard_grid,
        itemLayoutRes = R.layout.dashboard_item,
        iconViewId = R.id.dashboard_item_icon,
        titleViewId = R.id.dashboard_item_title)
@MenuItemsConfig(items = {
        @MenuItem(itemId = R.drawable.dash_my_accounts, titleId = R.string.dash_my_accounts, targetActivity = GotoMyAccountsActivity.class),
        @MenuItem(itemId = R.drawable.dash_remain, titleId = R.string.dash_remain, targetActivity = RemainBalanceMenuActivity.class),
        @MenuItem(itemId = R.drawable.dash_statement, titleId = R.string.dash_statement, targetActivity = GotoBalanceActivity.class),
        @MenuItem(itemId = R.drawable.dash_transfer, titleId = R.string.dash_transfer, targetActivity = TransferMenuActivity.class),
        @MenuItem(itemId = R.drawable.dash_payment, titleId = R.string.dash_payment, targetActivity = GotoPaymentActivity.class),
        @MenuItem(itemId = R.drawable.dash_payment_card, titleId = R.string.dash_payment_card, conditionResId = R.bool.has_shetabi_operations, targetActivity = PaymentShetaabiActivity1.class),
        @MenuItem(itemId = R.drawable.dash_qest, titleId = R.string.dash_qest, targetActivity = GotoQestActivity.class),
        @MenuItem(itemId = R.drawable.dash_activate_account, titleId = R.string.dash_activate_account, targetActivity = GotoActivateAccountActivity.class),
        @MenuItem(itemId = R.drawable.dash_cards, titleId = R.string.dash_cards, targetActivity = MediaListActivity.class),
        @MenuItem(itemId = R.drawable.dash_mutual_accounts, titleId = R.string.dash_mutual_accounts, targetActivity = MutualAccountsActivity.class),
        @MenuItem(itemId = R.drawable.dash_passwords, titleId = R.string.dash_passwords, targetActivity = PasswordMenuActivity.class),
        @MenuItem(itemId = R.drawable.dash_log, titleId = R.string.dash_log, targetActivity = LogActivity.class),
        @MenuItem(itemId = R.drawable.dash_branches, titleId = R.string.dash_branches, conditionResId = R.bool.has_branches, targetActivity = BranchBankActivity.class),
        @MenuItem(itemId = R.drawable.dash_settings, titleId = R.string.dash_settings, targetActivity = SettingsActivity.class),
        @MenuItem(itemId = R.drawable.dash_config, titleId = R.string.dash_config, targetActivity = ConfigActivity.class),
        @MenuItem(itemId = R.drawable.dash_unregister, titleId = R.string.dash_unregister, targetActivity = UnRegisterActivity.class),
        @MenuItem(itemId = R.drawable.dash_exit, titleId = R.string.dash_exit, targetActivity = ExitAction.class)})
public class DashboardActivity extends StandardGridMenuActivity {
}
