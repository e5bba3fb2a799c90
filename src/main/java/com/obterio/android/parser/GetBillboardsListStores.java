/*
 * Holds one billboard ad with its category, advertiser and offer details, and the list of
 * CompanyStore locations attached to it. Every value is text, including the coordinates, radius,
 * dates and flags, and nothing is parsed or checked here. Only Fk_advertiser, the three adimage
 * fields and coupon start as empty strings. All other fields start null, so callers must test for
 * null as well as for empty text. Each accessor reads or writes a single field directly. The
 * store-list accessors near the top work on the Stores field declared further down.
 */
package com.obterio.android.parser;

import java.util.List;

///////////////////////////////////////
///// Generic Stores Billboards Object
///////////////////////////////////////

public class GetBillboardsListStores {

	String pk;
	/**
	 * Starts empty rather than null, so a caller reading it without a setter gets "" and not null.
	 */
	String Fk_advertiser = "";
	String Fk_category_id;
	String Fk_category_name;
	String Fk_category_dateupdated;
	String Fk_category_image;
	String Fk_category_order;
	String dateupdated;
	String Fk_updatedby;
	/**
	 * The three image fields default to "" so that an ad without an image gives an empty string
	 * instead of null.
	 */
	String adimage3 = "";

	/**
	 * Returns the same list object held in Stores, not a copy, so changes made by the caller are
	 * seen here. It is null until set.
	 */
	public List<CompanyStore> getCompanyStores() {
		return Stores;
	}

	public void setCompanyStores(List<CompanyStore> company_stores) {
		this.Stores = company_stores;
	}

	String adtitle;
	String adimage1 = "";
	String adimage2 = "";
	String addescription;
	String is_active;
	/**
	 * admesssagetype and messageduration are strings, so any numeric use of the duration needs a
	 * parse that copes with null.
	 */
	String admesssagetype;
	String messageduration;
	String dateinserted;
	String latitude;
	String longitude;
	/**
	 * latitude, longitude and radius stay text, so callers parse them before doing any distance or
	 * map work.
	 */
	String radius;
	String url;
	/**
	 * Starts as "", so an ad without a coupon reads as empty text rather than null.
	 */
	String coupon = "";
	String expirydate;
	String firstname;
	String company_description;
	String company_logo;
	String email;
	String telephone;
	String offertype;
	String offerdescr;
	/**
	 * The field name Stores is the key that Gson's default naming would bind. The accessors use
	 * the name CompanyStores instead.
	 */
	List<CompanyStore> Stores;
	/**
	 * Private, unlike the other package-private fields, so it can only be reached through
	 * getDelete_trigger and setDelete_trigger.
	 */
	private String delete_trigger;

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getFk_category_id() {
		return Fk_category_id;
	}

	public void setFk_category_id(String fk_category_id) {
		this.Fk_category_id = fk_category_id;
	}

	public String getFk_category_name() {
		return Fk_category_name;
	}

	public void setFk_category_name(String fk_category_name) {
		this.Fk_category_name = fk_category_name;
	}

	public String getFk_category_dateupdated() {
		return Fk_category_dateupdated;
	}

	public void setFk_category_dateupdated(String fk_category_dateupdated) {
		this.Fk_category_dateupdated = fk_category_dateupdated;
	}

	public String getFk_category_image() {
		return Fk_category_image;
	}

	public void setFk_category_image(String fk_category_image) {
		this.Fk_category_image = fk_category_image;
	}

	public String getFk_category_order() {
		return Fk_category_order;
	}

	public void setFk_category_order(String fk_category_order) {
		this.Fk_category_order = fk_category_order;
	}

	public String getAdtitle() {
		return adtitle;
	}

	public void setAdtitle(String adtitle) {
		this.adtitle = adtitle;
	}

	public String getAddescription() {
		return addescription;
	}

	public void setAddescription(String addescription) {
		this.addescription = addescription;
	}

	public String getAdimage1() {
		return adimage1;
	}

	public void setAdimage1(String adimage1) {
		this.adimage1 = adimage1;
	}

	public String getAdimage2() {
		return adimage2;
	}

	public void setAdimage2(String adimage2) {
		this.adimage2 = adimage2;
	}

	public String getAdmesssagetype() {
		return admesssagetype;
	}

	public void setAdmesssagetype(String admesssagetype) {
		this.admesssagetype = admesssagetype;
	}

	public String getMessageduration() {
		return messageduration;
	}

	public void setMessageduration(String messageduration) {
		this.messageduration = messageduration;
	}

	public String getDateinserted() {
		return dateinserted;
	}

	public void setDateinserted(String dateinserted) {
		this.dateinserted = dateinserted;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getExpirydate() {
		return expirydate;
	}

	public void setExpirydate(String expirydate) {
		this.expirydate = expirydate;
	}

	public String getDateupdated() {
		return dateupdated;
	}

	public void setDateupdated(String dateupdated) {
		this.dateupdated = dateupdated;
	}

	public String getFk_updatedby() {
		return Fk_updatedby;
	}

	public void setFk_updatedby(String fk_updatedby) {
		this.Fk_updatedby = fk_updatedby;
	}

	public String getIs_active() {
		return is_active;
	}

	public void setIs_active(String is_active) {
		this.is_active = is_active;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFk_advertiser() {
		return Fk_advertiser;
	}

	public void setFk_advertiser(String fk_advertiser) {
		this.Fk_advertiser = fk_advertiser;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getCompany_description() {
		return company_description;
	}

	public void setCompany_description(String company_description) {
		this.company_description = company_description;
	}

	public String getCompany_logo() {
		return company_logo;
	}

	public void setCompany_logo(String company_logo) {
		this.company_logo = company_logo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getOfferType() {
		return offertype;
	}

	public void setOfferType(String offertype) {
		this.offertype = offertype;
	}

	public String getOfferDescr() {
		return offerdescr;
	}

	public void setOfferDescr(String offerdescr) {
		this.offerdescr = offerdescr;
	}

	public String getDelete_trigger() {
		return delete_trigger;
	}

	public void setDelete_trigger(String delete_trigger) {
		this.delete_trigger = delete_trigger;
	}

	public String getAdimage3() {
		return adimage3;
	}

	public void setAdimage3(String adimage3) {
		this.adimage3 = adimage3;
	}
}
