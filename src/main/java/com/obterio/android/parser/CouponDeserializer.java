/*
 * Turns a JSON object into a Coupon for Gson, reading each coupon field and then the nested
 * advertiser_detail object by key. The values are copied into a new Coupon and an Advertiser bound
 * to it with coupon.new. Fields not present in the JSON keep their Coupon defaults: the insert
 * date stays -1 and both byte arrays stay null.
 */
package com.obterio.android.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CouponDeserializer implements JsonDeserializer<Coupon> {
	@Override
	public Coupon deserialize(JsonElement jsonObject, Type type,
			JsonDeserializationContext jdContext) throws JsonParseException {
		
		// getAsJsonObject throws IllegalStateException if the element is not a JSON object, such
		// as an array or a primitive.
		JsonObject object = jsonObject.getAsJsonObject();
		
		Coupon coupon = new Coupon();
		
		// A missing key makes get return null and the chained getAsString throw
		// NullPointerException. An explicit JSON null makes getAsString throw
		// UnsupportedOperationException. In both cases the whole coupon fails to parse.
		coupon.description = object.get("description").getAsString();
		coupon.coupon_code = object.get("coupon_code").getAsString();
		coupon.title = object.get("title").getAsString();
		coupon.image = object.get("image").getAsString();
		coupon.expiry_date = object.get("expiry_date").getAsString();
		coupon.description = object.get("description").getAsString();
		coupon.Fk_ads =  object.get("Fk_ads").getAsString();
		coupon.advertisement_expiry = object.get("advertisement_expiry").getAsString();
		
		// The Advertiser must be created from this coupon instance because it is an inner class.
		Coupon.Advertiser mAdvertiser = coupon.new Advertiser();
		
		// advertiser_detail must be present and must be an object, or parsing fails before any
		// advertiser field is read.
		JsonObject mAdvertiserObject = object.get("advertiser_detail").getAsJsonObject();
		
		mAdvertiser.email = mAdvertiserObject.get("email").getAsString();
		mAdvertiser.pk = mAdvertiserObject.get("pk").getAsString();
		mAdvertiser.company_logo = mAdvertiserObject.get("company_logo").getAsString();
		mAdvertiser.company_description = mAdvertiserObject.get("company_description").getAsString();
		mAdvertiser.url = mAdvertiserObject.get("url").getAsString();
		mAdvertiser.firstname = mAdvertiserObject.get("firstname").getAsString();
		
		coupon.setAdvertiser_detail(mAdvertiser);
		
		return coupon;
	}
}
