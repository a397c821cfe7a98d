/*
 * Plain data holder for one business entry: a name, contact person, phone and address, plus a
 * position as latitude and longitude.
 */
package com.nordatra.eseenet.network;

//工程商/服务商：地图上的标记，也是BusinessInfoActivity登记的内容
public class ServiceBusiness {
	private String name, contacts, phone, address;
	/**
	 * Both coordinates stay 0.0 until set, so an entry without a position reads as 0,0.
	 */
	private double lat, lng;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContacts() {
		return contacts;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
}
