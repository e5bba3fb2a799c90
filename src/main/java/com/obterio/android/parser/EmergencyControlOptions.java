/*
 * Holds the state of one form control: flags for required, visible and triggers-show, a value, a
 * show rule, numeric ids and type, and the Android View it is bound to.
 */
package com.obterio.android.parser;

import android.view.View;

public class EmergencyControlOptions {

	public boolean required = false;
	public boolean visibility = true;
	public boolean triggershow = false;
	public String value = "";
	public String showrule = "";
	public int id;
	public int type;
	public int elem_id;
	public View view;
}
