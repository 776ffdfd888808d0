/*
 * Maps one row of the ahibernate table t_numberInfo: each field's @Column gives its column name
 * and id is the @Id key. Everything except id is stored as text, including counts, level, dates
 * and times. DBHelper registers this class and NumberInfoDaoImpl reads and writes it, while
 * Serializable lets an instance go through Java serialization whole.
 */
package com.example.policesystem.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "t_numberInfo")
public class NumberInfo implements Serializable {

	public static String NUMBERINFO_TABLE = "numberinfo";

	/**
	 * An int, so it is 0 on a new object until setId runs.
	 */
	@Id
	@Column(name = "id")
	private int id;

	@Column(name = "number")
	private String number;
	
	@Column(name = "source")
	private String source;
	
	@Column(name = "time")
	private String time;

	@Column(name = "date")
	private String date;

	/**
	 * Kept as a string, so comparing or summing counts means parsing first; as text, "10" sorts
	 * before "9".
	 */
	@Column(name = "callTimes")
	private String callTimes;

	@Column(name = "level")
	private String level;

	@Column(name = "callRecordUrl")
	private String callRecordUrl;

	@Column(name = "hintType")
	private String hintType;

	@Column(name = "hintMsg")
	private String hintMsg;
	@Column(name = "color")
	private String color;
	@Column(name = "person")
	private String person;
	@Column(name = "status")
	private String status;
	@Column(name = "uploader")
	private String uploader;
	@Column(name = "upaddr")
	private String upaddr;

	public String getHintType() {
		return hintType;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getUpaddr() {
		return upaddr;
	}

	public void setUpaddr(String upaddr) {
		this.upaddr = upaddr;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setHintType(String hintType) {
		this.hintType = hintType;
	}

	public String getHintMsg() {
		return hintMsg;
	}

	public void setHintMsg(String hintMsg) {
		this.hintMsg = hintMsg;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getCallRecordUrl() {
		return callRecordUrl;
	}

	public void setCallRecordUrl(String callRecordUrl) {
		this.callRecordUrl = callRecordUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCallTimes() {
		return callTimes;
	}

	public void setCallTimes(String callTimes) {
		this.callTimes = callTimes;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Fills five fields; id stays 0 and the other nine string fields, time among them, stay null.
	 */
	public NumberInfo(String number, String source, String date,
			String callTimes, String level) {
		super();
		this.number = number;
		this.source = source;
		this.date = date;
		this.callTimes = callTimes;
		this.level = level;
	}

	public NumberInfo() {
		super();
	}

	/**
	 * Lists all fifteen fields in declaration order, printing unset ones as null or 0.
	 */
	@Override
	public String toString() {
		return "NumberInfo [id=" + id + ", number=" + number + ", source="
				+ source + ", time=" + time + ", date=" + date + ", callTimes="
				+ callTimes + ", level=" + level + ", callRecordUrl="
				+ callRecordUrl + ", hintType=" + hintType + ", hintMsg="
				+ hintMsg + ", color=" + color + ", person=" + person
				+ ", status=" + status + ", uploader=" + uploader + ", upaddr="
				+ upaddr + "]";
	}

}
