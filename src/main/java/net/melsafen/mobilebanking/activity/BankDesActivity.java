/*
 * Looks the branch up in local storage and copies its fields into a BranchInfoHolder, which fills
 * the views. Pressing the confirm button starts MapViewActivity with the branch. The map button is
 * hidden for a branch without a position, so onConfirm runs only for branches that have one.
 */
package net.melsafen.mobilebanking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.melsafen.annotations.ButtonActivity;
import net.melsafen.annotations.ButtonConfig;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.BranchInfoHolder;
import net.melsafen.mobilebanking.model.result.BankBranch;
import net.melsafen.mobilebanking.service.LocalDataService;
import net.melsafen.ui.AppPreferences;

/**
 * One branch, by the "recordID" extra of the branch lists, with the way to its map. Like the
 * lists, it needs no login.
 */
@ButtonConfig(layoutId = R.layout.bank_des_activity, imageViewId = R.id.forme_title_icon, hiddenViewId = -1,
cancelButtonId = -1, confirmButtonId = R.id.btnShowMap, headerImageRes = R.drawable.title_branches,
windowFeature = R.layout.forme_title, fullscreen = false)
public class BankDesActivity extends ButtonActivity {

    /**
     * setupContent stores the branch here so onConfirm can pass the same object to the map.
     */
    private BankBranch branch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The font style is applied to the theme before super.onCreate, so the views created from
        // then on use it.
        getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupContent(Bundle savedState) {
        // A missing recordID becomes -1. The result is used without a null check, so the extra
        // must name a stored branch.
        branch = LocalDataService.getInstance().findBranch(getIntent().getLongExtra("recordID", -1));

        BranchInfoHolder holder = new BranchInfoHolder(this);
        holder.setBranchName(branch.getBranchName());
        holder.setBranchCode(branch.getBranchCode());
        holder.setState(branch.getState());
        holder.setCity(branch.getCity());
        holder.setBranchAddress(branch.getAddress());
        // The area code shows beside each number there is.
        holder.setTelA(branch.getTelA());
        holder.setPreTelA(branch.getTelA() == null ? null : branch.getTelCode());
        holder.setTelB(branch.getTelB());
        holder.setPreTelB(branch.getTelB() == null ? null : branch.getTelCode());
        holder.setFax(branch.getFax());
        // Unlike the phone numbers, the fax prefix is set even when there is no fax.
        holder.setPreFax(branch.getTelCode());
        // With no ATM flag, the ATM text is left unset.
        if (branch.getAtm() != null) {
            holder.setHasAtm(getString(branch.getAtm() ? R.string.branch_has_atm : R.string.branch_no_atm));
        }
        holder.populateToView();

        // The map needs the branch's position.
        if (branch.getGis() == null) {
            findViewById(R.id.btnShowMap).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onConfirm() {
        Intent intent = new Intent(this, MapViewActivity.class);
        // The branch travels as an intent extra, so BankBranch must be Serializable or Parcelable.
        intent.putExtra("PARAM_BANK_BRANCH", branch);
        startActivity(intent);
    }
}
