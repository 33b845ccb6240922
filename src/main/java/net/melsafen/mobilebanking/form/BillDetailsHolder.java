/*
 * Holds the values of one transaction or bill result screen as annotated fields of an
 * ActivityFormBinder built from the hosting Activity. Each field pairs a display annotation
 * (TextBind, NumberBind or DateBind), which names the view that shows it, with a VisibilityBind
 * naming a second view through goneId. Callers fill only the setters that apply to the result at
 * hand. Every field is a reference type and starts as null until set; the binding itself belongs
 * to the inherited binder, driven by these annotations.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import java.util.Date;

import net.melsafen.binding.DateBind;
import net.melsafen.binding.NumberBind;
import net.melsafen.binding.TextBind;
import net.melsafen.binding.VisibilityBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class BillDetailsHolder extends ActivityFormBinder {

    /**
     * Uses a date-time pattern of year/month/day, abbreviated weekday (E), then 24-hour hours and
     * minutes. installmentDate below keeps only the year/month/day part.
     */
    @DateBind(viewId = R.id.text_date, format = "yyyy/MM/dd E HH:mm")
    @VisibilityBind(goneId = R.id.hideDate)
    private Date date;

    /**
     * The text view id is spelled text_acountNumber while the gone id is hideAccountNumber. Both
     * must match the layout's R.id names exactly.
     */
    @TextBind(viewId = R.id.text_acountNumber)
    @VisibilityBind(goneId = R.id.hideAccountNumber)
    private String accountNumber;

    @TextBind(viewId = R.id.text_accountType)
    @VisibilityBind(goneId = R.id.hideAccountType)
    private String accountType;


    /**
     * Separate from toCardNumber and fromCardNumber below: each of the three card fields binds its
     * own text view and its own gone view.
     */
    @TextBind(viewId = R.id.text_cardNumber)
    @VisibilityBind(goneId = R.id.hideCardNumber)
    private String cardNumber;

    @TextBind(viewId = R.id.text_pay_id)
    @VisibilityBind(goneId = R.id.hidePayId)
    private String payId;

    /**
     * NumberBind formats with ###,###, a DecimalFormat-style grouping pattern; read that way,
     * 1234567 becomes 1,234,567 with no fraction digits. The same pattern is repeated on every
     * Long field in this class.
     */
    @NumberBind(viewId = R.id.text_Amount, escape = false, format = "###,###")
    @VisibilityBind(goneId = R.id.hideAmount)
    private Long amount;

    @TextBind(viewId = R.id.text_toCardNumber)
    @VisibilityBind(goneId = R.id.hideToCardNumber)
    private String toCardNumber;

    @TextBind(viewId = R.id.text_fromCardNumber)
    @VisibilityBind(goneId = R.id.hideFromCardNumber)
    private String fromCardNumber;

    @TextBind(viewId = R.id.text_toAccountNumber)
    @VisibilityBind(goneId = R.id.hideToAccountNumber)
    private String toAccountNumber;

    @TextBind(viewId = R.id.text_billId)
    @VisibilityBind(goneId = R.id.hideBillId)
    private String billId;

    @TextBind(viewId = R.id.text_billType)
    @VisibilityBind(goneId = R.id.hideBillType)
    private String billType;

    @TextBind(viewId = R.id.text_owner)
    @VisibilityBind(goneId = R.id.hideOwner)
    private String owner;

    /**
     * The qest amounts and remained bind view ids with no underscore after text (textQestAmount
     * and so on). The paid, payable and remained gone ids drop the Amount suffix: hidePaid,
     * hidePayable, hideRemained.
     */
    @NumberBind(viewId = R.id.textQestAmount, escape = false, format = "###,###")
    @VisibilityBind(goneId = R.id.hideQestAmount)
    private Long qestAmount;

    @NumberBind(viewId = R.id.textPaidAmount, escape = false, format = "###,###")
    @VisibilityBind(goneId = R.id.hidePaid)
    private Long qestPaidAmount;

    @NumberBind(viewId = R.id.textFineAmount, escape = false, format = "###,###")
    @VisibilityBind(goneId = R.id.hideFineAmount)
    private Long qestFineAmount;

    @NumberBind(viewId = R.id.textPayableAmount, escape = false, format = "###,###")
    @VisibilityBind(goneId = R.id.hidePayable)
    private Long qestPayableAmount;

    @NumberBind(viewId = R.id.textRemainedAmount, escape = false, format = "###,###")
    @VisibilityBind(goneId = R.id.hideRemained)
    private Long remained;

    @TextBind(viewId = R.id.text_request_status)
    @VisibilityBind(goneId = R.id.hideStatus)
    private String status;

    /**
     * Its gone view id is hideTranferReult, spelled as in the layout resources, not after the
     * field name.
     */
    @TextBind(viewId = R.id.text_track_transfer_code)
    @VisibilityBind(goneId = R.id.hideTranferReult)
    private String trackTransferCode;

    /**
     * Installment dates show only year/month/day, with no weekday or time.
     */
    @DateBind(viewId = R.id.text_date_installment, format = "yyyy/MM/dd")
    @VisibilityBind(goneId = R.id.hideDateInstallment)
    private Date installmentDate;

    /**
     * Distinct from both accountNumber and toAccountNumber, with its own text_from_account and
     * hideFromAccount views.
     */
    @TextBind(viewId = R.id.text_from_account)
    @VisibilityBind(goneId = R.id.hideFromAccount)
    private String fromAccountNumber;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getFromAccountNumber() {
        return fromAccountNumber;
    }

    public void setFromAccountNumber(String fromAccountNumber) {
        this.fromAccountNumber = fromAccountNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTrackTransferCode() {
        return trackTransferCode;
    }

    public void setTrackTransferCode(String trackTransferCode) {
        this.trackTransferCode = trackTransferCode;
    }

    /**
     * The only constructor, so every instance is tied to one Activity, which goes straight to
     * ActivityFormBinder.
     */
    public BillDetailsHolder(Activity activity) {
        super(activity);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * A boxed Long, so null stands for an amount never set, distinct from zero.
     */
    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getToAccountNumber() {
        return toAccountNumber;
    }

    public void setToAccountNumber(String toAccountNumber) {
        this.toAccountNumber = toAccountNumber;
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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Long getQestAmount() {
        return qestAmount;
    }

    public void setQestAmount(Long qestAmount) {
        this.qestAmount = qestAmount;
    }

    public Long getQestFineAmount() {
        return qestFineAmount;
    }

    public void setQestFineAmount(Long qestFineAmount) {
        this.qestFineAmount = qestFineAmount;
    }

    public Long getQestPayableAmount() {
        return qestPayableAmount;
    }

    public void setQestPayableAmount(Long qestPayableAmount) {
        this.qestPayableAmount = qestPayableAmount;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public Date getInstallmentDate() {
        return installmentDate;
    }

    public void setInstallmentDate(Date installmentDate) {
        this.installmentDate = installmentDate;
    }

    /**
     * remained is the one amount here without the qest prefix, though it shares the ###,###
     * format.
     */
    public Long getRemained() {
        return remained;
    }

    public void setRemained(Long remained) {
        this.remained = remained;
    }

    public String getToCardNumber() {
        return toCardNumber;
    }

    public void setToCardNumber(String toCardNumber) {
        this.toCardNumber = toCardNumber;
    }

    public Long getQestPaidAmount() {
        return qestPaidAmount;
    }

    public void setQestPaidAmount(Long qestPaidAmount) {
        this.qestPaidAmount = qestPaidAmount;
    }

    public String getFromCardNumber() {
        return fromCardNumber;
    }

    /**
     * Like every setter here, this only stores the value; nothing in this class touches the bound
     * view.
     */
    public void setFromCardNumber(String fromCardNumber) {
        this.fromCardNumber = fromCardNumber;
    }
}
