/*
 * Mutable holder for a number, a date and two string lists, address and addr_id.
 */
package com.example.policesystem.model;

import java.util.List;

public class CallNumber {
	private String date;
	private List<String> address;
	private String number;
	/**
	 * Set only through setAddr_id; no constructor takes it, so it stays null until then.
	 */
	private List<String> addr_id;
	public List<String> getAddr_id() {
		return addr_id;
	}
	public void setAddr_id(List<String> addr_id) {
		this.addr_id = addr_id;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<String> getAddress() {
		return address;
	}
	public void setAddress(List<String> address) {
		this.address = address;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public CallNumber(){
		super();
	}
	public CallNumber(String date, List<String> address, String number) {
		this.date = date;
		this.address = address;
		this.number = number;
	}
	/**
	 * Leaves date and addr_id null.
	 */
	public CallNumber(List<String> address, String number) {
		super();
		this.address = address;
		this.number = number;
	}
	@Override
	public String toString() {
		return "CallNumber [date=" + date + ", address=" + address
				+ ", number=" + number + ", addr_id=" + addr_id + "]";
	}


}
