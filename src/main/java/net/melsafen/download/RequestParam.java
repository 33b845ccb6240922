/*
 * Adds only a type to JsonPayload and passes both strings straight through.
 */
package net.melsafen.download;

/**
 * The "param" entry of an HttpRequest: a JsonPayload.
 */
public class RequestParam extends JsonPayload {

	public RequestParam(String prefix, String body) {
		super(prefix, body);
	}
}
