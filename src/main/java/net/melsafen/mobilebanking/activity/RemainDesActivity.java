/*
 * Displays one account's balance from the intent extras "ACCOUNT" and "REMAIN". It shows the
 * account type, number and balance, with all digits converted to Persian digits and the balance
 * grouped with commas. The available balance row appears only when that value is not negative.
 */
package net.melsafen.mobilebanking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.melsafen.annotations.ButtonConfig;
import net.melsafen.mobilebanking.activity.base.StandardDisplayActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.AccountAndType;
import net.melsafen.mobilebanking.model.result.RemainResult;
import net.melsafen.mobilebanking.util.NumberUtils;

@ButtonConfig(layoutId = R.layout.remain, imageViewId = R.id.forme_title_icon, hiddenViewId = -1,
cancelButtonId = R.id.btn_return, confirmButtonId = -1, headerImageRes = R.drawable.remain_title,
windowFeature = R.layout.forme_title, fullscreen = false)
public class RemainDesActivity extends StandardDisplayActivity {

    /**
     * Left empty because confirmButtonId is -1, so this screen has no confirm button and offers
     * only the return button.
     */
    @Override
    protected void onConfirm() {
    }

    @Override
    protected void setupContent(Bundle savedState) {
        // The intent must carry extras with both keys. getExtras() returns null when the intent
        // has no extras, and the casts expect these exact types.
        AccountAndType accountAndType = (AccountAndType) getIntent().getExtras().getSerializable("ACCOUNT");
        RemainResult remain = (RemainResult) getIntent().getExtras().getSerializable("REMAIN");
        ( (TextView)findViewById(R.id.account_name) ).setText(NumberUtils.toPersianDigits(accountAndType.accountType));
        ( (TextView)findViewById(R.id.account_number) ).setText(NumberUtils.toPersianDigits(accountAndType.accountNumber));
        ( (TextView)findViewById(R.id.account_remain))
                .setText(NumberUtils.toPersianDigits(NumberUtils.formatWithCommas(String.valueOf(remain.getRemain()))));
        TextView availRemain = (TextView) findViewById(R.id.availAcountRemain);
        // A negative available balance hides both its label and its row. For example, -1 hides
        // them, while 0 is still formatted and shown.
        if (remain.getAvailableRemain() < 0) {
            findViewById(R.id.textAvailRemain).setVisibility(View.GONE);
            findViewById(R.id.linAvailRemain).setVisibility(View.GONE);
        } else {
            availRemain.setText(NumberUtils.toPersianDigits(NumberUtils.formatWithCommas(String.valueOf(remain.getAvailableRemain()))));
        }
    }

}
