/*
 * Models a coupon plus the details of its advertiser, which sit in a nested Advertiser object. The
 * coupon's own text fields start as empty strings rather than null. The advertiser getters and
 * setters on Coupon, such as getEmail, setUrl and setPk, read and write through advertiser_detail
 * instead of storing copies. The JSON reader in this package creates the nested Advertiser with
 * coupon.new and attaches it with setAdvertiser_detail, replacing the default one.
 */
package com.obterio.android.parser;

public class Coupon {

	String coupon_code = "";
	String title = "";
	String expiry_date = "";
	String description = "";
	String Fk_ads = "";
	String advertisement_expiry = "";
	/**
	 * Created eagerly so the delegating accessors work on a new Coupon. If setAdvertiser_detail is
	 * given null, each of them throws NullPointerException.
	 */
	Advertiser advertiser_detail = new Advertiser();
	/**
	 * -1 marks a coupon whose insert date was never set, since the JSON reader does not fill this
	 * field.
	 */
	long coupon_insert_date = -1;
	/**
	 * Image bytes are held only in memory and are left null until setImagreBitmap is called; the
	 * JSON reader sets only the image string.
	 */
	private byte[] imagreBitmap;
	String image = "";
	
	
	public String getCoupon_code() {
		return coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public String getExpiry_date() {
		return expiry_date;
	}

	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	/**
	 * Inner, not static, class: every instance is tied to an enclosing Coupon and must be created
	 * as someCoupon.new Advertiser().
	 */
	class Advertiser {
		String email = "";
		String company_logo = "";
		String firstname = "";
		String company_description = "";
		String url = "";
		byte[] company_logo_bitmap;
		String pk = "";

		public Advertiser() {
		}
	}
	
	public Advertiser getAdvertiser_detail() {
		return advertiser_detail;
	}
	
	public String getAdvertiser_detail_email() {
		return advertiser_detail.email;
	}
	
	public String getAdvertiser_detail_company_logo() {
		return advertiser_detail.company_logo;
	}
	
	public String getAdvertiser_detail_company_description() {
		return advertiser_detail.company_description;
	}
	
	public String getAdvertiser_detail_url() {
		return advertiser_detail.url;
	}

	/**
	 * Replaces the whole advertiser object, so values set earlier through setEmail, setUrl and the
	 * like on the old object are no longer seen.
	 */
	public void setAdvertiser_detail(Advertiser advertiser_detail) {
		this.advertiser_detail = advertiser_detail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public void setImagreBitmap(byte[] imagreBitmap) {
		this.imagreBitmap = imagreBitmap;
	}

	public byte[] getImagreBitmap() {
		return imagreBitmap;
	}
	
	
	
	/**
	 * The logo bytes live on the advertiser object, so they are lost when setAdvertiser_detail
	 * swaps in a new one.
	 */
	public byte[] getCompany_logo_bitmap() {
		return advertiser_detail.company_logo_bitmap;
	}

	public void setCompany_logo_bitmap(byte[] company_logo_bitmap) {
		this.advertiser_detail.company_logo_bitmap = company_logo_bitmap;
	}

	public String getEmail() {
		return advertiser_detail.email;
	}

	public void setEmail(String email) {
		this.advertiser_detail.email = email;
	}

	public String getCompany_logo() {
		return advertiser_detail.company_logo;
	}

	public void setCompany_logo(String company_logo) {
		this.advertiser_detail.company_logo = company_logo;
	}

	public String getFirstname() {
		return advertiser_detail.firstname;
	}

	public void setFirstname(String firstname) {
		this.advertiser_detail.firstname = firstname;
	}

	public String getCompany_description() {
		return advertiser_detail.company_description;
	}

	public void setCompany_description(String company_description) {
		this.advertiser_detail.company_description = company_description;
	}

	public String getUrl() {
		return advertiser_detail.url;
	}

	public void setUrl(String url) {
		this.advertiser_detail.url = url;
	}

	public String getPk() {
		return advertiser_detail.pk;
	}

	public void setPk(String pk) {
		this.advertiser_detail.pk = pk;
	}
	
	public long getCoupon_insert_date() {
		return coupon_insert_date;
	}

	public void setCoupon_insert_date(long coupon_insert_date) {
		this.coupon_insert_date = coupon_insert_date;
	}

}
