/*
 * The pattern is checked first, so lowercase letters, spaces or another country fail before any
 * check digit is computed. A null iban throws NullPointerException.
 */
package net.melsafen.mobilebanking.util;

import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit;

/**
 * Checks an Iranian IBAN (Sheba number): "IR" and 24 digits whose check digits are right.
 */
public class IbanValidator {

	public static boolean isValid(String iban) {
		return iban.matches("IR[0-9]{24}") && IBANCheckDigit.IBAN_CHECK_DIGIT.isValid(iban);
	}
}
