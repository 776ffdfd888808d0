/*
 * Names the message table and its columns for DataBase, and holds one message's values. The column
 * constants and the fields do not line up one to one: DataBase stores getTel under ADDRESS, whose
 * value is "tel", getDate under DATATIME and getLv under BODY, whose value is "lv", while addr,
 * upaddr and app_user_name have no column constant.
 */
package com.example.policesystem.model;

public class SmsInfo {
	/**
	 * 短信表名
	 */
	public static final String TABLE_NAME = "message";
	/*
	 * 主键
	 */
	public static final String ID = "_id";

	/*
	 * 号码
	 */
	public static final String ADDRESS = "tel";

	/*
	 * 日期
	 */
	public static final String DATATIME = "datetime";
	/*
	 * 短信内容
	 */
	public static final String BODY = "lv";
	/*
	 * id
	 */
	private String id;
	/*
	 * 号码
	 */
	private String tel;

	/*
	 * 日期
	 */
	private String datetime;
	/*
	 * 短信地址
	 */
	private String addr;
	/*
	 * 短信内容
	 */
	private String lv;
	/*
	 * 上传地址
	 */
	private String upaddr;
	/*
	 * 用户名
	 */
	private String app_user_name;

	public SmsInfo() {
		super();
	}

	/**
	 * Sets every field except id, which has no accessor here and no constructor that sets it.
	 */
	public SmsInfo(String tel, String datetime, String addr, String lv,
			String upaddr, String app_user_name) {
		super();
		this.tel = tel;
		this.datetime = datetime;
		this.addr = addr;
		this.lv = lv;
		this.upaddr = upaddr;
		this.app_user_name = app_user_name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * The accessor pair is named date but reads and writes the datetime field.
	 */
	public String getDate() {
		return datetime;
	}

	public void setDate(String datetime) {
		this.datetime = datetime;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getUpaddr() {
		return upaddr;
	}

	public void setUpaddr(String upaddr) {
		this.upaddr = upaddr;
	}

	public String getApp_user_name() {
		return app_user_name;
	}

	public void setApp_user_name(String app_user_name) {
		this.app_user_name = app_user_name;
	}

	@Override
	public String toString() {
		return "SmsInfo [tel=" + tel + ", datetime=" + datetime + ", addr="
				+ addr + ", lv=" + lv + ", upaddr=" + upaddr
				+ ", app_user_name=" + app_user_name + "]";
	}

}
