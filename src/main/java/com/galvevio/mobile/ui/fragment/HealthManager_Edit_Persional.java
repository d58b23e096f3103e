/*
 * Drives a three-page questionnaire screen that loads a user's saved answers, keeps groups of
 * check boxes and radio buttons consistent with each other, and submits the answers to the server.
 * init binds every view through the host activity. When the application holds a non-zero
 * accountId, init also posts a fetch whose reply comes back through callbackData as code 55 and is
 * applied by initCheckVal and setval. The last page's button first posts the name and birthday as
 * code 57. That reply runs setDataJson to validate and serialise the answers into datamap, lists
 * the numbers of unanswered questions, and then posts the submission as code 56. Every reply
 * passes through mHandler, so view updates happen on the handler's thread.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil2;
import com.galvevio.mobile.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the clicks of every registered view in one onClick that switches on the view id. The
 * host activity must implement OnBaseActivityListener and OnInputMethodManagerListener, because
 * onAttach casts it to both.
 */
public class HealthManager_Edit_Persional extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Shown with no input type and edited only through datePicker. Its text is sent as the
	 * birthday in the user-info update and is copied to appContext.birthday after a successful
	 * reply.
	 */
	private TextView              birthday;
	private EditText              name;
	/**
	 * One picker instance serves the birthday field and every P9 date field. Each opener checks
	 * isAdded first, so the same fragment is never shown twice at once.
	 */
	private DatePickerFragment    datePicker=new DatePickerFragment();
	
	/**
	 * The three pages of the form. Each paging case in onClick sets one of them VISIBLE and the
	 * other two GONE.
	 */
	private LinearLayout              lay1,lay2,lay3;
	/**
	 * Single-choice options. P5_1 to P5_4 are kept exclusive by setBloodVisibility, and P8_1 and
	 * P8_22 hide or show the P8_2 text field.
	 */
	private RadioButton 			  P1_1,P1_2,P5_1,P5_2,P5_3,P5_4,P5_5,P5_6,
	                                  P8_1,P8_22,P10_1,P10_2,P11_1,P11_2;
	/**
	 * P2_1, P3_1, P4_1 and P12_1 to P12_3 hold numbers that setDataJson range-checks. P6_5, P8_2
	 * and P9_11 hold text that is sent with the boxes P6_55, P8_22 and P9_111, and each is shown
	 * only while its box is ticked.
	 */
	private EditText                 P3_1,P4_1,P2_1,P8_2,P12_1,P12_2,P12_3,P6_5,
	                                  P9_11;
	/**
	 * Date fields paired with the boxes P9_22 to P9_100: P9_22 goes with P9_2, and so on up to
	 * P9_100 with P9_10. Each field is filled with today's date when its box is ticked and is then
	 * edited through datePicker.
	 */
	private TextView                 P9_2,P9_3,P9_4,P9_5,P9_6,P9_7,P9_8,P9_9,P9_10;
	/**
	 * Multi-choice boxes in three groups, P6, P7 and P9. In each group, P6_1, P7_1 or P9_1 clears
	 * every other box in the group, and ticking any other box clears it, through the
	 * set*Visibility helpers.
	 */
	private CheckBox                 P9_100,P9_111,P9_1,P9_22,P9_33,P9_44,P9_55,
	                                  P9_66,P9_77,P9_88,P9_99,P6_55,
	                                  P6_1,P6_2,P6_3,P6_4,
	                                  P7_1,P7_2,P7_3,P7_4;
	private Button                    pageUP1,pageUP2,pageUP3,
	                                  pageDown1,pageDown2,pageDown3;
	/**
	 * Shared application state. accountId gates the requests, and username and birthday both seed
	 * the name fields and receive their values after a successful update.
	 */
	private AnyCheckApplication               appContext;
	/**
	 * Reused buffer of unanswered question numbers, each followed by a comma. It is emptied with
	 * setLength(0) before every check in the code-57 reply.
	 */
	private StringBuffer markNumber;
	/**
	 * Root layout of the form. Tapping it passes the view to the host's input-method listener.
	 */
	private LinearLayout                     persionLay;
	
	/**
	 * Both casts throw ClassCastException if the activity lacks the interface, so this fragment
	 * can only be attached to an activity that implements both.
	 */
	@Override
	public void onAttach(Activity activity) {
		onBaseActivityListener=(OnBaseActivityListener) activity;
		onInputMethodManagerListener=(OnInputMethodManagerListener) activity;
		super.onAttach(activity);
	}
	/**
	 * Inflates without a parent. All later lookups go through the activity rather than through the
	 * view returned here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_persion_edit, null);
	}

	/**
	 * Adds nothing to the bundle. Answers shown after a recreation come from the server fetch that
	 * init repeats.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * init must run after the layout is part of the activity's hierarchy, because every view is
	 * found with getActivity().findViewById. By the time this callback runs, the inflated view has
	 * been added to its container.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// datamap gets two slots: index 0 for the answers JSON and index 1 for the question-code
		// JSON. Both are written only by a successful setDataJson.
		appContext=AnyCheckApplication.getInstance();
		markNumber=new StringBuffer();
		datamap=new String[2];
		
		persionLay=(LinearLayout) getActivity().findViewById(R.id.persionLay);
		persionLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onInputMethodManagerListener.onInput(v);
				
			}
		});
		
		
		
		// Each lookup searches the whole activity, so these ids must be unique across the activity
		// layout, not only within this fragment.
		lay1=(LinearLayout) getActivity().findViewById(R.id.lay1);
		lay2=(LinearLayout) getActivity().findViewById(R.id.lay2);
		lay3=(LinearLayout) getActivity().findViewById(R.id.lay3);
		
		name=(EditText) getActivity().findViewById(R.id.name);
		birthday=(TextView) getActivity().findViewById(R.id.birthday);
		// Prefills name and birthday from application state before any server data arrives. The
		// fetched answers never touch these two fields.
		name.setText(appContext.username);
		birthday.setText(appContext.birthday);
		// TYPE_NULL keeps the soft keyboard from opening, so a tap reaches onClick and opens the
		// date picker instead.
		birthday.setInputType(InputType.TYPE_NULL);
		birthday.setOnClickListener(this);
		name.requestFocus(name.getText().length());
		
		// Fields read by setDataJson, setval and the completeness check. These have no click
		// listeners because nothing else depends on their state.
		P1_1=(RadioButton) getActivity().findViewById(R.id.P1_1);
		P1_2=(RadioButton) getActivity().findViewById(R.id.P1_2);
		P3_1=(EditText) getActivity().findViewById(R.id.P3_1);
		P4_1=(EditText) getActivity().findViewById(R.id.P4_1);
		P2_1=(EditText) getActivity().findViewById(R.id.p2_1);
		P12_1=(EditText) getActivity().findViewById(R.id.P12_1);
		P12_2=(EditText) getActivity().findViewById(R.id.P12_2);
		P12_3=(EditText) getActivity().findViewById(R.id.P12_3);
		P10_1=(RadioButton) getActivity().findViewById(R.id.P10_1);
		P10_2=(RadioButton) getActivity().findViewById(R.id.P10_2);
		P11_1=(RadioButton) getActivity().findViewById(R.id.P11_1);
		P11_2=(RadioButton) getActivity().findViewById(R.id.P11_2);
		
		
		
		// Only P5_1 to P5_4 get click listeners. Clicking P5_5 or P5_6 therefore does not clear
		// the other blood options here.
		P5_1=(RadioButton) getActivity().findViewById(R.id.P5_1);
		P5_2=(RadioButton) getActivity().findViewById(R.id.P5_2);
		P5_3=(RadioButton) getActivity().findViewById(R.id.P5_3);
		P5_4=(RadioButton) getActivity().findViewById(R.id.P5_4);
		P5_5=(RadioButton) getActivity().findViewById(R.id.P5_5);
		P5_6=(RadioButton) getActivity().findViewById(R.id.P5_6);
		
		P5_1.setOnClickListener(this);
		P5_2.setOnClickListener(this);
		P5_3.setOnClickListener(this);
		P5_4.setOnClickListener(this);
		
		// P6_5 is the free-text field for the P6_55 box. It is shown or hidden in onClick and in
		// setMedicineVisibility.
		P6_1=(CheckBox) getActivity().findViewById(R.id.P6_1);
		P6_2=(CheckBox) getActivity().findViewById(R.id.P6_2);
		P6_3=(CheckBox) getActivity().findViewById(R.id.P6_3);
		P6_4=(CheckBox) getActivity().findViewById(R.id.P6_4);
		P6_5=(EditText) getActivity().findViewById(R.id.P6_5);
		P6_55=(CheckBox) getActivity().findViewById(R.id.P6_55);
		
		P6_1.setOnClickListener(this);
		P6_2.setOnClickListener(this);
		P6_3.setOnClickListener(this);
		P6_4.setOnClickListener(this);
		P6_55.setOnClickListener(this);
		
		P7_1=(CheckBox) getActivity().findViewById(R.id.P7_1);
		P7_2=(CheckBox) getActivity().findViewById(R.id.P7_2);
		P7_3=(CheckBox) getActivity().findViewById(R.id.P7_3);
		P7_4=(CheckBox) getActivity().findViewById(R.id.P7_4);
		P7_1.setOnClickListener(this);
		P7_2.setOnClickListener(this);
		P7_3.setOnClickListener(this);
		P7_4.setOnClickListener(this);
		
		
		// P8_2 is the text field that P8_22 reveals and P8_1 hides.
		P8_1=(RadioButton) getActivity().findViewById(R.id.P8_1);
		P8_22=(RadioButton) getActivity().findViewById(R.id.P8_22);
		P8_2=(EditText) getActivity().findViewById(R.id.P8_2);
		
		P8_1.setOnClickListener(this);
		P8_22.setOnClickListener(this);
		
		// P9_1 is the group's exclusive box, and P9_2 to P9_10 are the date fields of the boxes
		// bound below.
		P9_1=(CheckBox) getActivity().findViewById(R.id.P9_1);
		P9_2=(TextView) getActivity().findViewById(R.id.P9_2);
		P9_3=(TextView) getActivity().findViewById(R.id.P9_3);
		P9_4=(TextView) getActivity().findViewById(R.id.P9_4);
		P9_5=(TextView) getActivity().findViewById(R.id.P9_5);
		P9_6=(TextView) getActivity().findViewById(R.id.P9_6);
		P9_7=(TextView) getActivity().findViewById(R.id.P9_7);
		P9_8=(TextView) getActivity().findViewById(R.id.P9_8);
		P9_9=(TextView) getActivity().findViewById(R.id.P9_9);
		P9_10=(TextView) getActivity().findViewById(R.id.P9_10);
		P9_11=(EditText) getActivity().findViewById(R.id.P9_11);
		
		P9_2.setOnClickListener(this);
		P9_3.setOnClickListener(this);
		P9_4.setOnClickListener(this);
		P9_5.setOnClickListener(this);
		P9_6.setOnClickListener(this);
		P9_7.setOnClickListener(this);
		P9_8.setOnClickListener(this);
		P9_9.setOnClickListener(this);
		P9_10.setOnClickListener(this);
		
		// Same reason as for birthday: no keyboard, so a tap opens the picker.
		P9_2.setInputType(InputType.TYPE_NULL);
		P9_3.setInputType(InputType.TYPE_NULL);
		P9_4.setInputType(InputType.TYPE_NULL);
		P9_5.setInputType(InputType.TYPE_NULL);
		P9_6.setInputType(InputType.TYPE_NULL);
		P9_7.setInputType(InputType.TYPE_NULL);
		P9_8.setInputType(InputType.TYPE_NULL);
		P9_9.setInputType(InputType.TYPE_NULL);
		P9_10.setInputType(InputType.TYPE_NULL);
		
		P9_22=(CheckBox) getActivity().findViewById(R.id.P9_22);
		P9_33=(CheckBox) getActivity().findViewById(R.id.P9_33);
		P9_44=(CheckBox) getActivity().findViewById(R.id.P9_44);
		P9_55=(CheckBox) getActivity().findViewById(R.id.P9_55);
		P9_66=(CheckBox) getActivity().findViewById(R.id.P9_66);
		P9_77=(CheckBox) getActivity().findViewById(R.id.P9_77);
		P9_88=(CheckBox) getActivity().findViewById(R.id.P9_88);
		P9_99=(CheckBox) getActivity().findViewById(R.id.P9_99);
		P9_100=(CheckBox) getActivity().findViewById(R.id.P9_100);
		P9_111=(CheckBox) getActivity().findViewById(R.id.P9_111);
		
		P9_1.setOnClickListener(this);
		P9_22.setOnClickListener(this);
		P9_33.setOnClickListener(this);
		P9_44.setOnClickListener(this);
		P9_55.setOnClickListener(this);
		P9_66.setOnClickListener(this);
		P9_77.setOnClickListener(this);
		P9_88.setOnClickListener(this);
		P9_99.setOnClickListener(this);
		P9_100.setOnClickListener(this);
		P9_111.setOnClickListener(this);
		
		// Each page has an up and a down button. pageDown3 on the last page starts the
		// save-and-submit chain.
		pageUP1=(Button) getActivity().findViewById(R.id.pageUP1);
		pageUP2=(Button) getActivity().findViewById(R.id.pageUP2);
		pageUP3=(Button) getActivity().findViewById(R.id.pageUP3);
		pageDown1=(Button) getActivity().findViewById(R.id.pageDown1);
		pageDown2=(Button) getActivity().findViewById(R.id.pageDown2);
		pageDown3=(Button) getActivity().findViewById(R.id.pageDown3);
		pageUP1.setOnClickListener(this);
		pageUP2.setOnClickListener(this);
		pageUP3.setOnClickListener(this);
		pageDown1.setOnClickListener(this);
		pageDown2.setOnClickListener(this);
		pageDown3.setOnClickListener(this);
		
		// Stored answers are requested only when accountId is non-zero. Request code 55 returns
		// through callbackData and is applied in mHandler by initCheckVal. If building the request
		// throws JSONException, only the stack trace is printed, and the form keeps just the
		// prefilled name and birthday.
		HashMap<String, String> map=new HashMap<String,String>();
		if(appContext.accountId!=0){
			map.put("accountId",appContext.accountId+"");
			try {
				AnsynHttpRequest.requestByPost(getActivity(), "https://app.health-platform.example/health/survey/case/request/all/answer","", callbackData,55,map, false,false,new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
}

	@Override
	public void onClick(View v) {
		// Every case is chosen by view id. Options only adjust the other widgets in their group,
		// and the sole request sent from here is the user-info update on pageDown3.
		switch (v.getId()) {
		case R.id.birthday:
			// Passes the field and its current value to the picker, and shows it only when it is
			// not already attached.
			if(!datePicker.isAdded()){
				datePicker.setEdit(birthday,appContext.birthday);
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		// The argument is the index of the clicked button among P5_1 to P5_4, and
		// setBloodVisibility clears the other three.
		case R.id.P5_1:
			setBloodVisibility(0);
			break;
		case R.id.P5_2:
			setBloodVisibility(1);
			break;
		case R.id.P5_3:
			setBloodVisibility(2);
			break;
		case R.id.P5_4:
			setBloodVisibility(3);
			break;
		// Page 1 to page 2. pageUP2 goes back to page 1, pageDown2 forward to page 3, and pageUP3
		// back to page 2.
		case R.id.pageDown1:
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.VISIBLE);
			lay3.setVisibility(View.GONE);
			break;
		// Each click runs the helper whatever the box's new state. Unticking P6_2, for example,
		// still leaves P6_1 cleared.
		case R.id.P6_1:
			setMedicineVisibility(false);
			break;
		case R.id.P6_2:
			setMedicineVisibility(true);
			break;
		case R.id.P6_3:
			setMedicineVisibility(true);
			break;
		case R.id.P6_4:
			setMedicineVisibility(true);
			break;
		// The free-text field follows the box: shown while it is ticked, hidden when it is
		// unticked.
		case R.id.P6_55:
			setMedicineVisibility(true);
			if(P6_55.isChecked()){
				P6_5.setVisibility(View.VISIBLE);
			}else{
				P6_5.setVisibility(View.GONE);
			}
			break;
		// P7 follows the same pattern as P6, but without a text field.
		case R.id.P7_1:			
			setHistoryVisibility(false);
			break;
		case R.id.P7_2:
			setHistoryVisibility(true);
			P7_2.setVisibility(View.VISIBLE);
			break;
		case R.id.P7_3:
			setHistoryVisibility(true);
			break;
		case R.id.P7_4:
			setHistoryVisibility(true);
			break;
		// P8_1 hides the text field and P8_22 shows it. Any text already typed is kept and is sent
		// only while P8_22 is checked.
		case R.id.P8_1:
			P8_2.setVisibility(View.GONE);
			break;
		case R.id.P8_22:
			P8_2.setVisibility(View.VISIBLE);
			break;
		case R.id.pageUP2:
			lay1.setVisibility(View.VISIBLE);
			lay2.setVisibility(View.GONE);
			lay3.setVisibility(View.GONE);
			break;
		case R.id.pageDown2:
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.GONE);
			lay3.setVisibility(View.VISIBLE);
			break;
		// Clears all ten specific boxes and hides their fields.
		case R.id.P9_1:
			setDiseaseVisibility(false);
			break;
		// Ticking shows the date field prefilled with today's date. Unticking hides it and blanks
		// the text, so a later tick starts again from today.
		case R.id.P9_22:
			setDiseaseVisibility(true);
			if(P9_22.isChecked()){
				P9_2.setVisibility(View.VISIBLE);
				P9_2.setText(DateFormatUtil.getNowDate());;
			} else {
				P9_2.setVisibility(View.GONE);
				P9_2.setText("");
			}
			break;
		// Opens the picker seeded with the field's current text, which is today's date unless the
		// user has changed it.
		case R.id.P9_2:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_2, P9_2.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_33:
			setDiseaseVisibility(true);
			if(P9_33.isChecked()){
				P9_3.setVisibility(View.VISIBLE);
				P9_3.setText(DateFormatUtil.getNowDate());;
			} else {
				P9_3.setVisibility(View.GONE);
				P9_3.setText("");
			}
			break;
		case R.id.P9_3:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_3, P9_3.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_44:
			setDiseaseVisibility(true);
			if(P9_44.isChecked()){
				P9_4.setVisibility(View.VISIBLE);
				P9_4.setText(DateFormatUtil.getNowDate());;
			} else {
				P9_4.setVisibility(View.GONE);
				P9_4.setText("");
			}
			break;
		case R.id.P9_4:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_4, P9_4.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_55:
			setDiseaseVisibility(true);
			if(P9_55.isChecked()){
				P9_5.setVisibility(View.VISIBLE);
				P9_5.setText(DateFormatUtil.getNowDate());;
			} else {
				P9_5.setVisibility(View.GONE);
				P9_5.setText("");
			}
			break;
		case R.id.P9_5:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_5, P9_5.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_66:
			setDiseaseVisibility(true);
			if(P9_66.isChecked()){
				P9_6.setVisibility(View.VISIBLE);
				P9_6.setText(DateFormatUtil.getNowDate());
			} else {
				P9_6.setVisibility(View.GONE);
				P9_6.setText("");
			}
			break;
		case R.id.P9_6:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_6, P9_6.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_77:
			setDiseaseVisibility(true);
			if(P9_77.isChecked()){
				P9_7.setVisibility(View.VISIBLE);
				P9_7.setText(DateFormatUtil.getNowDate());;
			} else {
				P9_7.setVisibility(View.GONE);
				P9_7.setText("");
			}
			break;
		case R.id.P9_7:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_7, P9_7.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_88:
			setDiseaseVisibility(true);
			if(P9_88.isChecked()){
				P9_8.setVisibility(View.VISIBLE);
				P9_8.setText(DateFormatUtil.getNowDate());;
			} else {
				P9_8.setVisibility(View.GONE);
				P9_8.setText("");
			}
			break;
		case R.id.P9_8:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_8, P9_8.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_99:
			setDiseaseVisibility(true);
			if(P9_99.isChecked()){
				P9_9.setVisibility(View.VISIBLE);
				P9_9.setText(DateFormatUtil.getNowDate());;
			} else {
				P9_9.setVisibility(View.GONE);
				P9_9.setText("");
			}
			break;
		case R.id.P9_9:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_9, P9_9.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		case R.id.P9_100:
			setDiseaseVisibility(true);
			if(P9_100.isChecked()){
				P9_10.setVisibility(View.VISIBLE);
				P9_10.setText(DateFormatUtil.getNowDate());
			} else {
				P9_10.setVisibility(View.GONE);
				P9_10.setText("");
			}
			break;
		case R.id.P9_10:
			if(!datePicker.isAdded()){
				datePicker.setEdit(P9_10, P9_10.getText().toString());
				datePicker.show(getFragmentManager(), "datePicker");
			}
			break;
		// Unlike the dated options, this box reveals a free-text field with no prefill, and
		// unticking only hides it.
		case R.id.P9_111:
			setDiseaseVisibility(true);
			if(P9_111.isChecked()){
				P9_11.setVisibility(View.VISIBLE);;
			} else {
				P9_11.setVisibility(View.GONE);
			}
			break;
		case R.id.pageUP3:
			lay1.setVisibility(View.GONE);
			lay2.setVisibility(View.VISIBLE);
			lay3.setVisibility(View.GONE);
			break;
		// The answers are not submitted here. This posts the name and birthday, serialised as one
		// JSON string under dataJson, with the accountId, and the code-57 reply in mHandler
		// continues with validation and submission.
		case R.id.pageDown3:
			HashMap<String, String> mapJson=new HashMap<String,String>();
			mapJson.put("birthday", birthday.getText().toString());
			mapJson.put("username", name.getText().toString());
			String dataJson=JsonUtil2.getJsonStringByEntity(mapJson);
			HashMap<String, String>userinfo=new HashMap<String,String>();
			userinfo.put("accountId",appContext.accountId+"");
			userinfo.put("dataJson",dataJson);
			try {
				AnsynHttpRequest.requestByPost(getActivity(),"https://app.health-platform.example/account/update/userinfo","",callbackData,57,userinfo,false,false,new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 遍历血型checkbox,保证只有一个被选中
	 * */
	private void setBloodVisibility(int state){
		// Example: state 2 (P5_3 clicked) clears P5_1, P5_2 and P5_4. Any value outside 0 to 3
		// changes nothing, and P5_5 and P5_6 are never touched.
		switch (state) {
		case 0:
			P5_2.setChecked(false);
			P5_3.setChecked(false);
			P5_4.setChecked(false);
			break;
		case 1:
			P5_1.setChecked(false);
			P5_3.setChecked(false);
			P5_4.setChecked(false);
			break;	
		case 2:
			P5_1.setChecked(false);
			P5_2.setChecked(false);
			P5_4.setChecked(false);
			break;
		case 3:
			P5_1.setChecked(false);
			P5_2.setChecked(false);
			P5_3.setChecked(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * true means a specific P9 option was clicked, so only P9_1 is cleared. false means P9_1 was
	 * clicked, so all ten specific boxes are cleared and their fields hidden. Hidden fields keep
	 * their text, but setDataJson reads a field only while its box is checked.
	 */
	private void setDiseaseVisibility(boolean isChecked){
		if(isChecked){
			P9_1.setChecked(false);
		}else {
			P9_22.setChecked(false);P9_2.setVisibility(View.GONE);
			P9_33.setChecked(false);P9_3.setVisibility(View.GONE);
			P9_44.setChecked(false);P9_4.setVisibility(View.GONE);
			P9_55.setChecked(false);P9_5.setVisibility(View.GONE);
			P9_66.setChecked(false);P9_6.setVisibility(View.GONE);
			P9_77.setChecked(false);P9_7.setVisibility(View.GONE);
			P9_88.setChecked(false);P9_8.setVisibility(View.GONE);
			P9_99.setChecked(false);P9_9.setVisibility(View.GONE);
			P9_100.setChecked(false);P9_10.setVisibility(View.GONE);
			P9_111.setChecked(false);P9_11.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * true clears the P7_1 box; false clears P7_2 to P7_4.
	 */
	private void setHistoryVisibility(boolean isChecked){
		if(isChecked){
			P7_1.setChecked(false);
		}else{
			P7_2.setChecked(false);
			P7_3.setChecked(false);
			P7_4.setChecked(false);
		}
	}
	/**
	 * true clears P6_1. false clears every specific box and hides the P6_5 field without erasing
	 * its text.
	 */
	private void setMedicineVisibility(boolean isChecked){
		if(isChecked){
			P6_1.setChecked(false);
		}else{
			P6_2.setChecked(false);
			P6_3.setChecked(false);
			P6_4.setChecked(false);
			P6_55.setChecked(false);P6_5.setVisibility(View.GONE);
		}
	}
	/**
	 * Assigned in onAttach and used for progress dialogs, toasts and the input-method call.
	 */
	private OnBaseActivityListener onBaseActivityListener;
	private OnInputMethodManagerListener onInputMethodManagerListener;
	/**
	 * Written at the end of setDataJson and read by both submit paths in the code-57 reply.
	 */
	String[] datamap;
	/**
	 * Walks the groups in question order. It adds one {optionCode, answer} map to datals for each
	 * ticked option or non-empty number field, and adds each group's code to queryJsonmap as that
	 * group is reached. The first failing number check shows a toast and returns false before
	 * datamap is written, so datamap keeps whatever an earlier successful call stored.
	 */
	private boolean setDataJson() {
		List<Map<String, String>> datals=new ArrayList<Map<String, String>>();
		List<String> queryJsonmap =new ArrayList<String>();
		
		queryJsonmap.add("P1");
		// Fixed options send a constant label as the answer. If both buttons in a group are
		// checked, both entries are added.
		if (P1_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P1_1");
			dataJsonmap.put("answer", "男");
			datals.add(dataJsonmap);
		}
		if (P1_2.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P1_2");
			dataJsonmap.put("answer", "女");
			datals.add(dataJsonmap);
		}
		queryJsonmap.add("P2");
		// An empty field is skipped, not rejected. A filled one is refused when
		// StringUtils.check1point reports true, or when its value lies outside 10 to 250
		// inclusive: 9.9 is rejected, while 10 and 250 pass. The typed text, not the parsed
		// double, is what gets sent.
		if (P2_1.getText().length()>0) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			if (StringUtils.check1point(P2_1.getText().toString())) {
				Toast.makeText(getActivity(), "身高保留一位小数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dweight = Double.valueOf(P2_1.getText().toString());
			if (dweight<10||dweight>250) {
				Toast.makeText(getActivity(), "身高合适的输入范围为10 ~ 250", Toast.LENGTH_SHORT).show();
				return false;
			}
			dataJsonmap.put("optionCode", "P2_1");
			dataJsonmap.put("answer", P2_1.getText().toString());
			datals.add(dataJsonmap);
		}
		// Same checks as P2_1, with an inclusive range of 0.1 to 5.0: 0.1 passes and 5.1 is
		// rejected.
		if (P3_1.getText().length()>0) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			if (StringUtils.check1point(P3_1.getText().toString())) {
				Toast.makeText(getActivity(), "左眼视力保留一位小数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dweight = Double.valueOf(P3_1.getText().toString());
			if (dweight<0.1||dweight>5.0) {
				Toast.makeText(getActivity(), "左眼视力合适的输入范围为0.1 ~ 5.0", Toast.LENGTH_SHORT).show();
				return false;
			}
			dataJsonmap.put("optionCode", "P3_1");
			dataJsonmap.put("answer", P3_1.getText().toString());
			datals.add(dataJsonmap);
		}
		queryJsonmap.add("P4");
		// Same range and checks as P3_1.
		if (P4_1.getText().length()>0) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			if (StringUtils.check1point(P4_1.getText().toString())) {
				Toast.makeText(getActivity(), "右眼视力保留一位小数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dweight = Double.valueOf(P4_1.getText().toString());
			if (dweight<0.1||dweight>5.0) {
				Toast.makeText(getActivity(), "右眼视力合适的输入范围为0.1 ~ 5.0", Toast.LENGTH_SHORT).show();
				return false;
			}
			dataJsonmap.put("optionCode", "P4_1");
			dataJsonmap.put("answer", P4_1.getText().toString());
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P5");
		// Each of the six blood options is tested on its own. Because P5_5 and P5_6 are not
		// cleared by setBloodVisibility, more than one entry can be sent for this group.
		if (P5_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P5_1");
			dataJsonmap.put("answer", "A型");
			datals.add(dataJsonmap);
		}
		if (P5_2.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P5_2");
			dataJsonmap.put("answer", "B型");
			datals.add(dataJsonmap);
		}
		if (P5_3.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P5_3");
			dataJsonmap.put("answer", "O型");
			datals.add(dataJsonmap);
		}
		if (P5_4.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P5_4");
			dataJsonmap.put("answer", "AB型");
			datals.add(dataJsonmap);
		}
		if (P5_5.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P5_5");
			dataJsonmap.put("answer", "RH阴性");
			datals.add(dataJsonmap);
		}
		if (P5_6.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P5_6");
			dataJsonmap.put("answer", "RH阳性");
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P6");
		if (P6_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P6_1");
			dataJsonmap.put("answer", "没有");
			datals.add(dataJsonmap);
		}
		if (P6_2.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P6_2");
			dataJsonmap.put("answer", "青霉素");
			datals.add(dataJsonmap);
		}
		if (P6_3.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P6_3");
			dataJsonmap.put("answer", "磺胺");
			datals.add(dataJsonmap);
		}
		if (P6_4.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P6_4");
			dataJsonmap.put("answer", "链霉素");
			datals.add(dataJsonmap);
		}
		// The box P6_55 is sent under the code P6_5, with the typed text as its answer. setval
		// maps P6_5 back to this box. The text may be empty.
		if (P6_55.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P6_5");
			dataJsonmap.put("answer", P6_5.getText().toString());
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P7");
		if (P7_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P7_1");
			dataJsonmap.put("answer", "没有");
			datals.add(dataJsonmap);
		}
		if (P7_2.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P7_2");
			dataJsonmap.put("answer", "化学品");
			datals.add(dataJsonmap);
		}
		if (P7_3.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P7_3");
			dataJsonmap.put("answer", "毒物");
			datals.add(dataJsonmap);
		}
		if (P7_4.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P7_4");
			dataJsonmap.put("answer", "射线");
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P8");
		if (P8_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P8_1");
			dataJsonmap.put("answer", "没有");
			datals.add(dataJsonmap);
		}
		// P8_22 is sent under the code P8_2, carrying the text field, which may be empty.
		if (P8_22.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P8_2");
			dataJsonmap.put("answer", P8_2.getText().toString());
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P9");
		if (P9_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_1");
			dataJsonmap.put("answer", "没有");
			datals.add(dataJsonmap);
		}
		// Each specific P9 box is sent under its field's code (P9_22 as P9_2, up to P9_111 as
		// P9_11), with that field's date or text as the answer. setval relies on these same codes.
		if (P9_22.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_2");
			dataJsonmap.put("answer", P9_2.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_33.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_3");
			dataJsonmap.put("answer", P9_3.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_44.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_4");
			dataJsonmap.put("answer", P9_4.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_55.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_5");
			dataJsonmap.put("answer", P9_5.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_66.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_6");
			dataJsonmap.put("answer", P9_6.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_77.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_7");
			dataJsonmap.put("answer", P9_7.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_88.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_8");
			dataJsonmap.put("answer", P9_8.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_99.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_9");
			dataJsonmap.put("answer", P9_9.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_100.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_10");
			dataJsonmap.put("answer", P9_10.getText().toString());
			datals.add(dataJsonmap);
		}
		if (P9_111.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P9_11");
			dataJsonmap.put("answer", P9_11.getText().toString());
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P10");
		if (P10_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P10_1");
			dataJsonmap.put("answer", "正常");
			datals.add(dataJsonmap);
		}
		if (P10_2.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P10_2");
			dataJsonmap.put("answer", "不正常");
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P11");
		if (P11_1.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P11_1");
			dataJsonmap.put("answer", "正常");
			datals.add(dataJsonmap);
		}
		if (P11_2.isChecked()) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			dataJsonmap.put("optionCode", "P11_2");
			dataJsonmap.put("answer", "不正常");
			datals.add(dataJsonmap);
		}
		
		queryJsonmap.add("P12");
		// Circumferences must pass StringUtils.isInteger and then the range test, here 50 to 150
		// inclusive: 49 and 151 are rejected and 50 passes. Double.valueOf serves only the
		// comparison.
		if (P12_1.getText().length()>0) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			if (!StringUtils.isInteger(P12_1.getText().toString())) {
				Toast.makeText(getActivity(), "胸围为整数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dweight = Double.valueOf(P12_1.getText().toString());
			if (dweight<50||dweight>150) {
				Toast.makeText(getActivity(), "胸围合适的输入范围为50 ~ 150", Toast.LENGTH_SHORT).show();
				return false;
			}
			dataJsonmap.put("optionCode", "P12_1");
			dataJsonmap.put("answer", P12_1.getText().toString());
			datals.add(dataJsonmap);
		}
		// Same checks, with an inclusive range of 50 to 200.
		if (P12_2.getText().length()>0) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			if (!StringUtils.isInteger(P12_2.getText().toString())) {
				Toast.makeText(getActivity(), "腰围为整数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dweight = Double.valueOf(P12_2.getText().toString());
			if (dweight<50||dweight>200) {
				Toast.makeText(getActivity(), "腰围合适的输入范围为50 ~ 200", Toast.LENGTH_SHORT).show();
				return false;
			}
			dataJsonmap.put("optionCode", "P12_2");
			dataJsonmap.put("answer", P12_2.getText().toString());
			datals.add(dataJsonmap);
		}
		// Same checks and range as P12_2.
		if (P12_3.getText().length()>0) {
			Map<String, String> dataJsonmap=new HashMap<String,String>();
			if (!StringUtils.isInteger(P12_3.getText().toString())) {
				Toast.makeText(getActivity(), "臀围为整数", Toast.LENGTH_SHORT).show();
				return false;
			}
			double dweight = Double.valueOf(P12_3.getText().toString());
			if (dweight<50||dweight>200) {
				Toast.makeText(getActivity(), "臀围合适的输入范围为50 ~ 200", Toast.LENGTH_SHORT).show();
				return false;
			}
			dataJsonmap.put("optionCode", "P12_3");
			dataJsonmap.put("answer", P12_3.getText().toString());
			datals.add(dataJsonmap);
		}
		
		// Both lists are serialised only after every check has passed. The code-57 reply sends
		// them as dataJson and questionJson.
		datamap[0]=JsonUtil2.getJsonStringByEntity(datals);
		datamap[1]=JsonUtil2.getJsonStringByEntity(queryJsonmap);		
		// Logs how many answer entries were collected.
		Log.e(HealthManager_Edit_Family.class.getName(),"======================个人情况=================="+datals.size());
		return true;
	}
	
	/**
	 * 本地显示答题记录
	 */
	private String initCheckVal(String json){
		// Applies each {optionCode, answer} object in a JSON array through setval, in array order.
		// It returns the last optionCode read, or null for an empty array or for any
		// JSONException. When an exception is thrown, the objects before the bad one have already
		// been applied to the form.
		String val=null;
		try {
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = (JSONObject) ja.get(i);
				val=jo.getString("optionCode");
				String answer =jo.getString("answer");
				setval(val, answer);
			}
		} catch (JSONException e) {
			val=null;
		}
		
		return val;
	}
	
	private void setval(String optionCodeVal, String answer) {
		// Compares one code with every known code and updates the matching widget. It ticks a
		// button, fills a number field, or, for paired options, ticks the box, fills its field and
		// makes the field visible. A null or unknown code changes nothing. setChecked does not
		// call the click listeners, so no exclusivity helper runs while answers are restored.
		if (optionCodeVal!=null&&optionCodeVal.equals("P1_2")) {
			P1_2.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P1_1")) {
			P1_1.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P1_2")) {
			P1_2.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P1_2")) {
			P1_2.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P2_1")) {
			P2_1.setText(answer);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P10_1")) {
			P10_1.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P10_2")) {
			P10_2.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P11_1")) {
			P11_1.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P11_2")) {
			P11_2.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P3_1")) {
			P3_1.setText(answer);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P4_1")) {
			P4_1.setText(answer);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P12_1")) {
			P12_1.setText(answer);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P12_2")) {
			P12_2.setText(answer);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P12_3")) {
			P12_3.setText(answer);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P5_1")) {
			P5_1.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P5_2")) {
			P5_2.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P5_3")) {
			P5_3.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P5_4")) {
			P5_4.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P5_5")) {
			P5_5.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P5_6")) {
			P5_6.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P6_1")) {
			P6_1.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P6_2")) {
			P6_2.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P6_3")) {
			P6_3.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P6_4")) {
			P6_4.setChecked(true);
		}
		// The stored code P6_5 restores the P6_55 box as well as the text field, mirroring what
		// setDataJson sends.
		if (optionCodeVal!=null&&optionCodeVal.equals("P6_5")) {
			P6_55.setChecked(true);
			P6_5.setText(answer);
			P6_5.setVisibility(View.VISIBLE);
		}
		
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P7_1")) {
			P7_1.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P7_2")) {
			P7_2.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P7_3")) {
			P7_3.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P7_4")) {
			P7_4.setChecked(true);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P8_1")) {
			P8_1.setChecked(true);
		}
		// P8_2 restores both the P8_22 button and its text, and shows the field, since onClick's
		// show step does not run here.
		if (optionCodeVal!=null&&optionCodeVal.equals("P8_2")) {
			P8_22.setChecked(true);
			P8_2.setText(answer);
			P8_2.setVisibility(View.VISIBLE);
		}
		
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_1")) {
			P9_1.setChecked(true);
		}
		// Each dated P9 code ticks its box and shows the stored date in place of today's default.
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_2")) {
			P9_22.setChecked(true);
			P9_2.setText(answer);
			P9_2.setVisibility(View.VISIBLE);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_3")) {
			P9_33.setChecked(true);
			P9_3.setText(answer);
			P9_3.setVisibility(View.VISIBLE);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_4")) {
			P9_44.setChecked(true);
			P9_4.setText(answer);
			P9_4.setVisibility(View.VISIBLE);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_5")) {
			P9_55.setChecked(true);
			P9_5.setText(answer);
			P9_5.setVisibility(View.VISIBLE);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_6")) {
			P9_66.setChecked(true);
			P9_6.setText(answer);
			P9_6.setVisibility(View.VISIBLE);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_7")) {
			P9_77.setChecked(true);
			P9_7.setText(answer);
			P9_7.setVisibility(View.VISIBLE);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_8")) {
			P9_88.setChecked(true);
			P9_8.setText(answer);
			P9_8.setVisibility(View.VISIBLE);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_9")) {
			P9_99.setChecked(true);
			P9_9.setText(answer);
			P9_9.setVisibility(View.VISIBLE);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_10")) {
			P9_100.setChecked(true);
			P9_10.setText(answer);
			P9_10.setVisibility(View.VISIBLE);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P9_11")) {
			P9_111.setChecked(true);
			P9_11.setText(answer);
			P9_11.setVisibility(View.VISIBLE);
		}
		
		if (optionCodeVal!=null&&optionCodeVal.equals("P10_1")) {
			P10_1.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P10_2")) {
			P10_2.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P11_1")) {
			P11_1.setChecked(true);
		}
		if (optionCodeVal!=null&&optionCodeVal.equals("P11_2")) {
			P11_2.setChecked(true);
		}
		
	}
	/**
	 * Forwards each reply to mHandler, with what set to the request code passed to requestByPost
	 * (55, 56 or 57 here) and obj set to the parsed result.
	 */
	private ObserverCallBack callbackData=new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			// A null result still produces a message, with obj left null, and every handler case
			// checks obj for null before using it.
			if (data != null) {
				try {
					mHandler.obtainMessage(url, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}

		}
	};
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the fragment. The view changes for the replies are made there.
	 */
	private Handler mHandler=new Handler() {
		// Holds the latest code-56 success dialog. A new one replaces it on each successful
		// submit.
		AlertDialog ad;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Restores saved answers only when the result reports success. Otherwise the form
			// stays as init left it.
			case 55:
				ResultInfo result_b=(ResultInfo) msg.obj;
				if (result_b != null && result_b.getResult()) {
					initCheckVal(result_b.getDataJson());
				} 
				break;
			case 56:
				// The progress dialog opened before the submit is dismissed first, even if the
				// fragment has been detached.
				onBaseActivityListener.dismissMDialog();
				if (getActivity() == null) {
					break;
				}
				ResultInfo result=(ResultInfo) msg.obj;
				// On success, the dialog's button re-enables pageDown3. On failure, a toast is
				// shown and the button is re-enabled at once.
				if (result != null && result.getResult()) {
					String str="您已成功完成“个人史”的健康调查！";
					ad = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(str).setNegativeButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							pageDown3.setEnabled(true);
						
						}
					}).create();
					ad.show();
				} else {
					onBaseActivityListener.toast("数据提交发生异常");
					pageDown3.setEnabled(true);
				}
				break;
			case 57:	
				// The user-info result decides only whether appContext takes the new name and
				// birthday. Validation and submission go ahead either way.
				ResultInfo resultb=(ResultInfo) msg.obj;
				if (resultb != null && resultb.getResult()) {
					System.out.println("更新用户信息成功");
					appContext.username=name.getText().toString();
					appContext.birthday=birthday.getText().toString();
				} 	
				// Stops before any dialog or widget read once the fragment no longer has an
				// activity.
				if (getActivity() == null) {
					break;
				}
				// On false, setDataJson has already shown its toast, and pageDown3 stays enabled
				// so the user can correct the value and retry.
				if (setDataJson()) {
					// Disabled to block a second submit. Each branch below that sends no request
					// turns it back on, and case 56 turns it on again after failure or when its
					// success dialog's button is pressed.
					pageDown3.setEnabled(false);//按钮失效
					markNumber.setLength(0);
					
					// Each unanswered question appends a fixed number and a comma. The numbers are
					// not taken from the P codes: P10 reports 7 and P5 reports 10.
					if (name.getText().toString().equals("")) {
						markNumber.append("1,");
					}
					if (birthday.getText().toString().equals("")) {
						markNumber.append("2,");
					}
					
					if (!P1_1.isChecked()&&!P1_2.isChecked()) {
						markNumber.append("3,");
					}
					if (P2_1.getText().toString().equals("")) {
						markNumber.append("4,");
					}
					if (P3_1.getText().toString().equals("")) {
						markNumber.append("5,");
					}
					if (P4_1.getText().toString().equals("")) {
						markNumber.append("6,");
					}
					if (!P10_1.isChecked()&&!P10_2.isChecked()) {
						markNumber.append("7,");
					}
					if (!P11_1.isChecked()&&!P11_2.isChecked()) {
						markNumber.append("8,");
					}
					// The P12 group counts as answered when any one of its three fields is filled.
					if (P12_1.getText().toString().equals("")&&P12_2.getText().toString().equals("")&&P12_3.getText().toString().equals("")) {
						markNumber.append("9,");
					}
					
					if (!P5_1.isChecked()&&!P5_2.isChecked()&&!P5_3.isChecked()&&!P5_4.isChecked()&&!P5_5.isChecked()&&!P5_6.isChecked()) {
						markNumber.append("10,");
					}
					
					if (!P6_1.isChecked()&&!P6_2.isChecked()&&!P6_3.isChecked()&&!P6_4.isChecked()&&!P6_55.isChecked()) {
						markNumber.append("11,");
					}
					
					if (!P7_1.isChecked()&&!P7_2.isChecked()&&!P7_3.isChecked()&&!P7_4.isChecked()) {
						markNumber.append("12,");
					}
					
					
					if (!P8_1.isChecked()&&!P8_22.isChecked()) {
						markNumber.append("13,");
					}
					
					if (!P9_1.isChecked()&&!P9_22.isChecked()&&!P9_33.isChecked()&&!P9_44.isChecked()&&!P9_55.isChecked()&&!P9_66.isChecked()
							&&!P9_77.isChecked()&&!P9_88.isChecked()&&!P9_99.isChecked()&&!P9_100.isChecked()&&!P9_111.isChecked()) {
						markNumber.append("14,");
					}
					// substring drops the trailing comma. With an empty name and no blood option,
					// the buffer "1,10," becomes "1,10" in the message.
					if (markNumber.length()>0) {
						String         str="您还有未完成的题目："+markNumber.toString().substring(0, markNumber.length()-1);
						// The positive button and a cancel (back press) both return the user to
						// the form and re-enable pageDown3. The negative button submits anyway.
						AlertDialog ad=new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(str).
								setPositiveButton("去完善", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										pageDown3.setEnabled(true);//按钮生效
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										pageDown3.setEnabled(true);
									}
								}).setNegativeButton("继续提交",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// accountId is checked again at submit time. When it is
										// zero, no request is sent and the button is simply
										// re-enabled.
										if (appContext.accountId!=0) {
											HashMap<String,String>        map=new HashMap<String,String>();
											map.put("dataJson", datamap[0]);
											map.put("questionJson", datamap[1]);
											map.put("accountId", appContext.accountId+"");
											onBaseActivityListener.showMDialog("提交中...");
											try {
												// The submit goes out as request code 56 and is
												// answered in case 56 above, which closes the
												// progress dialog shown just before.
												AnsynHttpRequest.requestByPost(getActivity(), "https://app.health-platform.example/health/survey/case/submit/answer","",callbackData,56,map, false,false,new ResultInfoParser());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											pageDown3.setEnabled(true);
										}
									}
								}).create();
						ad.show();
					}else{
						// With no gaps, submits directly with the same map and request code as the
						// confirm-dialog path.
						if (appContext.accountId!=0) {
							HashMap<String,String>        map=new HashMap<String,String>();
							map.put("dataJson", datamap[0]);
							map.put("questionJson", datamap[1]);
							map.put("accountId", appContext.accountId+"");
							onBaseActivityListener.showMDialog("提交中...");
							try {
								AnsynHttpRequest.requestByPost(getActivity(), "https://app.health-platform.example/health/survey/case/submit/answer","",callbackData,56,map, false,false,new ResultInfoParser());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							pageDown3.setEnabled(true);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};

}
