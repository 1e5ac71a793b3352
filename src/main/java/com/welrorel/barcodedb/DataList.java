/*
 * Carries one list row's barcode and three memos between screens as the Serializable "LINE_DATA"
 * Intent extra, with no row id or update time. It is filled from the memos as typed, whether or
 * not they were saved.
 */
package com.welrorel.barcodedb;

import java.io.Serializable;

public class DataList implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a serialized row readable by the receiving side even as this
	 * class gains members.
	 */
	private static final long serialVersionUID = 1L;

	private String listBarcodeData;
	private String listMemo1;
	private String listMemo2;
	private String listMemo3;

	public String getListBarcodeData() {
		return listBarcodeData;
	}
	public void setListBarcodeData(String listBarcodeData) {
		this.listBarcodeData = listBarcodeData;
	}
	public String getListMemo1() {
		return listMemo1;
	}
	public void setListMemo1(String listMemo1) {
		this.listMemo1 = listMemo1;
	}
	public String getListMemo2() {
		return listMemo2;
	}
	public void setListMemo2(String listMemo2) {
		this.listMemo2 = listMemo2;
	}
	public String getListMemo3() {
		return listMemo3;
	}
	public void setListMemo3(String listMemo3) {
		this.listMemo3 = listMemo3;
	}
}
