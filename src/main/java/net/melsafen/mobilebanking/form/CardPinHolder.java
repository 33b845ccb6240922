/*
 * Holds a card number and its pin2 as text bound with escape false to the card_number and
 * edit_pin2 views of the given Activity. Neither field has a StringLength rule, so this class does
 * not reject empty or null values.
 */
package net.melsafen.mobilebanking.form;

import android.app.Activity;

import net.melsafen.binding.TextBind;
import net.melsafen.form.ActivityFormBinder;
import net.melsafen.mobilebanking.askariyeh.R;

public class CardPinHolder extends ActivityFormBinder {

    @TextBind(viewId = R.id.edit_pin2, escape = false)
    private String pin2;

    @TextBind(viewId = R.id.card_number, escape = false)
    private String card;

    public CardPinHolder(Activity activity) {
        super(activity);
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getPin2() {
        return pin2;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }
}
