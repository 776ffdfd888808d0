package com.example.policesystem.model;

public class TagNumber {
	private String date;
	private String number;
	public String getDate() {
		return date;
	}
	public String getNumber() {
		return number;
	}
	/**
	 * number is the day's count of tagged numbers.
	 */
	public TagNumber(String date, String number) {
		this.date = date;
		this.number = number;
	}
}
