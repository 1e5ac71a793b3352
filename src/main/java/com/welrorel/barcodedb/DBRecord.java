/*
 * Holds one row of the barcode table: its _id, barcode, three memos and update time as text.
 * DBAdapter fills it on read and reads it on write; id 0 with a null barcode marks a lookup that
 * found nothing.
 */
package com.welrorel.barcodedb;

public class DBRecord {

	/**
	 * Defaults to 0, which never matches a stored row, so updates and deletes of an unread record
	 * find nothing.
	 */
	private long id;
	private String barcodeData;
	private String memo1;
	private String memo2;
	private String memo3;
	/**
	 * Set by DBAdapter on each write, in the form yyyy/MM/dd HH:mm:ss.
	 */
	private String updateDate;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getBarcodeData() {
		return barcodeData;
	}
	public void setBarcodeData(String barcodeData) {
		this.barcodeData = barcodeData;
	}
	public String getMemo1() {
		return memo1;
	}
	public void setMemo1(String memo1) {
		this.memo1 = memo1;
	}
	public String getMemo2() {
		return memo2;
	}
	public void setMemo2(String memo2) {
		this.memo2 = memo2;
	}
	public String getMemo3() {
		return memo3;
	}
	public void setMemo3(String memo3) {
		this.memo3 = memo3;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
