/*
 * Holds one emergency tow entry: the owning user key, a form id, display text, company details and
 * phone, control settings, an added date, an update marker and a status code. All fields but
 * status are strings, and each has a getter and setter storing the value as given.
 */
package com.obterio.android.parser;

public class TowEmergencyData {
	
	/**
	 * No constructor sets these, so each string starts as null; has_update is a string rather than
	 * a boolean, so callers compare its text.
	 */
	private String user_pk;
	private String subscription_form_id;
	private String display_text;
	private String company_type;
	private String company_name;
	private String sub_company_name;
	private String company_tel;
	private String emergency_controls;
	private String added_date;
	private String has_update;
	
	public String getUser_pk() {
		return user_pk;
	}
	public void setUser_pk(String user_pk) {
		this.user_pk = user_pk;
	}
	public String getSubscription_form_id() {
		return subscription_form_id;
	}
	public void setSubscription_form_id(String subscription_form_id) {
		this.subscription_form_id = subscription_form_id;
	}
	public String getDisplay_text() {
		return display_text;
	}
	public void setDisplay_text(String display_text) {
		this.display_text = display_text;
	}
	public String getCompany_type() {
		return company_type;
	}
	public void setCompany_type(String company_type) {
		this.company_type = company_type;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getSub_company_name() {
		return sub_company_name;
	}
	public void setSub_company_name(String sub_company_name) {
		this.sub_company_name = sub_company_name;
	}
	public String getCompany_tel() {
		return company_tel;
	}
	public void setCompany_tel(String company_tel) {
		this.company_tel = company_tel;
	}
	public String getEmergency_controls() {
		return emergency_controls;
	}
	public void setEmergency_controls(String emergency_controls) {
		this.emergency_controls = emergency_controls;
	}
	public String getAdded_date() {
		return added_date;
	}
	public void setAdded_date(String added_date) {
		this.added_date = added_date;
	}
	public String getHas_update() {
		return has_update;
	}
	public void setHas_update(String has_update) {
		this.has_update = has_update;
	}
	
	/**
	 * status is the only int field and starts at 0; its setter stores any value without checking a
	 * range.
	 */
	private int status; 

	public int getStatus() {
		return status;
	}
	public void setStatus(int _status) {
		status = _status;
	}
}
