/*
 * Describes one Bluetooth device as an xUtils database entity mapped to the model_device table,
 * with a getter and setter for each field. Fields marked @Column map to the like-named columns.
 * The BluetoothGatt field has no such mark and holds the live GATT connection object next to the
 * stored values.
 */
package com.tornerio.model;

import android.bluetooth.BluetoothGatt;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "model_device")
public class Model_Device
{
	private int id;
	@Column(column = "name_rename")
	private String name_rename;
	@Column(column = "device_name")
	private String device_name;
	@Column(column = "device_address")
	private String device_address;
	@Column(column = "device_state")
	private String device_state;

	@Column(column = "connect_state_img")
	private int connect_state_img;
	@Column(column = "path_drawable")
	private String path_drawable;
	/**
	 * Package-private, unlike the other fields; its accessors are isShowDisconnectAnimation and
	 * setShowDisconnectAnimation, which drop the is prefix.
	 */
	@Column(column = "isShowDisconnectAnimation")
	boolean isShowDisconnectAnimation;

	private BluetoothGatt bluetoothGatt;
	
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName_rename()
	{
		return name_rename;
	}

	public void setName_rename(String name_rename)
	{
		this.name_rename = name_rename;
	}

	public String getPath_drawable()
	{
		return path_drawable;
	}

	public void setPath_drawable(String path_drawable)
	{
		this.path_drawable = path_drawable;
	}
	public boolean isShowDisconnectAnimation() 
	{
		return isShowDisconnectAnimation;
	}

	public void setShowDisconnectAnimation(boolean isShowDisconnectAnimation)
	{
		this.isShowDisconnectAnimation = isShowDisconnectAnimation;
	}

	public int getConnect_state_img()
	{
		return connect_state_img;
	}

	public void setConnect_state_img(int connect_state_img)
	{
		this.connect_state_img = connect_state_img;
	}

	public BluetoothGatt getBluetoothGatt()
	{
		return bluetoothGatt;
	}

	public void setBluetoothGatt(BluetoothGatt bluetoothGatt)
	{
		this.bluetoothGatt = bluetoothGatt;
	}

	public String getDevice_name()
	{
		return device_name;
	}

	public void setDevice_name(String device_name)
	{
		this.device_name = device_name;
	}

	public String getDevice_address()
	{
		return device_address;
	}

	public void setDevice_address(String device_address)
	{
		this.device_address = device_address;
	}

	public String getDevice_state()
	{
		return device_state;
	}

	public void setDevice_state(String device_state)
	{
		this.device_state = device_state;
	}

}
