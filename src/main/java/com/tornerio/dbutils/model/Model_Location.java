/*
 * One saved point in the xUtils table model_location: the tag's name, a formatted time and the
 * phone's coordinates. BluetoothLeService.saveLocation fills and saves it, and
 * MyAdapter_LostAndLocation reads it for its rows.
 */
package com.tornerio.dbutils.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A saved point: type true for a lost tag, false for a located one.
 */
@Table(name = "model_location")
public class Model_Location {
	private int id;
	@Column(column = "name")
	private String name;
	/**
	 * Text in the form saveLocation writes, "yyyy-MM-dd HH:mm:ss".
	 */
	@Column(column = "time")
	private String time;
	@Column(column = "latitude")
	private double latitude;
	@Column(column = "longitude")
	private double longitude;
	/**
	 * True when saved on a link loss, false when saved on a press of key 1.
	 */
	@Column(column = "type")
	private boolean type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setType(boolean type) {
		this.type = type;
	}
}
