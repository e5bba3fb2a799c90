/*
 * Holds a coupon's fields together with advertiser details as flat adv_ fields, where Coupon uses
 * a nested object instead. It also has result, adimage and adtype fields that Coupon does not
 * have. All fields are private and have no initializer, so each reads null until its setter runs.
 * Each getter returns its field unchanged, and no setter checks its input.
 */
package com.obterio.android.parser;

public class Coupon2 {

	
	/**
	 * Unlike Coupon, whose fields start as empty strings, these start as null, so callers must
	 * handle null before using them as text.
	 */
	private String coupon_code;
	private String title;
	/**
	 * result, adimage and adtype are kept as text with no parsing; their meaning rests with
	 * whoever fills them.
	 */
	private String result;
	private String adimage;
	private String adtype;

	private String description;
	private String image;
	private String expiry_date;
	private String Fk_ads;
	private String advertisement_expiry;
	
	public String getCoupon_code() {
		return coupon_code;
	}
	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getExpiry_date() {
		return expiry_date;
	}
	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}
	public String getFk_ads() {
		return Fk_ads;
	}
	public void setFk_ads(String fk_ads) {
		Fk_ads = fk_ads;
	}
	public String getAdvertisement_expiry() {
		return advertisement_expiry;
	}
	public void setAdvertisement_expiry(String advertisement_expiry) {
		this.advertisement_expiry = advertisement_expiry;
	}
	
	// Advertiser Details Parameters
	private String adv_pk;	
	/**
	 * The adv_ fields stand in for Coupon's nested advertiser details. Here there is also a
	 * telephone field that Coupon's advertiser lacks, and no logo bytes.
	 */
	private String adv_email;
	private String adv_firstname;
	private String adv_companylogo;
	private String adv_companydescr;
	private String adv_telephone;
	private String adv_url;
	
	public String getAdv_pk() {
		return adv_pk;
	}
	public void setAdv_pk(String adv_pk) {
		this.adv_pk = adv_pk;
	}
	public String getAdv_email() {
		return adv_email;
	}
	public void setAdv_email(String adv_email) {
		this.adv_email = adv_email;
	}
	public String getAdv_firstname() {
		return adv_firstname;
	}
	public void setAdv_firstname(String adv_firstname) {
		this.adv_firstname = adv_firstname;
	}
	public String getAdv_companylogo() {
		return adv_companylogo;
	}
	public void setAdv_companylogo(String adv_companylogo) {
		this.adv_companylogo = adv_companylogo;
	}
	public String getAdv_companydescr() {
		return adv_companydescr;
	}
	public void setAdv_companydescr(String adv_companydescr) {
		this.adv_companydescr = adv_companydescr;
	}
	public String getAdv_telephone() {
		return adv_telephone;
	}
	public void setAdv_telephone(String adv_telephone) {
		this.adv_telephone = adv_telephone;
	}
	public String getAdv_url() {
		return adv_url;
	}
	public void setAdv_url(String adv_url) {
		this.adv_url = adv_url;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getAdimage() {
		return adimage;
	}
	public void setAdimage(String adimage) {
		this.adimage = adimage;
	}
	public String getAdtype() {
		return adtype;
	}
	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}
	
	
}
