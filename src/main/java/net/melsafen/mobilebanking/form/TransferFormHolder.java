/*
 * Gathers the inputs of a transfer form: source account number, pay id, account owner, destination
 * shaba number and amount. Each is bound with escape false to an edit view of the given Activity.
 * All five fields carry StringLength with required set, and each names its own message resource
 * for that rule.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.NumberBind;
import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.validation.StringLength;

public class TransferFormHolder extends ActivityFormBinder {

    @TextBind(viewId = R.id.textSrcNum, escape = false)
    @StringLength(required = true, messageId = R.string.source_account)
    private String srcNumber;

    @TextBind(viewId = R.id.textPayId, escape = false)
    @StringLength(required = true, messageId = R.string.payID)
    private String payId;

    /**
     * The field and its getter and setter are all spelled accounOwner, so renaming one means
     * renaming all three.
     */
    @TextBind(viewId = R.id.textAccountOwner, escape = false)
    @StringLength(required = true, messageId = R.string.account_owner)
    private String accounOwner;

    @TextBind(viewId = R.id.textShabaNumb, escape = false)
    @StringLength(required = true, messageId = R.string.dest_shaba_num)
    private String shabaNumber;

    /**
     * amount is a Long read and shown through the ###,### grouping pattern, yet its required rule
     * is the same StringLength used on the String fields.
     */
    @NumberBind(viewId = R.id.amount_enter, escape = false, format = "###,###")
    @StringLength(required = true, messageId = R.string.amount)
    private Long amount;


    public String getSrcNumber() {
        return srcNumber;
    }

    public void setSrcNumber(String srcNumber) {
        this.srcNumber = srcNumber;
    }

    public String getAccounOwner() {
        return accounOwner;
    }

    public void setAccounOwner(String accounOwner) {
        this.accounOwner = accounOwner;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public TransferFormHolder(Activity activity) {
        super(activity);
    }

    public String getShabaNumber() {
        return shabaNumber;
    }

    public void setShabaNumber(String shabaNumber) {
        this.shabaNumber = shabaNumber;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }
}
