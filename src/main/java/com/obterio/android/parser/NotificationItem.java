/*
 * Describes one notification: type and subtype codes, int flags, a referenced user, text fields
 * and a date. Of its two constructors, one is empty and one fills nine fields through their
 * setters; row_id, ref_read, sent, sent_confirm and userid_ref_name are set separately. Equality
 * depends on auto_id alone.
 */
package com.obterio.android.parser;

public class NotificationItem {
	
	/**
	 * Codes meant for the type field; the class itself does not check that type holds one of them.
	 */
	public static final int TYPE_ZOOMER_SENT_AD = 1;
	public static final int TYPE_SEND_RECEIVE_MSG = 2;
	public static final int TYPE_UPDATE = 3;

	private int auto_id;
	private int type;
	private int subtype;
	/**
	 * seen, ref_read, sent and sent_confirm are int flags; this class attaches no meaning to their
	 * values.
	 */
	private int seen;
	private int userid_ref;
	/**
	 * row_id is a long while auto_id is an int; the two ids are kept apart and equals uses only
	 * auto_id.
	 */
	private long row_id;
	private int ref_read;
	private int sent;
	private String userid_ref_name;
	public int getRef_read() {
		return ref_read;
	}
	public void setRef_read(int ref_read) {
		this.ref_read = ref_read;
	}
	private String title;
	private String description;
	private String notification_date;
	private String message;
	
	public int getSent() {
		return sent;
	}
	public void setSent(int sent) {
		this.sent = sent;
	}
	
	private int sent_confirm;
	
	public int getSent_confirm() {
		return sent_confirm;
	}
	public void setSent_confirm(int sent_confirm) {
		this.sent_confirm = sent_confirm;
	}

	public NotificationItem(){
		
	}
	
	/**
	 * Leaves row_id, ref_read, sent, sent_confirm and userid_ref_name at their defaults, 0 or
	 * null.
	 */
	public NotificationItem(int auto_id,int type, int subtype,int seen, int userid_ref,String title, String description, String notification_date,String message){
		
		setAuto_id(auto_id);
		setType(type);
		setSubtype(subtype);
		setSeen(seen);
		setUserid_ref(userid_ref);
		setTitle(title);
		setDescription(description);
		setNotification_date(notification_date);
		setMessage(message);
	}

	public int getAuto_id() {
		return auto_id;
	}
	public void setAuto_id(int auto_id) {
		this.auto_id = auto_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSubtype() {
		return subtype;
	}
	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}
	public int getSeen() {
		return seen;
	}
	public void setSeen(int seen) {
		this.seen = seen;
	}
	public int getUserid_ref() {
		return userid_ref;
	}
	public void setUserid_ref(int userid_ref) {
		this.userid_ref = userid_ref;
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
	public String getNotification_date() {
		return notification_date;
	}
	public void setNotification_date(String notification_date) {
		this.notification_date = notification_date;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUserid_ref_name() {
		return userid_ref_name;
	}
	public void setUserid_ref_name(String userid_ref_name) {
		this.userid_ref_name = userid_ref_name;
	}
	public long getRow_id() {
		return row_id;
	}
	public void setRow_id(long row_id) {
		this.row_id = row_id;
	}
	
	/**
	 * Two items with the same auto_id are equal even if every other field differs, e.g. both with
	 * id 7 but different titles; null or any other class gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean retval = false;
		if(o instanceof NotificationItem)
		{
			NotificationItem ref = (NotificationItem)o;
			if(ref.getAuto_id() == this.getAuto_id())
			{
				retval = true;
			}
		}
		
		return retval;
	}
	
	
}
