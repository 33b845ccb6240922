/*
 * Stores an account number and two optional dates in arg1 to arg3 under OP_QUERY_FLOW_LIST, with
 * the dates kept as millisecond text.
 */
package net.melsafen.mobilebanking.model.request;

import java.util.Date;

import net.melsafen.mobilebanking.model.Request;

/**
 * Statement of an account between two dates (either may be null).
 */
public class ReqBalance extends Request {

	private static final long serialVersionUID = 1L;

	public ReqBalance(String accountNumber, Date startDate, Date endDate) {
		setOperation("OP_QUERY_FLOW_LIST");
		setArg1(accountNumber);
		// A null date leaves its slot null, and getStartDate or getEndDate then returns null.
		setArg2(text(startDate));
		setArg3(text(endDate));
	}

	public ReqBalance(Request request) {
		// Wraps a row loaded from TBL_REQUEST so its slots can be read through the typed getters.
		super(request);
	}

	public String getAccountNumber() {
		return getArg1();
	}

	public Date getStartDate() {
		return date(getArg2());
	}

	public Date getEndDate() {
		return date(getArg3());
	}
}
