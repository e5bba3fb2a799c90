/*
 * Wraps a list of InquiryObject entries in one field, null until setInquiryList is called.
 */
package com.obterio.android.parser;

import java.util.List;

public class InquiryObjectList {

	List<InquiryObject> inquirylist;

	public List<InquiryObject> getInquiryList() {
		return inquirylist;
	}

	public void setInquiryList(List<InquiryObject> inquirylist) {
		this.inquirylist = inquirylist;
	}
}
