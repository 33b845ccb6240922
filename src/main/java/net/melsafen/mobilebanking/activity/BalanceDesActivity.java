/*
 * Read-only screen for one statement entry passed in the STATEMENT extra. It shows the date, type,
 * amount, balance and description, each with Persian digits. Its ButtonConfig gives it only a
 * return button, so onConfirm has nothing to do.
 */
package net.melsafen.mobilebanking.activity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Date;

import net.melsafen.annotations.ButtonConfig;
import net.melsafen.mobilebanking.activity.base.StandardDisplayActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.Statement;
import net.melsafen.calendar.DateFormatter;
import net.melsafen.mobilebanking.util.NumberUtils;

@ButtonConfig(layoutId = R.layout.balance_des, imageViewId = R.id.forme_title_icon, hiddenViewId = -1,
cancelButtonId = R.id.btn_return, confirmButtonId = -1, headerImageRes = R.drawable.balance_title,
windowFeature = R.layout.forme_title, fullscreen = false)
public class BalanceDesActivity extends StandardDisplayActivity {

    @Override
    protected void onConfirm() {
    }

    @Override
    protected void setupContent(Bundle savedState) {
        // The STATEMENT extra is required. transactionDate holds epoch milliseconds as text.
        Statement statement = (Statement) getExtra("STATEMENT");
        // The date is formatted in the Persian calendar with pattern yyyy/MM/dd, so month and day
        // are padded to two digits. Long.valueOf throws if transactionDate is not a number.
        String date = new DateFormatter("yyyy/MM/dd").format(new Date(Long.valueOf(statement.transactionDate)));
        ((TextView) findViewById(R.id.balance_des_date)).setText(NumberUtils.toPersianDigits(date));
        ((TextView) findViewById(R.id.balance_des_type)).setText(NumberUtils.toPersianDigits(statement.transactionType));
        ((TextView) findViewById(R.id.balance_des_amount)).setText(NumberUtils.toPersianDigits(
                NumberUtils.formatWithCommas(statement.amount) + " " + getString(R.string.rial)));
        ((TextView) findViewById(R.id.balance_des_balance)).setText(NumberUtils.toPersianDigits(
                NumberUtils.formatWithCommas(statement.balance) + " " + getString(R.string.rial)));
        ((TextView) findViewById(R.id.balance_des_description)).setText(NumberUtils.toPersianDigits(statement.description));
    }

}
