/*
 * Holds the six values of a payment confirmation screen: amount, bill id, bill type, source
 * account, pay code and the pin2 entry. Each is bound with escape false to a payment_verify view
 * or to edit_pin2 on the given Activity. It declares the same fields, view ids and amount format
 * as PaymentVerifyHolder, and none of its fields has a validation rule.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.NumberBind;
import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class PaymentConfirmHolder extends ActivityFormBinder {


    /**
     * amount is a Long shown with the ###,### grouping pattern, so 250000 would read 250,000; null
     * means no amount was set.
     */
    @NumberBind(viewId = R.id.payment_verify_amount, escape = false, format = "###,###")
    private Long amount;

    @TextBind(viewId = R.id.payment_verify_bill_code, escape = false)
    private String billId;

    @TextBind(viewId = R.id.payment_verify_bill_type, escape = false)
    private String billType;

    @TextBind(viewId = R.id.payment_verify_from_account_number, escape = false)
    private String from;

    @TextBind(viewId = R.id.payment_verify_pay_code, escape = false)
    private String payCode;

    @TextBind(viewId = R.id.edit_pin2, escape = false)
    private String pin2;

    public PaymentConfirmHolder(Activity activity) {
        super(activity);
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPin2() {
        return pin2;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }
}
