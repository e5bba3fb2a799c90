/*
 * Holds one log record as plain values, with no checks or conversions. row_id is a long while the
 * other ids and flags are ints. The date and the coordinates are kept as strings, and every field
 * defaults to 0 or null until set.
 */
package com.obterio.android.parser;

public class EmergencyLogItem {

	/**
	 * Kept as a long, unlike the int ids, so it can carry a value wider than 32 bits.
	 */
	private long row_id;
	private int auto_id;
	private int service_type;
	private int userid;
	private int userid_ref;
	private int message_type;
	private int sent;
	private int status;
	private String message;
	/**
	 * The date stays a string, so ordering or comparing records by date depends on the format of
	 * the text the caller stores.
	 */
	private String log_date;
	private int sent_confirm;
	/**
	 * Coordinates are one string, not separate numbers, so callers must split and parse them.
	 */
	private String coordinates;
	
	public long getRow_id() {
		return row_id;
	}
	public void setRow_id(long row_id) {
		this.row_id = row_id;
	}
	public int getAuto_id() {
		return auto_id;
	}
	public void setAuto_id(int auto_id) {
		this.auto_id = auto_id;
	}
	public int getService_type() {
		return service_type;
	}
	public void setService_type(int service_type) {
		this.service_type = service_type;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getUserid_ref() {
		return userid_ref;
	}
	public void setUserid_ref(int userid_ref) {
		this.userid_ref = userid_ref;
	}
	public int getMessage_type() {
		return message_type;
	}
	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getLog_date() {
		return log_date;
	}
	public void setLog_date(String log_date) {
		this.log_date = log_date;
	}
	public int getSent_confirm() {
		return sent_confirm;
	}
	public void setSent_confirm(int sent_confirm) {
		this.sent_confirm = sent_confirm;
	}
	public String getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}
}
