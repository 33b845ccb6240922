/*
 * Base of the reply types here. Subclasses add their own fields, and each declares its own
 * serialVersionUID for Java serialization.
 */
package net.melsafen.mobilebanking.model.result;

import java.io.Serializable;

/**
 * A parsed reply: the request id it answers, its main text and the uid the bank gave the operation.
 */
public class GenericResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public long requestId;
	public String result;
	public String uid;
}
