package com.example.policesystem.model;

public class CallRecordNumber {
	private String number;
	private String date;
	public String getNumber() {
		return number;
	}
	public String getDate() {
		return date;
	}
	/**
	 * The count comes first here, unlike TagNumber.
	 */
	public CallRecordNumber(String number, String date) {
		this.number = number;
		this.date = date;
	}
}
