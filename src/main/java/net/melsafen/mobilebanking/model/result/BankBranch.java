/*
 * Maps one bank branch to an ORMLite row through plain getters and setters. Unlike the reply rows
 * it does not extend GenericResult. Its id is supplied by the caller rather than generated, so an
 * import must give every branch its own id.
 */
package net.melsafen.mobilebanking.model.result;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.melsafen.database.entity.Entity;

/**
 * A bank branch imported from res/raw/branches into TBL_BANKBRANCH. Gis is "longitude,latitude";
 * doller and atm are null when the file does not tell.
 */
@DatabaseTable(tableName = "TBL_BANKBRANCH")
public class BankBranch implements Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared with id rather than generatedId, so ORMLite never fills it. The caller must set it
	 * before creating the row, and a repeated value names an existing row.
	 */
	@DatabaseField(columnName = "BNK_ID", id = true)
	private Long id;
	/**
	 * A primitive int, so a missing bank code reads as 0, while doller and atm can stay null.
	 */
	@DatabaseField(columnName = "BNK_BANKCODE")
	private int bankCode;
	@DatabaseField(columnName = "BNK_BANKNAME")
	private String bankName;
	@DatabaseField(columnName = "BNK_BRANCHCODE")
	private String branchCode;
	@DatabaseField(columnName = "BNK_BRANCHNAME")
	private String branchName;
	@DatabaseField(columnName = "BNK_STATE")
	private String state;
	@DatabaseField(columnName = "BNK_CITY")
	private String city;
	@DatabaseField(columnName = "BNK_ADDRESS")
	private String address;
	@DatabaseField(columnName = "BNK_TELCODE")
	private String telCode;
	@DatabaseField(columnName = "BNK_TELA")
	private String telA;
	@DatabaseField(columnName = "BNK_TELB")
	private String telB;
	/**
	 * This is a boxed Boolean so that null can mean unknown. Unboxing a null into a boolean throws
	 * NullPointerException.
	 */
	@DatabaseField(columnName = "BNK_DOLLER")
	private Boolean doller;
	@DatabaseField(columnName = "BNK_ATM")
	private Boolean atm;
	/**
	 * Both coordinates are stored as one text, so reading a position means splitting on the comma.
	 * For example "51.4,35.7" gives longitude 51.4 and latitude 35.7.
	 */
	@DatabaseField(columnName = "BNK_GIS")
	private String gis;
	@DatabaseField(columnName = "BNK_FAX")
	private String fax;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getBankCode() {
		return bankCode;
	}

	public void setBankCode(int bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelCode() {
		return telCode;
	}

	public void setTelCode(String telCode) {
		this.telCode = telCode;
	}

	public String getTelA() {
		return telA;
	}

	public void setTelA(String telA) {
		this.telA = telA;
	}

	public String getTelB() {
		return telB;
	}

	public void setTelB(String telB) {
		this.telB = telB;
	}

	/**
	 * Returns the boxed value, so callers must test for null before using it as a boolean.
	 */
	public Boolean getDoller() {
		return doller;
	}

	public void setDoller(Boolean doller) {
		this.doller = doller;
	}

	/**
	 * Like getDoller, this may return null.
	 */
	public Boolean getAtm() {
		return atm;
	}

	public void setAtm(Boolean atm) {
		this.atm = atm;
	}

	public String getGis() {
		return gis;
	}

	public void setGis(String gis) {
		this.gis = gis;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
}
