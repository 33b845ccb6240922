/*
 * Holds one bank branch's details for a detail screen: name, code, state, city, address, two phone
 * numbers with their prefix fields, fax with its prefix, and hasAtm. Each is a String bound by
 * TextBind to a text view of the given Activity. Every field also names a gone view through
 * VisibilityBind. For name, code, state, city, address and fax that is a lin container; the phone,
 * prefix and hasAtm fields name their own text view.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.binding.VisibilityBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class BranchInfoHolder extends ActivityFormBinder {

    @TextBind(viewId = R.id.textBranchName)
    @VisibilityBind(goneId = R.id.linBranchName)
    private String branchName;

    @TextBind(viewId = R.id.textBranchCode)
    @VisibilityBind(goneId = R.id.linBranchCode)
    private String branchCode;

    /**
     * The Java field is state while its views are textOstan and linOstan; getState and setState
     * follow the field name.
     */
    @TextBind(viewId = R.id.textOstan)
    @VisibilityBind(goneId = R.id.linOstan)
    private String state;

    @TextBind(viewId = R.id.textCity)
    @VisibilityBind(goneId = R.id.linCity)
    private String city;

    @TextBind(viewId = R.id.textAddress)
    @VisibilityBind(goneId = R.id.linAddress)
    private String branchAddress;

    /**
     * Here goneId equals viewId, so the gone view is the phone number's own text view rather than
     * a container row. The same holds for telB, all three prefix fields and hasAtm.
     */
    @TextBind(viewId = R.id.textTelA)
    @VisibilityBind(goneId = R.id.textTelA)
    private String telA;
    @TextBind(viewId = R.id.textPreCodeA)
    @VisibilityBind(goneId = R.id.textPreCodeA)
    private String preTelA;

    @TextBind(viewId = R.id.textTelB)
    @VisibilityBind(goneId = R.id.textTelB)
    private String telB;
    @TextBind(viewId = R.id.textPreCodeB)
    @VisibilityBind(goneId = R.id.textPreCodeB)
    private String preTelB;

    /**
     * fax hides linFax, a container, while preFax below hides only its own textPreFax view, so the
     * two fax fields name different gone views.
     */
    @TextBind(viewId = R.id.textFax)
    @VisibilityBind(goneId = R.id.linFax)
    private String fax;
    @TextBind(viewId = R.id.textPreFax)
    @VisibilityBind(goneId = R.id.textPreFax)
    private String preFax;

    /**
     * hasAtm is a String rather than a boolean, so it takes whatever text the caller sets,
     * including null.
     */
    @TextBind(viewId = R.id.textHasAtm)
    @VisibilityBind(goneId = R.id.textHasAtm)
    private String hasAtm;

    public String getHasAtm() {
        return hasAtm;
    }

    public void setHasAtm(String hasAtm) {
        this.hasAtm = hasAtm;
    }

    /**
     * The Activity goes to ActivityFormBinder. Unlike the input forms, none of these TextBind
     * annotations set escape, so they use the annotation's default.
     */
    public BranchInfoHolder(Activity activity) {
        super(activity);
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTelA(String telA) {
        this.telA = telA;
    }

    public void setTelB(String telB) {
        this.telB = telB;
    }

    public String getBranchAddress() {
        return branchAddress;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getTelA() {
        return telA;
    }

    public String getTelB() {
        return telB;
    }

    public String getPreTelA() {
        return preTelA;
    }

    public void setPreTelA(String preTelA) {
        this.preTelA = preTelA;
    }

    public String getPreTelB() {
        return preTelB;
    }

    public void setPreTelB(String preTelB) {
        this.preTelB = preTelB;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getPreFax() {
        return preFax;
    }

    /**
     * Setters only store values; this class has no validation annotations, so nulls and empty
     * strings are accepted as given.
     */
    public void setPreFax(String preFax) {
        this.preFax = preFax;
    }
}
