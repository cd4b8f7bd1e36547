/*
 * Carries one report's row: its ids, what produced it, where it was stored, how saving and
 * printing went, its time and its content as text. Each setter stores its value as given, with no
 * checks, and any field never set stays null.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * A saved or printed report, with its file as Base64 data.
 */
public class DeviceReportDTO {
	private Integer reportId;
	private String transaction;
	private String service;
	private String type;
	private String name;
	/**
	 * path is the only field with a getter, so it is the only one other Java code can read back
	 * without reflection.
	 */
	private String path;
	private String saveResult;
	private String printResult;
	private String printer;
	private DateTime created;
	private String data;

	public void setReportId(Integer reportId) {
		this.reportId = reportId;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSaveResult(String saveResult) {
		this.saveResult = saveResult;
	}

	public void setPrintResult(String printResult) {
		this.printResult = printResult;
	}

	public void setPrinter(String printer) {
		this.printer = printer;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public void setData(String data) {
		this.data = data;
	}
}
