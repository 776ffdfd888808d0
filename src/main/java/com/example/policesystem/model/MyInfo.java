/*
 * Carries one user's profile as seven string fields, filled either all at once through the full
 * constructor or one by one through setters, and printable on one line with toString.
 */
package com.example.policesystem.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape,
 * and adding or removing fields changes it.
 */
public class MyInfo implements Serializable {
	private String name;

	private String department;

	private String status;

	private String tel;

	/**
	 * Counts are kept as text, so numeric use needs parsing, which fails on null or non-digit
	 * values.
	 */
	private String upload_times;

	private String sign_times;

	private String created_at;



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUpload_times() {
		return upload_times;
	}

	public void setUpload_times(String upload_times) {
		this.upload_times = upload_times;
	}

	public String getSign_times() {
		return sign_times;
	}

	public void setSign_times(String sign_times) {
		this.sign_times = sign_times;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	/**
	 * All seven parameters are String, so swapping two arguments still compiles; keep them in
	 * field order.
	 */
	public MyInfo(String name, String department, String status, String tel,
			String upload_times, String sign_times, String created_at) {
		super();
		this.name = name;
		this.department = department;
		this.status = status;
		this.tel = tel;
		this.upload_times = upload_times;
		this.sign_times = sign_times;
		this.created_at = created_at;
	}

	public MyInfo() {
		super();
	}

	@Override
	public String toString() {
		return "MyInfo [name=" + name + ", department=" + department
				+ ", status=" + status + ", tel=" + tel + ", upload_times="
				+ upload_times + ", sign_times=" + sign_times + ", created_at="
				+ created_at + "]";
	}

}
