/*
 * Binds one branch list row's two lines of text, branchName on line one and bankCode on line two.
 * Unlike the other holders, it works through a ViewFormBinder built on that row's View rather than
 * an Activity. It has no visibility or validation annotations.
 */
package net.melsafen.mobilebanking.form;

import android.view.View;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ViewFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class BranchItemHolder extends ViewFormBinder {

    @TextBind(viewId = R.id.items_grid_row_line_one)
    private String branchName;

    @TextBind(viewId = R.id.items_grid_row_line_two)
    private String bankCode;

    public String getBankCode() {
        return bankCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public BranchItemHolder(View view) {
        super(view);
    }

}
