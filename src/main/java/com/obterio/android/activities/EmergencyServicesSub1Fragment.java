/*
 * Builds one page of a subscription form at runtime from a JSON page description. The page object
 * given to newInstance is stored as a string argument and parsed again in onCreateView. Each entry
 * of its "fields" array is then turned into Android views appended to dynamic_layout, in array
 * order. Every field is also registered with the host activity as an EmergencyControlOptions
 * record through addControlToList, and saved values and user edits are pushed there with
 * updateControlValue, keyed by the numeric control id. View ids are derived from that control id,
 * so later click listeners can find sibling views through the root view. The host activity also
 * supplies show-rule visibility, next-item navigation and the not-supported dialog.
 */
package com.obterio.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obterio.android.R;
import com.obterio.android.parser.EmergencyControlOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose whole content is generated per page; its fields are set in onCreateView and
 * read later by the listeners created there.
 */
public class EmergencyServicesSub1Fragment extends Fragment {
    /**
     * Root of the inflated layout; the option listeners look up radio buttons and check boxes
     * through it by derived id, and every registered control stores it as its view.
     */
    private View view;
    /**
     * Page description re-parsed from the "obj" argument each time onCreateView runs.
     */
    private JSONObject pagecontent;
    /**
     * Container that every generated view is appended to, in the order the fields are processed.
     */
    private LinearLayout dynamic_layout;
    /**
     * Scroll container that focusOnView moves so a focused text box comes into view.
     */
    private ScrollView sub_scrollview;
    private int number_of_controls_in_page;

    /**
     * The page JSON is stored as a string because a Bundle cannot hold a JSONObject. Fragment
     * arguments are kept when the system recreates the fragment, so onCreateView can rebuild the
     * same page from them.
     */
    public static final EmergencyServicesSub1Fragment newInstance(JSONObject obj)
    {
        EmergencyServicesSub1Fragment f = new EmergencyServicesSub1Fragment();
        // Initial capacity of one, matching the single "obj" entry.
        Bundle bdl = new Bundle(1);
        bdl.putString("obj", obj.toString());
        f.setArguments(bdl);
        return f;
    }

    /**
     * Rebuilds the whole form on every call: it parses the argument, adds the optional page
     * heading, then adds one group of views per field. The field loop sits inside a single try, so
     * a JSONException on any field stops at that field and the views already added stay on the
     * page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        view = inflater.inflate(R.layout.emergency_subscribe_content, container, false);
        try {
            pagecontent = new JSONObject(getArguments().getString("obj"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dynamic_layout = (LinearLayout) view.findViewById(R.id.dynamic_layout);
        sub_scrollview = (ScrollView) view.findViewById(R.id.sub_scrollview);

        try {
            // The heading is optional; a missing or empty "pagename" adds no title view.
            if (pagecontent.has("pagename")) {
                String pagename = pagecontent.getString("pagename");

                if (!TextUtils.isEmpty(pagename)) {
                    addDynamicPageTitle(pagename);
                }
            }

            // getInt throws when "counter" is absent, and the catch below then leaves the page
            // with no field views at all.
            number_of_controls_in_page = pagecontent.getInt("counter");
            JSONArray fieldsArray = pagecontent.getJSONArray("fields");

            // Fields are rendered in array order, which is also the order in which they are
            // registered with the activity.
            for(int x = 0; x < fieldsArray.length(); x++) {
                addDynamicControlsOnPage((JSONObject)fieldsArray.get(x));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Casts the host, so the fragment must be attached to an EmergencyServicesSubscribeActivity;
     * any other host throws ClassCastException, and before attachment this returns null.
     */
    private EmergencyServicesSubscribeActivity getParentActivity()
    {
        return (EmergencyServicesSubscribeActivity)getActivity();
    }

    // View ids are built by appending a suffix to the control id, so they can be looked up again later
    private void addDynamicControlsOnPage(JSONObject field) throws JSONException
    {
        // Dispatches on the numeric "type": 0 text box, 6 check box, 2 title with a content/value
        // row, 3 divider, 1 single choice, 4 multiple choice, 5 spinner. Any other type adds no
        // views and registers nothing. For id "12" the title is 120 and the main control 121,
        // while option i gets text 12i0, button 12i1 and comment 12i2, so option 2 uses 1220, 1221
        // and 1222.
        int type = field.getInt("type");

        if(type == 0) { //Text box
            // id, name and extra are mandatory for this type, because each getter throws
            // JSONException when its key is missing. id must also be a numeric string, or
            // Integer.valueOf throws NumberFormatException, which the JSONException handler in
            // onCreateView does not catch.
            final String id = field.getString("id");
            String name = field.getString("name");
            JSONObject extras = field.getJSONObject("extra");
            boolean required = false;
            boolean visibility = true;
            boolean triggershow = false;
            String hint = "";
            String show = "";
            String value = "";

            // A saved "value" pre-fills the box and is reported to the activity further down.
            if(field.has("value"))
                value = field.getString("value");

            if(extras != null) {
                // Once extra is present, required, visibility and hint must all exist in it; only
                // show and triggershow are optional.
                required = extras.getBoolean("required");
                visibility = extras.getBoolean("visibility");
                hint = extras.getString("hint");
                // A "show" rule replaces the static visibility flag with the answer the activity
                // computes for that rule, and the rule text is kept as showrule on the registered
                // control.
                if(extras.has("show")) {
                    show = extras.getString("show");
                    visibility = getParentActivity().getControlVisibility(show);
                }

                if(extras.has("triggershow"))
                    triggershow = extras.getBoolean("triggershow");
            }

            // The label is added only for a non-empty name and takes the control's visibility, so
            // hiding the control also hides its label.
            if(!TextUtils.isEmpty(name)) {
                LinearLayout.LayoutParams eLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                eLayoutParams.setMargins(5, 20, 5, 20);

                TextView pageTitleTextView = new TextView(getActivity());
                // id + "0" is parsed as the label id, e.g. "12" gives 120.
                pageTitleTextView.setId(Integer.valueOf(id + "0"));
                pageTitleTextView.setText(name);
                pageTitleTextView.setGravity(Gravity.CENTER);
                pageTitleTextView.setBackgroundColor(Color.parseColor("#263238"));
                pageTitleTextView.setTextSize(16);
                pageTitleTextView.setTextColor(Color.parseColor("#ffffff"));
                pageTitleTextView.setPadding(5, 30, 5, 30);
                pageTitleTextView.setLayoutParams(eLayoutParams);
                pageTitleTextView.setVisibility( (visibility ? View.VISIBLE : View.GONE) );
                dynamic_layout.addView(pageTitleTextView);
            }

            EditText controlEditText = new EditText(getActivity());
            // id + "1" is parsed as the input id, e.g. "12" gives 121.
            controlEditText.setId(Integer.valueOf(id + "1"));
            controlEditText.setHint(hint);
            controlEditText.setInputType(0x00004001);

            // setText runs before the TextWatcher is attached, so it fires no callback; the
            // explicit update is what reports the saved value.
            if(!TextUtils.isEmpty(value)) {
                controlEditText.setText(value);
                getParentActivity().updateControlValue(Integer.valueOf(id), value);
            }

            controlEditText.setVisibility( (visibility ? View.VISIBLE : View.GONE) );
            controlEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                // Fires on every edit, so the activity always holds the current text, including an
                // empty string after the box is cleared.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // update value directly on change
                    getParentActivity().updateControlValue(Integer.valueOf(id), s.toString());
                }
            });

            // When the box gains focus, the scroll view is moved to the box's top edge through a
            // posted scroll.
            controlEditText.setOnFocusChangeListener(new  View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusOnView(v);
                    }
                }
            });

            dynamic_layout.addView(controlEditText);

            // Registration happens after the saved value was already sent with updateControlValue.
            // The record's view is the fragment root, not the EditText, and its value is the saved
            // value or an empty string.
            EmergencyControlOptions newcontrol = new EmergencyControlOptions();
            newcontrol.id = Integer.valueOf(id);
            // elem_id is required and must be a numeric string.
            newcontrol.elem_id = Integer.valueOf(field.getString("elem_id"));
            newcontrol.type = type;
            newcontrol.visibility = visibility;
            newcontrol.required = required;
            newcontrol.showrule = show;
            newcontrol.triggershow = triggershow;
            newcontrol.view = view;
            newcontrol.value = value;
            getParentActivity().addControlToList(newcontrol);
        }else if(type == 6) { //Check box
            // Parsing mirrors the text box branch, with an added optional "value_name" that labels
            // the box itself.
            final String id = field.getString("id");
            String name = field.getString("name");
            JSONObject extras = field.getJSONObject("extra");
            boolean required = false;
            boolean visibility = true;
            boolean triggershow = false;
            String show = "";
            String value = "";
            String value_name = "";

            if(field.has("value"))
                value = field.getString("value");

            // When present, value_name becomes the check box's own text, shown next to the box.
            if(field.has("value_name"))
                value_name = field.getString("value_name");

            if(extras != null) {
                required = extras.getBoolean("required");
                visibility = extras.getBoolean("visibility");
                extras.getBoolean("continueselect");
                extras.getString("hint");
                if(extras.has("show")) {
                    show = extras.getString("show");
                    // As for the text box, a show rule overrides the static visibility and is
                    // stored as showrule.
                    visibility = getParentActivity().getControlVisibility(show);
                }

                if(extras.has("triggershow"))
                    triggershow = extras.getBoolean("triggershow");
            }

            if(!TextUtils.isEmpty(name)) {
                LinearLayout.LayoutParams eLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                eLayoutParams.setMargins(5, 20, 5, 20);

                TextView pageTitleTextView = new TextView(getActivity());
                pageTitleTextView.setId(Integer.valueOf(id + "0"));
                pageTitleTextView.setText(name);
                pageTitleTextView.setGravity(Gravity.CENTER);
                pageTitleTextView.setBackgroundColor(Color.parseColor("#263238"));
                pageTitleTextView.setTextSize(16);
                pageTitleTextView.setTextColor(Color.parseColor("#ffffff"));
                pageTitleTextView.setPadding(5, 30, 5, 30);
                pageTitleTextView.setLayoutParams(eLayoutParams);
                pageTitleTextView.setVisibility( (visibility ? View.VISIBLE : View.GONE) );
                dynamic_layout.addView(pageTitleTextView);
            }

            final CheckBox controlCheckbox = new CheckBox(getActivity());
            // Same suffix scheme: id + "1", e.g. 121.
            controlCheckbox.setId(Integer.valueOf(id + "1"));

            if(!TextUtils.isEmpty(value_name))
                controlCheckbox.setText(value_name);

            // A non-empty saved value is always reported as given. The box is checked only when
            // Boolean.parseBoolean accepts it, which means the text "true" in any letter case;
            // e.g. "yes" is reported but leaves the box unchecked.
            if(!TextUtils.isEmpty(value)) {
                getParentActivity().updateControlValue(Integer.valueOf(id), value);

                if(Boolean.parseBoolean(value)) {
                    controlCheckbox.setChecked(true);
                }
            }else {
                // With no saved value, the control is registered as "false", but no update is sent
                // to the activity here.
                value = "false"; // registered with the control below
            }

            controlCheckbox.setVisibility( (visibility ? View.VISIBLE : View.GONE) );
            // The listener is attached after setChecked, so the initial state sends nothing; each
            // later toggle sends "true" or "false".
            controlCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    getParentActivity().updateControlValue(Integer.valueOf(id), String.valueOf(isChecked));
                }
            });

            dynamic_layout.addView(controlCheckbox);

            EmergencyControlOptions newcontrol = new EmergencyControlOptions();
            newcontrol.id = Integer.valueOf(id);
            newcontrol.elem_id = Integer.valueOf(field.getString("elem_id"));
            newcontrol.type = type;
            newcontrol.visibility = visibility;
            newcontrol.required = required;
            newcontrol.showrule = show;
            newcontrol.triggershow = triggershow;
            newcontrol.view = view;
            newcontrol.value = value;
            getParentActivity().addControlToList(newcontrol);
        }else if(type == 2) { //Title with an optional content/value row
            // A display-only element: it has no input and no listener, and is always registered as
            // not required with no value.
            final String id = field.getString("id");
            String name = field.getString("name");
            JSONObject extras = field.getJSONObject("extra");
            boolean visibility = true;

            if(extras != null) {
                // Unlike the input types, visibility is optional here and defaults to true; it is
                // only recorded on the registered control, not applied to the views.
                if(extras.has("visibility"))
                    visibility = extras.getBoolean("visibility");
            }

            if(!TextUtils.isEmpty(name)) {
                LinearLayout.LayoutParams eLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                eLayoutParams.setMargins(5, 20, 5, 0);

                // This label gets neither an id nor a visibility setting, so it cannot be looked
                // up later.
                TextView pageTitleTextView = new TextView(getActivity());
                pageTitleTextView.setText(name);
                pageTitleTextView.setGravity(Gravity.CENTER);
                pageTitleTextView.setBackgroundColor(Color.parseColor("#263238"));
                pageTitleTextView.setTextSize(16);
                pageTitleTextView.setTextColor(Color.parseColor("#ffffff"));
                pageTitleTextView.setPadding(5, 30, 5, 30);
                pageTitleTextView.setLayoutParams(eLayoutParams);
                dynamic_layout.addView(pageTitleTextView);
            }

            if(extras != null) {
                // When extra is present, both "content" and "value" must exist, even when set to
                // "-1".
                String content = extras.getString("content");
                String value = extras.getString("value");

                // "-1" marks an absent part. The divider and row are added when content, value or
                // both are present; e.g. content "A" with value "-1" shows only "A" on the left.
                if((!content.equals("-1")) || (!value.equals("-1"))) {
                    View dividerview = new View(getActivity());
                    LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    rLayoutParams.setMargins(0, 20, 0, 0);
                    dividerview.setLayoutParams(rLayoutParams);
                    dividerview.setBackgroundColor(Color.parseColor("#c2c2c2"));
                    dynamic_layout.addView(dividerview);

                    RelativeLayout optionRelativeLayout = new RelativeLayout(getActivity());
                    optionRelativeLayout.setPadding(40, 20, 10, 0);

                    // Content is pinned to the row's left edge.
                    if(!content.equals("-1")) {
                        RelativeLayout.LayoutParams tTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        TextView optionTextView = new TextView(getActivity());
                        optionTextView.setText(content);
                        optionTextView.setGravity(Gravity.LEFT);
                        optionTextView.setTextSize(16);
                        optionTextView.setTextColor(Color.parseColor("#353535"));
                        optionTextView.setLayoutParams(tTextLayoutParams);
                        optionTextView.setPadding(5, 20, 5, 20);
                        optionRelativeLayout.addView(optionTextView);
                    }

                    // Value is pinned to the row's right edge, so both can share one row.
                    if(!value.equals("-1")) {
                        RelativeLayout.LayoutParams tTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        TextView optionTextView = new TextView(getActivity());
                        optionTextView.setText(value);
                        optionTextView.setGravity(Gravity.LEFT);
                        optionTextView.setTextSize(16);
                        optionTextView.setTextColor(Color.parseColor("#353535"));
                        optionTextView.setLayoutParams(tTextLayoutParams);
                        optionTextView.setPadding(5, 20, 5, 20);
                        optionRelativeLayout.addView(optionTextView);
                    }

                    dynamic_layout.addView(optionRelativeLayout);
                }
            }

            EmergencyControlOptions newcontrol = new EmergencyControlOptions();
            newcontrol.id = Integer.valueOf(id);
            newcontrol.elem_id = Integer.valueOf(field.getString("elem_id"));
            newcontrol.type = type;
            newcontrol.visibility = visibility;
            newcontrol.required = false;
            newcontrol.view = view;
            getParentActivity().addControlToList(newcontrol);
        }else if(type == 3) { //Divider(Horizontal line)
            // A plain horizontal line; only id, extra and elem_id are read for it.
            final String id = field.getString("id");

            JSONObject extras = field.getJSONObject("extra");
            boolean visibility = true;

            if(extras != null) {
                if(extras.has("visibility"))
                    visibility = extras.getBoolean("visibility");
            }

            View dividerview = new View(getActivity());
            // Uses the label suffix, e.g. id "12" gives 120.
            dividerview.setId(Integer.valueOf(id + "0"));
            LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            rLayoutParams.setMargins(0, 20, 0, 0);
            dividerview.setLayoutParams(rLayoutParams);
            dividerview.setBackgroundColor(Color.parseColor("#c2c2c2"));
            dynamic_layout.addView(dividerview);

            // The visibility flag is stored on the record only; the line itself is added as is.
            EmergencyControlOptions newcontrol = new EmergencyControlOptions();
            newcontrol.id = Integer.valueOf(id);
            newcontrol.elem_id = Integer.valueOf(field.getString("elem_id"));
            newcontrol.type = type;
            newcontrol.visibility = visibility;
            newcontrol.required = false;
            newcontrol.view = view;
            getParentActivity().addControlToList(newcontrol);
        }else if(type == 1) { //Single choice (radio buttons)
            // Parsing requires required, continueselect and visibility once extra is present;
            // there is no show rule for this type.
            final String id = field.getString("id");
            String name = field.getString("name");
            JSONObject extras = field.getJSONObject("extra");
            boolean required = false;
            boolean continueselect = false;
            boolean visibility = true;
            boolean triggershow = false;
            String value = "";

            if(field.has("value"))
                value = field.getString("value");

            if(extras != null) {
                required = extras.getBoolean("required");
                // When true, a tap on a selectable option also moves the activity to the next
                // item.
                continueselect = extras.getBoolean("continueselect");
                visibility = extras.getBoolean("visibility");

                if(extras.has("triggershow"))
                    triggershow = extras.getBoolean("triggershow");
            }

            if(!TextUtils.isEmpty(name)) {
                LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tLayoutParams.setMargins(5, 20, 5, 20);

                TextView pageTitleTextView = new TextView(getActivity());
                pageTitleTextView.setId(Integer.valueOf(id + "0"));
                pageTitleTextView.setText(name);
                pageTitleTextView.setGravity(Gravity.CENTER);
                pageTitleTextView.setBackgroundColor(Color.parseColor("#263238"));
                pageTitleTextView.setTextSize(16);
                pageTitleTextView.setTextColor(Color.parseColor("#ffffff"));
                pageTitleTextView.setLayoutParams(tLayoutParams);
                pageTitleTextView.setPadding(0, 30, 0, 30);
                dynamic_layout.addView(pageTitleTextView);
            }

            // "options" is required; an empty array leaves just the title.
            JSONArray optionsArray = field.getJSONArray("options");
            // Captured as final so the click listeners can clear every button of this control.
            final int numofoptions = optionsArray.length();

            for(int i=0;i < optionsArray.length();i++) {
                JSONObject option = (JSONObject)optionsArray.get(i);
                String value_option = option.getString("value");

                RelativeLayout optionRelativeLayout = new RelativeLayout(getActivity());
                // Row ids are id followed by i + 1, e.g. option 2 of id "12" gives 123.
                optionRelativeLayout.setId(Integer.valueOf(id + String.valueOf(i + 1)));
                optionRelativeLayout.setPadding(40, 20, 10, 0);

                RelativeLayout.LayoutParams tTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                TextView optionTextView = new TextView(getActivity());
                optionTextView.setId(Integer.valueOf(id + String.valueOf(i) + "0"));
                optionTextView.setText(option.getString("name"));
                optionTextView.setGravity(Gravity.LEFT);
                optionTextView.setTextSize(16);
                optionTextView.setTextColor(Color.parseColor("#353535"));
                optionTextView.setLayoutParams(tTextLayoutParams);
                optionTextView.setPadding(5, 20, 5, 20);
                optionRelativeLayout.addView(optionTextView);

                RelativeLayout.LayoutParams tRadioLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tRadioLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tRadioLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The radio button is placed on the right and vertically centred in the option
                // row.
                RadioButton radioButton =  new RadioButton(getActivity());
                radioButton.setId(Integer.valueOf(id + String.valueOf(i) + "1"));
                radioButton.setText("");
                radioButton.setPadding(0, 0, 20, 0);
                // The button ignores taps, so they reach the row's click listener, which manages
                // the checked state itself.
                radioButton.setClickable(false);
                radioButton.setButtonDrawable(R.drawable.c_zoom_radiobutton);
                radioButton.setLayoutParams(tRadioLayoutParams);
                radioButton.setChecked(!TextUtils.isEmpty(value) && value.equals(value_option)); // a saved choice is an option value
                optionRelativeLayout.addView(radioButton);
                // The tag carries the option's index and value, so the click code learns which row
                // was tapped from the view alone.
                optionRelativeLayout.setTag(new MultiSelectListTags(i, value_option));
                dynamic_layout.addView(optionRelativeLayout);

                // An optional non-empty "comments" text is shown as a smaller grey line under the
                // row, with id id + i + "2".
                if(option.has("comments")) {
                    String comments = option.getString("comments");

                    if (!TextUtils.isEmpty(comments)) {
                        TextView optionSubTextView = new TextView(getActivity());
                        optionSubTextView.setId(Integer.valueOf(id + String.valueOf(i) + "2"));
                        optionSubTextView.setText(comments);
                        optionSubTextView.setGravity(Gravity.LEFT);
                        optionSubTextView.setTextSize(14);
                        optionSubTextView.setTextColor(Color.parseColor("#353535"));
                        optionSubTextView.setPadding(45, 10, 100, 10);
                        optionSubTextView.setTextColor(Color.parseColor("#8f8f8f"));
                        dynamic_layout.addView(optionSubTextView);
                    }
                }

                // Copied into a final local so the anonymous listener can read it.
                final boolean finalcontinueselect = continueselect;

                // An option whose value is "-1" cannot be chosen: its row only opens the
                // not-supported dialog and never changes the value or the buttons.
                if(value_option.equals("-1")) {
                    optionRelativeLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            getParentActivity().showNotSupportedDialog();
                        }
                    });
                } else {
                    optionRelativeLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The stored value is the option's value string, not its index.
                            MultiSelectListTags tags = (MultiSelectListTags) v.getTag();
                            String pos = String.valueOf(tags.pos);
                            String value = tags.value;

                            getParentActivity().updateControlValue(Integer.valueOf(id), value);

                            // The buttons sit in separate rows rather than one RadioGroup, so
                            // exclusivity is done by hand: clear all numofoptions buttons, then
                            // check the tapped one. E.g. with three options, tapping index 1 of id
                            // "12" clears 1201, 1211 and 1221, then checks 1211.
                            for(int j=0; j < numofoptions; j++) {
                                RadioButton _radioButton = (RadioButton)view.findViewById(Integer.valueOf(id + String.valueOf(j) + "1"));
                                _radioButton.setChecked(false);
                            }

                            RadioButton subradioButton = (RadioButton)view.findViewById(Integer.valueOf(id + String.valueOf(pos) + "1"));
                            subradioButton.setChecked(true);

                            // Navigation happens only after the value is stored and the button is
                            // shown as checked.
                            if(finalcontinueselect)
                                ((EmergencyServicesSubscribeActivity)getActivity()).goToNextItem(true);
                        }
                    });
                }

                // A thin divider follows every option row, including the last one.
                View dividerview = new View(getActivity());
                LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                rLayoutParams.setMargins(0, 20, 0, 0);
                dividerview.setLayoutParams(rLayoutParams);
                dividerview.setBackgroundColor(Color.parseColor("#c2c2c2"));
                dynamic_layout.addView(dividerview);
            }

            // The registered value is the saved option value, or an empty string when none was
            // saved.
            EmergencyControlOptions newcontrol = new EmergencyControlOptions();
            newcontrol.id = Integer.valueOf(id);
            newcontrol.elem_id = Integer.valueOf(field.getString("elem_id"));
            newcontrol.type = type;
            newcontrol.visibility = visibility;
            newcontrol.required = required;
            newcontrol.triggershow = triggershow;
            newcontrol.view = view;
            newcontrol.value = value;
            getParentActivity().addControlToList(newcontrol);

            // With a saved value, the activity is told after registration, so it receives the
            // restored choice.
            if(!TextUtils.isEmpty(value)) {
                // The button of the option with this value was checked in the loop above.
                getParentActivity().updateControlValue(Integer.valueOf(id), value);
            }
        }else if(type == 4) { //Multiple choice (check boxes)
            // Parsing matches the single choice branch, but continueselect is not read, so
            // selecting never moves to the next item.
            final String id = field.getString("id");
            String name = field.getString("name");
            JSONObject extras = field.getJSONObject("extra");
            boolean required = false;
            boolean visibility = true;
            boolean triggershow = false;
            String value = "";

            if(field.has("value"))
                value = field.getString("value");

            if(extras != null) {
                required = extras.getBoolean("required");
                visibility = extras.getBoolean("visibility");

                if(extras.has("triggershow"))
                    triggershow = extras.getBoolean("triggershow");
            }

            if(!TextUtils.isEmpty(name)) {
                LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tLayoutParams.setMargins(5, 20, 5, 20);

                TextView pageTitleTextView = new TextView(getActivity());
                pageTitleTextView.setId(Integer.valueOf(id + "0"));
                pageTitleTextView.setText(name);
                pageTitleTextView.setGravity(Gravity.CENTER);
                pageTitleTextView.setBackgroundColor(Color.parseColor("#263238"));
                pageTitleTextView.setTextSize(16);
                pageTitleTextView.setTextColor(Color.parseColor("#ffffff"));
                pageTitleTextView.setLayoutParams(tLayoutParams);
                pageTitleTextView.setPadding(0, 30, 0, 30);
                dynamic_layout.addView(pageTitleTextView);
            }

            JSONArray optionsArray = field.getJSONArray("options");
            final int numofoptions = optionsArray.length();

            for(int i=0;i < optionsArray.length();i++) {
                JSONObject option = (JSONObject)optionsArray.get(i);
                String value_option= option.getString("value");

                RelativeLayout optionRelativeLayout = new RelativeLayout(getActivity());
                // Same row id scheme as single choice, e.g. option 2 of id "12" gives 123.
                optionRelativeLayout.setId(Integer.valueOf(id + String.valueOf(i + 1)));
                optionRelativeLayout.setPadding(40, 20, 10, 0);

                RelativeLayout.LayoutParams tTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                TextView optionTextView = new TextView(getActivity());
                optionTextView.setId(Integer.valueOf(id + String.valueOf(i) + "0"));
                optionTextView.setText(option.getString("name"));
                optionTextView.setGravity(Gravity.LEFT);
                optionTextView.setTextSize(16);
                optionTextView.setTextColor(Color.parseColor("#353535"));
                optionTextView.setLayoutParams(tTextLayoutParams);
                optionTextView.setPadding(5, 20, 5, 20);
                optionRelativeLayout.addView(optionTextView);

                RelativeLayout.LayoutParams tRadioLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tRadioLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tRadioLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Each option gets its own check box on the right, with id id + i + "1".
                CheckBox checkboxButton =  new CheckBox(getActivity());
                checkboxButton.setId(Integer.valueOf(id + String.valueOf(i) + "1"));
                checkboxButton.setText("");
                checkboxButton.setPadding(0, 0, 20, 0);
                // Not clickable, so taps fall through to the row listener, which toggles the box.
                checkboxButton.setClickable(false);
                checkboxButton.setLayoutParams(tRadioLayoutParams);
                optionRelativeLayout.addView(checkboxButton);
                optionRelativeLayout.setTag(new MultiSelectListTags(i, value_option));
                dynamic_layout.addView(optionRelativeLayout);

                if(option.has("comments")) {
                    String comments = option.getString("comments");

                    if (!TextUtils.isEmpty(comments)) {
                        TextView optionSubTextView = new TextView(getActivity());
                        optionSubTextView.setId(Integer.valueOf(id + String.valueOf(i) + "2"));
                        optionSubTextView.setText(comments);
                        optionSubTextView.setGravity(Gravity.LEFT);
                        optionSubTextView.setTextSize(14);
                        optionSubTextView.setTextColor(Color.parseColor("#353535"));
                        optionSubTextView.setPadding(45, 10, 100, 10);
                        optionSubTextView.setTextColor(Color.parseColor("#8f8f8f"));
                        dynamic_layout.addView(optionSubTextView);
                    }
                }

                // As with single choice, a "-1" option only opens the not-supported dialog.
                if(value_option.equals("-1")) {
                    optionRelativeLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            getParentActivity().showNotSupportedDialog();
                        }
                    });
                } else {
                    optionRelativeLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Only tags.pos is used here; the multiple choice value is built from
                            // option positions, not option values.
                            MultiSelectListTags tags = (MultiSelectListTags) v.getTag();
                            String pos = String.valueOf(tags.pos);
                            String value = "";

                            CheckBox _checkBox = (CheckBox)view.findViewById(Integer.valueOf(id + String.valueOf(pos) + "1"));
                            boolean ischecked = _checkBox.isChecked();

                            // Toggles the tapped row's box by looking it up again through the root
                            // view.
                            if(!ischecked)
                                ((CheckBox) view.findViewById(Integer.valueOf(id + String.valueOf(pos) + "1"))).setChecked(true);
                            else
                                ((CheckBox) view.findViewById(Integer.valueOf(id + String.valueOf(pos) + "1"))).setChecked(false);

                            // join the positions of all checked options with "%%%"
                            for(int j=0; j < numofoptions; j++) {
                                // With three options of which 0 and 2 are checked, the loop yields
                                // "0%%%2"; with none checked, an empty string is reported.
                                CheckBox _subcheckBox = (CheckBox)view.findViewById(Integer.valueOf(id + String.valueOf(j) + "1"));
                                boolean subischecked = _subcheckBox.isChecked();

                                if(subischecked) {
                                    if(!value.equals(""))
                                        value = value + "%%%";

                                    value = value + String.valueOf(j);
                                }
                            }

                            getParentActivity().updateControlValue(Integer.valueOf(id), value);
                        }
                    });
                }

                View dividerview = new View(getActivity());
                LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                rLayoutParams.setMargins(0, 20, 0, 0);
                dividerview.setLayoutParams(rLayoutParams);
                dividerview.setBackgroundColor(Color.parseColor("#c2c2c2"));
                dynamic_layout.addView(dividerview);
            }

            // The registered value is the saved position list as given, e.g. "0%%%2".
            EmergencyControlOptions newcontrol = new EmergencyControlOptions();
            newcontrol.id = Integer.valueOf(id);
            newcontrol.elem_id = Integer.valueOf(field.getString("elem_id"));
            newcontrol.type = type;
            newcontrol.visibility = visibility;
            newcontrol.required = required;
            newcontrol.triggershow = triggershow;
            newcontrol.view = view;
            newcontrol.value = value;
            getParentActivity().addControlToList(newcontrol);

            // The saved value is read back as positions: "0%%%2" on id "12" checks boxes 1201 and
            // 1221. Every part must be an option index, because the box found for it is used
            // directly.
            if(!TextUtils.isEmpty(value)) {
                String[] valuesarr = value.split("%%%");

                for(int j = 0; j < valuesarr.length; j++) {
                    CheckBox _checkBox = (CheckBox)view.findViewById(Integer.valueOf(id + String.valueOf(valuesarr[j]) + "1"));
                    _checkBox.setChecked(true);
                }

                // The boxes have no change listener, so the setChecked calls above send nothing;
                // this call reports the restored value.
                getParentActivity().updateControlValue(Integer.valueOf(id), value);
            }
        }else if(type == 5) { //Choice list (spinner)
            // Parsing matches the other choice types; continueselect must exist in extra but does
            // not affect this control.
            final String id = field.getString("id");
            String name = field.getString("name");
            JSONObject extras = field.getJSONObject("extra");
            boolean required = false;
            boolean visibility = true;
            boolean triggershow = false;
            String value = "";

            if(field.has("value"))
                value = field.getString("value");

            if(extras != null) {
                required = extras.getBoolean("required");
                extras.getBoolean("continueselect");
                visibility = extras.getBoolean("visibility");

                if(extras.has("triggershow"))
                    triggershow = extras.getBoolean("triggershow");
            }

            if(!TextUtils.isEmpty(name)) {
                LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tLayoutParams.setMargins(5, 20, 5, 20);

                TextView pageTitleTextView = new TextView(getActivity());
                pageTitleTextView.setId(Integer.valueOf(id + "0"));
                pageTitleTextView.setText(name);
                pageTitleTextView.setGravity(Gravity.CENTER);
                pageTitleTextView.setBackgroundColor(Color.parseColor("#263238"));
                pageTitleTextView.setTextSize(16);
                pageTitleTextView.setTextColor(Color.parseColor("#ffffff"));
                pageTitleTextView.setLayoutParams(tLayoutParams);
                pageTitleTextView.setPadding(0, 30, 0, 30);
                dynamic_layout.addView(pageTitleTextView);
            }

            // A dropdown that takes the main control id, id + "1".
            final Spinner controlSpinner = new Spinner(getActivity());
            controlSpinner.setId(Integer.valueOf(id + "1"));
            controlSpinner.setVisibility( (visibility ? View.VISIBLE : View.GONE) );
            // The id string is kept as the spinner's tag, so the listener reads the control id
            // from the AdapterView it receives.
            controlSpinner.setTag(id);
            controlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Reports the selected position, not the option's name or value; e.g. choosing the
                // third entry stores "2".
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long lid) {
                    Integer controlid = Integer.valueOf(parent.getTag().toString());
                    getParentActivity().updateControlValue(Integer.valueOf(controlid), String.valueOf(pos));
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            JSONArray optionsArray = field.getJSONArray("options");
            List<String> value_parts =  new ArrayList<String>();

            // Only each option's "name" is read, and entries keep array order, so adapter
            // positions match indices into options.
            for(int i=0;i < optionsArray.length();i++) {
                JSONObject option = (JSONObject)optionsArray.get(i);
                String name_option = option.getString("name");

                value_parts.add(name_option);
            }

            // Uses the platform's standard spinner item and dropdown layouts.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, value_parts);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            controlSpinner.setAdapter(spinnerArrayAdapter);
            dynamic_layout.addView(controlSpinner);

            EmergencyControlOptions newcontrol = new EmergencyControlOptions();
            newcontrol.id = Integer.valueOf(id);
            newcontrol.elem_id = Integer.valueOf(field.getString("elem_id"));
            newcontrol.type = type;
            newcontrol.visibility = visibility;
            newcontrol.required = required;
            newcontrol.triggershow = triggershow;
            newcontrol.view = view;
            newcontrol.value = value;
            getParentActivity().addControlToList(newcontrol);

            // Restoring runs after setAdapter, so the saved position indexes into entries that are
            // already loaded; the value must be a numeric position string.
            if(!TextUtils.isEmpty(value)) {
                controlSpinner.setSelection(Integer.valueOf(value));
            }
        }
    }

    /**
     * Row tag pairing an option's index with its value string; one is created per option row in
     * the single and multiple choice branches.
     */
    public class MultiSelectListTags
    {
        public int pos;
        public String value;

        public MultiSelectListTags(int _pos, String _value)
        {
            pos = _pos;
            value = _value;
        }
    }

    /**
     * Adds the page heading, which is the first child of dynamic_layout because onCreateView calls
     * this before any field is built. It gets no id and is not registered with the activity.
     */
    private void addDynamicPageTitle(String pagename)
    {
        LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tLayoutParams.setMargins(0, 0, 0, 20);

        TextView pageTitleTextView = new TextView(getActivity());
        pageTitleTextView.setText(pagename);
        pageTitleTextView.setGravity(Gravity.CENTER);
        pageTitleTextView.setTextSize(20);
        pageTitleTextView.setTextColor(Color.parseColor("#333333"));
        pageTitleTextView.setLayoutParams(tLayoutParams);
        dynamic_layout.addView(pageTitleTextView);
    }

    /**
     * Posts the scroll to the current thread's queue instead of scrolling at once, so it runs
     * after the focus change that triggered it has been handled.
     */
    private final void focusOnView(final View control){
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // getTop is the control's offset inside its parent, dynamic_layout; x stays 0, so
                // only vertical scrolling happens.
                sub_scrollview.scrollTo(0, control.getTop());
            }
        });
    }
}
