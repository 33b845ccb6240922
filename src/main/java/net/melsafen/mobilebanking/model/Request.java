/*
 * ORMLite row for one request and its progress. It holds an operation name, status, key, uid,
 * fifteen string argument columns, an optional link to a following request, and the response once
 * one is attached. The typed request kinds convert their values to and from the string slots with
 * the text, number and date helpers, and all of these keep null as null. Both foreign fields
 * auto-refresh, so loading a request also loads the linked response and next request rows.
 */
package net.melsafen.mobilebanking.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import net.melsafen.database.entity.Entity;

/**
 * A request kept in TBL_REQUEST. The request kinds in model.request put their values into the
 * arg slots; a stored request is read back through them with their (Request) constructor.
 */
@DatabaseTable(tableName = "TBL_REQUEST")
public class Request implements Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by the database on insert, so it stays null until the row is saved.
	 */
	@DatabaseField(columnName = "REQ_ID", generatedId = true)
	private Long id;
	@DatabaseField(columnName = "REQ_RID")
	private String rid;
	@DatabaseField(columnName = "REQ_DATE")
	private long date;
	@DatabaseField(columnName = "REQ_OPERATION")
	private String operation;
	/**
	 * Compared with "FAILED" and "CANCELLED" in finished, so these exact spellings matter.
	 */
	@DatabaseField(columnName = "REQ_STATUS")
	private String status;
	@DatabaseField(columnName = "REQ_KEY")
	private String key;
	@DatabaseField(columnName = "REQ_UID")
	private String uid;
	@DatabaseField(columnName = "REQ_ARG1")
	private String arg1;
	@DatabaseField(columnName = "REQ_ARG2")
	private String arg2;
	@DatabaseField(columnName = "REQ_ARG3")
	private String arg3;
	@DatabaseField(columnName = "REQ_ARG4")
	private String arg4;
	@DatabaseField(columnName = "REQ_ARG5")
	private String arg5;
	@DatabaseField(columnName = "REQ_ARG6")
	private String arg6;
	@DatabaseField(columnName = "REQ_ARG7")
	private String arg7;
	@DatabaseField(columnName = "REQ_ARG8")
	private String arg8;
	@DatabaseField(columnName = "REQ_ARG9")
	private String arg9;
	@DatabaseField(columnName = "REQ_ARG10")
	private String arg10;
	@DatabaseField(columnName = "REQ_ARG11")
	private String arg11;
	@DatabaseField(columnName = "REQ_ARG12")
	private String arg12;
	@DatabaseField(columnName = "REQ_ARG13")
	private String arg13;
	@DatabaseField(columnName = "REQ_ARG14")
	private String arg14;
	@DatabaseField(columnName = "REQ_ARG15")
	private String arg15;
	/**
	 * Stored as the id of another TBL_REQUEST row, and refreshed from it when this row is loaded.
	 */
	@DatabaseField(columnName = "REQ_NEXT_ID", foreign = true, foreignAutoRefresh = true)
	private Request nextRequest;
	/**
	 * This column holds the id of a TBL_RESPONSE row. It is a foreign key here, even though
	 * Response uses the same column name for its own primary key.
	 */
	@DatabaseField(columnName = "RES_ID", foreign = true, foreignAutoRefresh = true)
	private Response response;

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the table.
	 */
	public Request() {
	}

	/**
	 * Copies every column, including the id, so the copy stands for the same stored row.
	 * nextRequest and response are shared references, not new objects.
	 */
	public Request(Request r) {
		id = r.id;
		rid = r.rid;
		date = r.date;
		operation = r.operation;
		status = r.status;
		key = r.key;
		uid = r.uid;
		arg1 = r.arg1;
		arg2 = r.arg2;
		arg3 = r.arg3;
		arg4 = r.arg4;
		arg5 = r.arg5;
		arg6 = r.arg6;
		arg7 = r.arg7;
		arg8 = r.arg8;
		arg9 = r.arg9;
		arg10 = r.arg10;
		arg11 = r.arg11;
		arg12 = r.arg12;
		arg13 = r.arg13;
		arg14 = r.arg14;
		arg15 = r.arg15;
		nextRequest = r.nextRequest;
		response = r.response;
	}

	/**
	 * True once the request is answered, failed or cancelled.
	 */
	public boolean finished() {
		// Any attached response counts as finished, whatever its status. Without one, only status
		// "FAILED" or "CANCELLED" does, so a null response with status "SENT" gives false.
		return response != null || "FAILED".equals(status) || "CANCELLED".equals(status);
	}

	protected static String text(Object value) {
		// Any non-null value becomes its String.valueOf form; for example, 42L is stored as "42".
		return value == null ? null : String.valueOf(value);
	}

	protected static String text(Date date) {
		// The overload is chosen by static type. A Date held in an Object variable would go to
		// text(Object) and be stored as Date.toString(), which date() cannot parse back.
		return date == null ? null : String.valueOf(date.getTime());
	}

	protected static Long number(String text) {
		// Throws NumberFormatException if the slot holds text that is not a whole number.
		return text == null ? null : Long.valueOf(text);
	}

	protected static Date date(String text) {
		// Reverses text(Date), so "1500" becomes the Date 1500 ms after the epoch. Text that is
		// not a number throws from parseLong.
		return text == null ? null : new Date(Long.parseLong(text));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public String getArg2() {
		return arg2;
	}

	public void setArg2(String arg2) {
		this.arg2 = arg2;
	}

	public String getArg3() {
		return arg3;
	}

	public void setArg3(String arg3) {
		this.arg3 = arg3;
	}

	public String getArg4() {
		return arg4;
	}

	public void setArg4(String arg4) {
		this.arg4 = arg4;
	}

	public String getArg5() {
		return arg5;
	}

	public void setArg5(String arg5) {
		this.arg5 = arg5;
	}

	public String getArg6() {
		return arg6;
	}

	public void setArg6(String arg6) {
		this.arg6 = arg6;
	}

	public String getArg7() {
		return arg7;
	}

	public void setArg7(String arg7) {
		this.arg7 = arg7;
	}

	public String getArg8() {
		return arg8;
	}

	public void setArg8(String arg8) {
		this.arg8 = arg8;
	}

	public String getArg9() {
		return arg9;
	}

	public void setArg9(String arg9) {
		this.arg9 = arg9;
	}

	public String getArg10() {
		return arg10;
	}

	public void setArg10(String arg10) {
		this.arg10 = arg10;
	}

	public String getArg11() {
		return arg11;
	}

	public void setArg11(String arg11) {
		this.arg11 = arg11;
	}

	public String getArg12() {
		return arg12;
	}

	public void setArg12(String arg12) {
		this.arg12 = arg12;
	}

	public String getArg13() {
		return arg13;
	}

	public void setArg13(String arg13) {
		this.arg13 = arg13;
	}

	public String getArg14() {
		return arg14;
	}

	public void setArg14(String arg14) {
		this.arg14 = arg14;
	}

	public String getArg15() {
		return arg15;
	}

	public void setArg15(String arg15) {
		this.arg15 = arg15;
	}

	public Request getNextRequest() {
		return nextRequest;
	}

	public void setNextRequest(Request nextRequest) {
		this.nextRequest = nextRequest;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
}
