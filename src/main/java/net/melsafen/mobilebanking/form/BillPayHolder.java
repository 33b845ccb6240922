/*
 * Captures the two required inputs of a bill payment form, bill number and pay id, bound by
 * TextBind with escape false to their edit views on the given Activity. Each field carries
 * StringLength with required set, and its messageId (R.string.bill or R.string.pay) names the
 * message tied to that rule.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class BillPayHolder extends ActivityFormBinder {

    @TextBind( viewId = R.id.bill_enter, escape = false)
    @StringLength(required = true, messageId = R.string.bill)
    private String billNumber;

    @TextBind( viewId = R.id.pay_enter, escape = false)
    @StringLength(required = true, messageId = R.string.pay)
    private String payId;

    public BillPayHolder(Activity activity) {
        super(activity);
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

}
