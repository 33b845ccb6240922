/*
 * Holds the body of a POST and the optional text written before it; both are set once by the
 * constructor and only read through the getters.
 */
package net.melsafen.download;

/**
 * The JSON body of a POST that HttpDownloader sends: the prefix (may be null) is written before
 * the body.
 */
public class JsonPayload {

	private String prefix;
	private String body;

	public JsonPayload(String prefix, String body) {
		this.prefix = prefix;
		this.body = body;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getBody() {
		return body;
	}
}
