/*
 * ORMLite row for a reply. It keeps the payload as raw bytes, the rid string that matches it to a
 * request, and a status string. Readers such as MediaListActivity check for status "RECEIVED"
 * before parsing the data. A Request points to one of these rows through its own RES_ID foreign
 * column.
 */
package net.melsafen.mobilebanking.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.melsafen.database.entity.Entity;

/**
 * A reply kept in TBL_RESPONSE: the request id it answers, its status and the decrypted data.
 */
@DatabaseTable(tableName = "TBL_RESPONSE")
public class Response implements Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by the database on insert; a Request can refer to this row only after it has been
	 * saved.
	 */
	@DatabaseField(columnName = "RES_ID", generatedId = true)
	private Long id;
	/**
	 * Kept as a BYTE_ARRAY column, so the bytes are stored as they are and not converted to text.
	 */
	@DatabaseField(columnName = "RES_DATA", dataType = DataType.BYTE_ARRAY)
	private byte[] data;
	@DatabaseField(columnName = "RES_RID")
	private String rid;
	@DatabaseField(columnName = "RES_STATUS")
	private String status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
