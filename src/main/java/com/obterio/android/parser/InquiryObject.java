/*
 * Holds one inquiry as twelve string fields: the inquiry itself, the person who sent it, and the
 * referenced ad and company. Each field has one getter and one setter that store and return the
 * value as given, with no checks or conversion.
 */
package com.obterio.android.parser;

public class InquiryObject {

	/**
	 * No constructor sets these, so every field starts as null until its setter runs; inquiry_date
	 * is a plain string, not a parsed date.
	 */
	String  ad_id, inquiry_details, user_name, user_email, user_phone,inquiry_date, ref_ad_title, ref_company_url,
			ref_company_name, ref_company_description, ref_company_email, ref_company_phone;

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	/**
	 * Getter and setter names do not share one style here: the getter is getInquiryDetails while
	 * the setter is setInquiry_details.
	 */
	public String getInquiryDetails() {
		return inquiry_details;
	}

	public void setInquiry_details(String inquiry_details) {
		this.inquiry_details = inquiry_details;
	}

	/**
	 * Named getUserName and setUserName, not the underscore form used by the ref_ fields.
	 */
	public String getUserName() {
		return user_name;
	}

	public void setUserName(String user_name) {
		this.user_name = user_name;
	}

	public String getUserEmail() {
		return user_email;
	}

	public void setUserEmail(String user_email) {
		this.user_email = user_email;
	}

	public String getUserPhone() {
		return user_phone;
	}

	public void setUserPhone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getInquiry_date() {
		return inquiry_date;
	}

	public void setInquiry_date(String inquiry_date) {
		this.inquiry_date = inquiry_date;
	}

	public String getRef_ad_title() {
		return ref_ad_title;
	}

	public void setRef_ad_title(String ref_ad_title) {
		this.ref_ad_title = ref_ad_title;
	}

	public String getRef_company_url() {
		return ref_company_url;
	}

	public void setRef_company_url(String ref_company_url) {
		this.ref_company_url = ref_company_url;
	}

	public String getRef_company_name() {
		return ref_company_name;
	}

	public void setRef_company_name(String ref_company_name) {
		this.ref_company_name = ref_company_name;
	}

	public String getRef_company_description() {
		return ref_company_description;
	}

	public void setRef_company_description(String ref_company_description) {
		this.ref_company_description = ref_company_description;
	}

	public String getRef_company_email() {
		return ref_company_email;
	}

	public void setRef_company_email(String ref_company_email) {
		this.ref_company_email = ref_company_email;
	}

	public String getRef_company_phone() {
		return ref_company_phone;
	}

	public void setRef_company_phone(String ref_company_phone) {
		this.ref_company_phone = ref_company_phone;
	}
	
	
}
