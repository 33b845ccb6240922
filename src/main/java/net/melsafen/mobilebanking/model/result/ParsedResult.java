/*
 * Adds errorCode, which stays 0 until a parser sets it.
 */
package net.melsafen.mobilebanking.model.result;

/**
 * Reply to a login: result is the session ticket; errorCode is 0, or 1 when a second password
 * must be made first, or 2.
 */
public class ParsedResult extends GenericResult {

	private static final long serialVersionUID = 1L;

	public int errorCode;
}
