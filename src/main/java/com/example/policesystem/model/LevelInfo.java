/*
 * Plain text holder pairing an id and a lv value with a color string.
 */
package com.example.policesystem.model;

public class LevelInfo {

	private String id;

	private String lv;

	private String color;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getLv() {
		return lv;
	}

	public void setLv(String lv) {
		this.lv = lv;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * Stores the three values as given, with no null or format checks.
	 */
	public LevelInfo(String id, String lv, String color) {
		super();
		this.id = id;
		this.lv = lv;
		this.color = color;
	}

	/**
	 * Leaves all three fields null until the setters run.
	 */
	public LevelInfo() {
		super();
	}

	@Override
	public String toString() {
		return "LevelInfo [id=" + id + ", lv=" + lv + ", color=" + color + "]";
	}

}
