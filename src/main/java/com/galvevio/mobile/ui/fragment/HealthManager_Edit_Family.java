/*
 * Shows a two-page family-history questionnaire, loads the answers already saved for the current
 * account, and submits the edited answers to a remote survey service. Question F1 is a grid of
 * forty checkboxes (ten rows by four family-member columns) plus a free-text field. Question F2 is
 * a pair of radio buttons, and the second one reveals a text field. findViews binds every widget,
 * makes the fragment the shared click listener and sends a load request with code 55; the submit
 * button builds two JSON strings through setDataJson and posts them with code 56. Both requests
 * report through callbackData, which passes the request code and parsed result to mHandler as a
 * Message; the handler then either restores the widgets through initCheckVal and setval, or closes
 * the progress dialog and reports the outcome.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.JsonUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves every checkbox, both radio buttons and the three paging and submit
 * buttons, and onClick tells them apart by view id. A widget added to the layout therefore needs
 * both a setOnClickListener call in findViews and a case in onClick.
 */
public class HealthManager_Edit_Family extends Fragment implements OnClickListener {
	private View mView;
	/**
	 * Grid checkboxes are named F1_row_column. Row 1 is the option that clears its column, and
	 * rows 2 to 10 are conditions. Columns 1 to 4 match the father, mother, sibling and child
	 * prefixes of the answer labels in setDataJson. The same names are the optionCode values sent
	 * to the server and read back from it.
	 */
	private CheckBox F1_1_1;
	private CheckBox F1_2_1;
	private CheckBox F1_3_1;
	private CheckBox F1_4_1;
	private CheckBox F1_5_1;
	private CheckBox F1_6_1;
	private CheckBox F1_7_1;
	private CheckBox F1_8_1;
	private CheckBox F1_9_1;
	private CheckBox F1_10_1;
	private CheckBox F1_1_2;
	private CheckBox F1_2_2;
	private CheckBox F1_3_2;
	private CheckBox F1_4_2;
	private CheckBox F1_5_2;
	private CheckBox F1_6_2;
	private CheckBox F1_7_2;
	private CheckBox F1_8_2;
	private CheckBox F1_9_2;
	private CheckBox F1_10_2;
	private CheckBox F1_1_3;
	private CheckBox F1_2_3;
	private CheckBox F1_3_3;
	private CheckBox F1_4_3;
	private CheckBox F1_5_3;
	private CheckBox F1_6_3;
	private CheckBox F1_7_3;
	private CheckBox F1_8_3;
	private CheckBox F1_9_3;
	private CheckBox F1_10_3;
	private CheckBox F1_1_4;
	private CheckBox F1_2_4;
	private CheckBox F1_3_4;
	private CheckBox F1_4_4;
	private CheckBox F1_5_4;
	private CheckBox F1_6_4;
	private CheckBox F1_7_4;
	private CheckBox F1_8_4;
	private CheckBox F1_9_4;
	private CheckBox F1_10_4;
	/**
	 * Free-text part of question F1. It counts as an answer by itself in the completeness check,
	 * and it is always submitted, even when empty.
	 */
	private TextView F1_11;
	/**
	 * F2_1 and F2_2_rd are the two choices for question F2. Choosing F2_2_rd shows F2_2, and that
	 * field's text becomes the submitted answer for that choice.
	 */
	private RadioButton F2_1;
	private TextView F2_2;
	private RadioButton F2_2_rd;
	/**
	 * page1 and page2 are the two question pages, and changePage shows one of them and hides the
	 * other.
	 */
	private LinearLayout page1;
	private LinearLayout page2;
	private Button pageUp;
	private Button pageDown;
	private Button submithabits;
	private OnBaseActivityListener onBaseActivityListener;
	/**
	 * Current page number. The paging buttons move it between 1 and 2: pageUp is disabled on
	 * returning to 1, and pageDown is hidden on reaching 2, so neither button can be tapped past
	 * its end.
	 */
	private int crruntPage = 1;
	private OnInputMethodManagerListener onInputMethodManagerListener;
	/**
	 * Reused on every submit. It is cleared at the start of each submit, then filled with the
	 * numbers of unanswered questions, each followed by a comma.
	 */
	private StringBuffer markNumber;
	private LinearLayout persionLay2;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Both casts throw a ClassCastException unless the host activity implements
	 * OnBaseActivityListener and OnInputMethodManagerListener. The first reference is used later
	 * for the progress dialog and toasts, the second for the input-method call.
	 */
	@Override
	public void onAttach(Activity activity) {
		onBaseActivityListener = (OnBaseActivityListener) activity;
		onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
		super.onAttach(activity);
	}
	/**
	 * Inflates with no parent, so the root's layout params from the XML are not applied. findViews
	 * must run before the view is returned because it reads every widget from mView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_healthhistory_edit, null);
		findViews();
		return mView;
	}
	
	/**
	 * Application singleton, read for accountId. An accountId of 0 skips both the load request and
	 * the submit request.
	 */
	private AnyCheckApplication appContext;
	/**
	 * 初始化数据
	 */
	private void findViews() {
		// Binds each widget and registers its listener, then, only when an account is set, posts
		// accountId with request code 55 to fetch saved answers. The reply arrives later through
		// callbackData and mHandler, so every widget must be bound before this request goes out.
		markNumber=new StringBuffer();
		appContext = AnyCheckApplication.getInstance();
		persionLay2=(LinearLayout) mView.findViewById(R.id.persionLay2);
		// Tapping this layout passes the tapped view to the host's input-method listener.
		persionLay2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onInputMethodManagerListener.onInput(v);
			}
		});
		F1_1_1 = (CheckBox) mView.findViewById(R.id.F1_1_1);
		F1_2_1 = (CheckBox) mView.findViewById(R.id.F1_2_1);
		F1_3_1 = (CheckBox) mView.findViewById(R.id.F1_3_1);
		F1_4_1 = (CheckBox) mView.findViewById(R.id.F1_4_1);
		F1_5_1 = (CheckBox) mView.findViewById(R.id.F1_5_1);
		F1_6_1 = (CheckBox) mView.findViewById(R.id.F1_6_1);
		F1_7_1 = (CheckBox) mView.findViewById(R.id.F1_7_1);
		F1_8_1 = (CheckBox) mView.findViewById(R.id.F1_8_1);
		F1_9_1 = (CheckBox) mView.findViewById(R.id.F1_9_1);
		F1_10_1 = (CheckBox) mView.findViewById(R.id.F1_10_1);
		
		F1_1_1.setOnClickListener(this);
		F1_2_1.setOnClickListener(this);
		F1_3_1.setOnClickListener(this);
		F1_4_1.setOnClickListener(this);
		F1_5_1.setOnClickListener(this);
		F1_6_1.setOnClickListener(this);
		F1_7_1.setOnClickListener(this);
		F1_8_1.setOnClickListener(this);
		F1_9_1.setOnClickListener(this);
		F1_10_1.setOnClickListener(this);
		
		F1_1_2 = (CheckBox) mView.findViewById(R.id.F1_1_2);
		F1_2_2 = (CheckBox) mView.findViewById(R.id.F1_2_2);
		F1_3_2 = (CheckBox) mView.findViewById(R.id.F1_3_2);
		F1_4_2 = (CheckBox) mView.findViewById(R.id.F1_4_2);
		F1_5_2 = (CheckBox) mView.findViewById(R.id.F1_5_2);
		F1_6_2 = (CheckBox) mView.findViewById(R.id.F1_6_2);
		F1_7_2 = (CheckBox) mView.findViewById(R.id.F1_7_2);
		F1_8_2 = (CheckBox) mView.findViewById(R.id.F1_8_2);
		F1_9_2 = (CheckBox) mView.findViewById(R.id.F1_9_2);
		F1_10_2 = (CheckBox) mView.findViewById(R.id.F1_10_2);
		
		F1_1_2.setOnClickListener(this);
		F1_2_2.setOnClickListener(this);
		F1_3_2.setOnClickListener(this);
		F1_4_2.setOnClickListener(this);
		F1_5_2.setOnClickListener(this);
		F1_6_2.setOnClickListener(this);
		F1_7_2.setOnClickListener(this);
		F1_8_2.setOnClickListener(this);
		F1_9_2.setOnClickListener(this);
		F1_10_2.setOnClickListener(this);
		
		F1_1_3 = (CheckBox) mView.findViewById(R.id.F1_1_3);
		F1_2_3 = (CheckBox) mView.findViewById(R.id.F1_2_3);
		F1_3_3 = (CheckBox) mView.findViewById(R.id.F1_3_3);
		F1_4_3 = (CheckBox) mView.findViewById(R.id.F1_4_3);
		F1_5_3 = (CheckBox) mView.findViewById(R.id.F1_5_3);
		F1_6_3 = (CheckBox) mView.findViewById(R.id.F1_6_3);
		F1_7_3 = (CheckBox) mView.findViewById(R.id.F1_7_3);
		F1_8_3 = (CheckBox) mView.findViewById(R.id.F1_8_3);
		F1_9_3 = (CheckBox) mView.findViewById(R.id.F1_9_3);
		F1_10_3 = (CheckBox) mView.findViewById(R.id.F1_10_3);
		
		
		F1_1_3.setOnClickListener(this);
		F1_2_3.setOnClickListener(this);
		F1_3_3.setOnClickListener(this);
		F1_4_3.setOnClickListener(this);
		F1_5_3.setOnClickListener(this);
		F1_6_3.setOnClickListener(this);
		F1_7_3.setOnClickListener(this);
		F1_8_3.setOnClickListener(this);
		F1_9_3.setOnClickListener(this);
		F1_10_3.setOnClickListener(this);
		
		F1_1_4 = (CheckBox) mView.findViewById(R.id.F1_1_4);
		F1_2_4 = (CheckBox) mView.findViewById(R.id.F1_2_4);
		F1_3_4 = (CheckBox) mView.findViewById(R.id.F1_3_4);
		F1_4_4 = (CheckBox) mView.findViewById(R.id.F1_4_4);
		F1_5_4 = (CheckBox) mView.findViewById(R.id.F1_5_4);
		F1_6_4 = (CheckBox) mView.findViewById(R.id.F1_6_4);
		F1_7_4 = (CheckBox) mView.findViewById(R.id.F1_7_4);
		F1_8_4 = (CheckBox) mView.findViewById(R.id.F1_8_4);
		F1_9_4 = (CheckBox) mView.findViewById(R.id.F1_9_4);
		F1_10_4 = (CheckBox) mView.findViewById(R.id.F1_10_4);
	
		
		
		F1_1_4.setOnClickListener(this);
		F1_2_4.setOnClickListener(this);
		F1_3_4.setOnClickListener(this);
		F1_4_4.setOnClickListener(this);
		F1_5_4.setOnClickListener(this);
		F1_6_4.setOnClickListener(this);
		F1_7_4.setOnClickListener(this);
		F1_8_4.setOnClickListener(this);
		F1_9_4.setOnClickListener(this);
		F1_10_4.setOnClickListener(this);
		
		// The F1 text field has no click listener; it is only read at submit time and written by
		// setval.
		F1_11 = (TextView) mView.findViewById(R.id.F1_11);
	
		F2_1 = (RadioButton) mView.findViewById(R.id.F2_1);
		F2_2_rd = (RadioButton) mView.findViewById(R.id.F2_2_rd);
		F2_2 = (TextView) mView.findViewById(R.id.F2_2);
	
		// Only the radio buttons get listeners here; F2_2 is a plain text field whose visibility
		// they control.
		F2_1.setOnClickListener(this);
		F2_2_rd.setOnClickListener(this);
		
		page1 = (LinearLayout) mView.findViewById(R.id.page1);
		page2 = (LinearLayout) mView.findViewById(R.id.page2);
		
		pageUp = (Button) mView.findViewById(R.id.pageUP);
		pageDown = (Button) mView.findViewById(R.id.pageDown);
		submithabits = (Button) mView.findViewById(R.id.submithabits);
		
		// All three buttons share onClick. submithabits is the button that starts validation and
		// posting.
		pageUp.setOnClickListener(this);
		pageDown.setOnClickListener(this);
		submithabits.setOnClickListener(this);
		
		// Request code 55 comes back as Message.what, which is how mHandler tells a load reply
		// from a submit reply (56). A JSONException raised while building the request is only
		// printed, and the form then stays unfilled.
		if (appContext.accountId != 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accountId", appContext.accountId+ "");
			try {
				AnsynHttpRequest.requestByPost(getActivity(), "https://app.health-survey.example/health/survey/case/request/all/answer", "", callbackData, 55, map,
						false, false, new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going back to page 1 disables pageUp. The previous page always gets pageDown back and
		// loses the submit button, which is shown only on page 2.
		case R.id.pageUP:
			crruntPage--;
			if(crruntPage==1){
				pageUp.setEnabled(false);
			}
			pageUp.setVisibility(View.VISIBLE);
			pageDown.setVisibility(View.VISIBLE);
			submithabits.setVisibility(View.GONE);
			changePage(crruntPage);
			break;
		// Moving forward re-enables pageUp. On reaching page 2, the last page, pageDown is hidden
		// and submit is shown. Example: one tap on page 1 sets crruntPage to 2, and changePage
		// then hides page1 and shows page2.
		case R.id.pageDown:
			crruntPage++;
			pageUp.setEnabled(true);
			if(crruntPage==2){
				pageUp.setVisibility(View.VISIBLE);
				pageDown.setVisibility(View.GONE);
				submithabits.setVisibility(View.VISIBLE);
			}
			changePage(crruntPage);
			break;
		// The check appends "1," when no F1 box is checked and the F1 text is empty, and "2," when
		// neither F2 choice is selected. Example: a blank form gives "1,2,", and dropping the last
		// character leaves "1,2" for the dialog text.
		case R.id.submithabits:
			markNumber.setLength(0);
			if(!F1_1_1.isChecked() && !F1_1_2.isChecked()&& !F1_1_3.isChecked()&& !F1_1_4.isChecked()&&
					!F1_2_1.isChecked() && !F1_2_2.isChecked()&& !F1_2_3.isChecked()&& !F1_2_4.isChecked()&&
					!F1_3_1.isChecked() && !F1_3_2.isChecked()&& !F1_3_3.isChecked()&& !F1_3_4.isChecked()&&
					!F1_4_1.isChecked() && !F1_4_2.isChecked()&& !F1_4_3.isChecked()&& !F1_4_4.isChecked()&&
					!F1_5_1.isChecked() && !F1_5_2.isChecked()&& !F1_5_3.isChecked()&& !F1_5_4.isChecked()&&
					!F1_6_1.isChecked() && !F1_6_2.isChecked()&& !F1_6_3.isChecked()&& !F1_6_4.isChecked()&&
					!F1_7_1.isChecked() && !F1_7_2.isChecked()&& !F1_7_3.isChecked()&& !F1_7_4.isChecked()&&
					!F1_8_1.isChecked() && !F1_8_2.isChecked()&& !F1_8_3.isChecked()&& !F1_8_4.isChecked()&&
					!F1_9_1.isChecked() && !F1_9_2.isChecked()&& !F1_9_3.isChecked()&& !F1_9_4.isChecked()&&
					!F1_10_1.isChecked() && !F1_10_2.isChecked()&& !F1_10_3.isChecked()&& !F1_10_4.isChecked()&&
					F1_11.getText().toString().equals("")){
	        	markNumber.append("1,");
	        }
	        if(!F2_1.isChecked()&&!F2_2_rd.isChecked()){
	        	markNumber.append("2,");
	        }
	        
	        // Submit is disabled to block repeat taps while a dialog or request is open. It is
	        // enabled again by the dialog's positive button, by cancelling the dialog, when there
	        // is no account, or when mHandler receives the 56 or -1 reply.
	        submithabits.setEnabled(false);
            System.out.println(markNumber.toString()+"---------------NNN");
	        if (markNumber.length() > 0) {
				String str="您还有未完成的题目："+ markNumber.toString().substring(0,markNumber.length()-1);
				// Unanswered questions warn but do not block. The positive button returns the user
				// to the form, and the negative button submits exactly as the complete-answer path
				// below does.
				AlertDialog ad = new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage(str)
						.setPositiveButton("去完善",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										submithabits.setEnabled(true);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										submithabits.setEnabled(true);
									}
								})

						.setNegativeButton("继续提交",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// On this path submit stays disabled until the request's
										// reply reaches mHandler. showMDialog opens the progress
										// dialog before posting, and the handler closes it.
										if (appContext.accountId != 0) {
											String[] datamap=setDataJson();
											
											
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("dataJson",  datamap[0]);
											map.put("questionJson", datamap[1]);
											onBaseActivityListener.showMDialog("加载中...");
											map.put("accountId", appContext.accountId+ "");
											try {
												AnsynHttpRequest.requestByPost(getActivity(), "https://app.health-survey.example/health/survey/case/submit/answer", "", callbackData, 56, map, false, false, new ResultInfoParser());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											submithabits.setEnabled(true);
										}

									}
								}).create();
				ad.show();

			} else {
				// With every question answered, the data is sent at once with request code 56. The
				// request carries the two JSON strings from setDataJson plus accountId.
				if (appContext.accountId != 0) {
					
				
					String[] datamap=setDataJson();
					appContext = AnyCheckApplication.getInstance();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("dataJson",  datamap[0]);
					map.put("questionJson", datamap[1]);
					onBaseActivityListener.showMDialog("加载中...");
					map.put("accountId", appContext.accountId+ "");
					try {
						AnsynHttpRequest.requestByPost(getActivity(), "https://app.health-survey.example/health/survey/case/submit/answer", "", callbackData, 56, map, false, false, new ResultInfoParser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					submithabits.setEnabled(true);
				}
				
			}
	        
			break;
		// Clicking row 1 of a column clears that column's nine condition boxes, and clicking any
		// other box clears row 1 of its column. These run after the CheckBox has toggled itself,
		// whatever its new state, so unchecking a condition box still clears row 1.
		case R.id.F1_1_1:
			setFatherState(false);
			break;
		case R.id.F1_1_2:
			setMotherState(false);
			break;
		case R.id.F1_1_3:
			setBrotherState(false);
			break;
		case R.id.F1_1_4:
			setSunState(false);
			break;
		case R.id.F1_2_1:
			setFatherState(true);
			break;
		case R.id.F1_2_2:
			setMotherState(true);
			break;
		case R.id.F1_2_3:
			setBrotherState(true);
			break;
		case R.id.F1_2_4:
			setSunState(true);
			break;
		case R.id.F1_3_1:
			setFatherState(true);
			break;
		case R.id.F1_3_2:
			setMotherState(true);
			break;
		case R.id.F1_3_3:
			setBrotherState(true);
			break;
		case R.id.F1_3_4:
			setSunState(true);
			break;
		case R.id.F1_4_1:
			setFatherState(true);
			break;
		case R.id.F1_4_2:
			setMotherState(true);
			break;
		case R.id.F1_4_3:
			setBrotherState(true);
			break;
		case R.id.F1_4_4:
			setSunState(true);
			break;
		case R.id.F1_5_1:
			setFatherState(true);
			break;
		case R.id.F1_5_2:
			setMotherState(true);
			break;
		case R.id.F1_5_3:
			setBrotherState(true);
			break;
		case R.id.F1_5_4:
			setSunState(true);
			break;
		case R.id.F1_6_1:
			setFatherState(true);
			break;
		case R.id.F1_6_2:
			setMotherState(true);
			break;
		case R.id.F1_6_3:
			setBrotherState(true);
			break;
		case R.id.F1_6_4:
			setSunState(true);
			break;
		case R.id.F1_7_1:
			setFatherState(true);
			break;
		case R.id.F1_7_2:
			setMotherState(true);
			break;
		case R.id.F1_7_3:
			setBrotherState(true);
			break;
		case R.id.F1_7_4:
			setSunState(true);
			break;	
		case R.id.F1_8_1:
			setFatherState(true);
			break;
		case R.id.F1_8_2:
			setMotherState(true);
			break;
		case R.id.F1_8_3:
			setBrotherState(true);
			break;
		case R.id.F1_8_4:
			setSunState(true);
			break;
		case R.id.F1_9_1:
			setFatherState(true);
			break;
		case R.id.F1_9_2:
			setMotherState(true);
			break;
		case R.id.F1_9_3:
			setBrotherState(true);
			break;
		case R.id.F1_9_4:
			setSunState(true);
			break;
	
		case R.id.F1_10_1:
			setFatherState(true);
			break;
		case R.id.F1_10_2:
			setMotherState(true);
			break;
		case R.id.F1_10_3:
			setBrotherState(true);
			break;
		case R.id.F1_10_4:
			setSunState(true);
			break;
		// F2_1 always hides the text field. F2_2_rd shows or hides it according to its checked
		// state after the click.
		case R.id.F2_1:
			F2_2.setVisibility(View.GONE);
			break;
		case R.id.F2_2_rd:
			if(F2_2_rd.isChecked()){
				F2_2.setVisibility(View.VISIBLE);
			}else{
				F2_2.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 描述：处理数据
	 */
    private String[]  setDataJson(){
    	// Builds the submit payload. datals gets one map of optionCode and answer for each checked
    	// box, grouped by column (father, then mother, siblings and children) and by row within
    	// each column; then the F1 text entry, then the chosen F2 option. queryJsonmap lists the
    	// question codes F1 and F2. The returned array holds the data JSON first and the question
    	// list second.
    	List<Map<String, String>> datals = new ArrayList<Map<String, String>>();
		List<String> queryJsonmap = new ArrayList<String>();
	
		queryJsonmap.add("F1");
			// Each answer label joins the column's family-member prefix and the row's condition
			// with a hyphen, and the code is the checkbox's own name.
			if(F1_1_1.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_1_1");
				dataJsonmap.put("answer", "父亲-没有");
				datals.add(dataJsonmap);
			}if(F1_2_1.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_2_1");
				dataJsonmap.put("answer", "父亲-高血压");
				datals.add(dataJsonmap);
			}if(F1_3_1.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_3_1");
				dataJsonmap.put("answer", "父亲-糖尿病");
				datals.add(dataJsonmap);
			}if(F1_4_1.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_4_1");
				dataJsonmap.put("answer", "父亲-冠心病");
				datals.add(dataJsonmap);
				}if(F1_5_1.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_5_1");
					dataJsonmap.put("answer", "父亲-恶性肿瘤");
					datals.add(dataJsonmap);
				}if(F1_6_1.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_6_1");
					dataJsonmap.put("answer", "父亲-脑卒中");
					datals.add(dataJsonmap);
				}if(F1_7_1.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_7_1");
					dataJsonmap.put("answer", "父亲-先天畸形");
					datals.add(dataJsonmap);
				}if(F1_8_1.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_8_1");
					dataJsonmap.put("answer", "父亲-结核病");
					datals.add(dataJsonmap);
				}if(F1_9_1.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_9_1");
					dataJsonmap.put("answer", "父亲-精神分裂");
					datals.add(dataJsonmap);
				}if(F1_10_1.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_10_1");
					dataJsonmap.put("answer", "父亲-肝炎");
					datals.add(dataJsonmap);
				}
		
			if(F1_1_2.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_1_2");
				dataJsonmap.put("answer", "母亲-没有");
				datals.add(dataJsonmap);
			}if(F1_2_2.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_2_2");
				dataJsonmap.put("answer", "母亲-高血压");
				datals.add(dataJsonmap);
			}if(F1_3_2.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_3_2");
				dataJsonmap.put("answer", "母亲-糖尿病");
				datals.add(dataJsonmap);
			}if(F1_4_2.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_4_2");
				dataJsonmap.put("answer", "母亲-冠心病");
				datals.add(dataJsonmap);
				}if(F1_5_2.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_5_2");
					dataJsonmap.put("answer", "母亲-恶性肿瘤");
					datals.add(dataJsonmap);
				}if(F1_6_2.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_6_2");
					dataJsonmap.put("answer", "母亲-脑卒中");
					datals.add(dataJsonmap);
				}if(F1_7_2.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_7_2");
					dataJsonmap.put("answer", "母亲-先天畸形");
					datals.add(dataJsonmap);
				}if(F1_8_2.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_8_2");
					dataJsonmap.put("answer", "母亲-结核病");
					datals.add(dataJsonmap);
				}if(F1_9_2.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_9_2");
					dataJsonmap.put("answer", "母亲-精神分裂");
					datals.add(dataJsonmap);
				}if(F1_10_2.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_10_2");
					dataJsonmap.put("answer", "母亲-肝炎");
					datals.add(dataJsonmap);
				}
		
			if(F1_1_3.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_1_3");
				dataJsonmap.put("answer", "兄弟姐妹-没有");
				datals.add(dataJsonmap);
			}if(F1_2_3.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_2_3");
				dataJsonmap.put("answer", "兄弟姐妹-高血压");
				datals.add(dataJsonmap);
			}if(F1_3_3.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_3_3");
				dataJsonmap.put("answer", "兄弟姐妹-糖尿病");
				datals.add(dataJsonmap);
			}if(F1_4_3.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_4_3");
				dataJsonmap.put("answer", "兄弟姐妹-冠心病");
				datals.add(dataJsonmap);
				}if(F1_5_3.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_5_3");
					dataJsonmap.put("answer", "兄弟姐妹-恶性肿瘤");
					datals.add(dataJsonmap);
				}if(F1_6_3.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_6_3");
					dataJsonmap.put("answer", "兄弟姐妹-脑卒中");
					datals.add(dataJsonmap);
				}if(F1_7_3.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_7_3");
					dataJsonmap.put("answer", "兄弟姐妹-先天畸形");
					datals.add(dataJsonmap);
				}if(F1_8_3.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_8_3");
					dataJsonmap.put("answer", "兄弟姐妹-结核病");
					datals.add(dataJsonmap);
				}if(F1_9_3.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_9_3");
					dataJsonmap.put("answer", "兄弟姐妹-精神分裂");
					datals.add(dataJsonmap);
				}if(F1_10_3.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_10_3");
					dataJsonmap.put("answer", "兄弟姐妹-肝炎");
					datals.add(dataJsonmap);
				}
		
			if(F1_1_4.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_1_4");
				dataJsonmap.put("answer", "子女-没有");
				datals.add(dataJsonmap);
			}if(F1_2_4.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_2_4");
				dataJsonmap.put("answer", "子女-高血压");
				datals.add(dataJsonmap);
			}if(F1_3_4.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_3_4");
				dataJsonmap.put("answer", "子女-糖尿病");
				datals.add(dataJsonmap);
			}if(F1_4_4.isChecked()){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "F1_4_4");
				dataJsonmap.put("answer", "子女-冠心病");
				datals.add(dataJsonmap);
				}if(F1_5_4.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_5_4");
					dataJsonmap.put("answer", "子女-恶性肿瘤");
					datals.add(dataJsonmap);
				}if(F1_6_4.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_6_4");
					dataJsonmap.put("answer", "子女-脑卒中");
					datals.add(dataJsonmap);
				}if(F1_7_4.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_7_4");
					dataJsonmap.put("answer", "子女-先天畸形");
					datals.add(dataJsonmap);
				}if(F1_8_4.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_8_4");
					dataJsonmap.put("answer", "子女-结核病");
					datals.add(dataJsonmap);
				}if(F1_9_4.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_9_4");
					dataJsonmap.put("answer", "子女-精神分裂");
					datals.add(dataJsonmap);
				}if(F1_10_4.isChecked()){
					Map<String, String> dataJsonmap = new HashMap<String, String>();
					dataJsonmap.put("optionCode", "F1_10_4");
					dataJsonmap.put("answer", "子女-肝炎");
					datals.add(dataJsonmap);
				}
		
		// F1_11 is added every time, so the payload always has at least one entry, with an empty
		// answer when the field is blank.
		Map<String, String> dataJsonmap = new HashMap<String, String>();		
		dataJsonmap.put("optionCode", "F1_11");
		dataJsonmap.put("answer", F1_11.getText().toString());
		datals.add(dataJsonmap);
		
		
		// F2_2_rd is stored under optionCode F2_2 with the text field's content. That is the code
		// setval expects when it restores the radio button and the text together.
		queryJsonmap.add("F2");
			if(F2_1.isChecked()){
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put("optionCode", "F2_1");
				optionMap.put("answer", "无");
				datals.add(optionMap);
			}if(F2_2_rd.isChecked()){
				Map<String, String> optionMap = new HashMap<String, String>();
				optionMap.put("optionCode", "F2_2");
				optionMap.put("answer", F2_2.getText().toString());
				datals.add(optionMap);
			}
	
	
	// Example: with only father row 2 checked, an empty F1 text and F2_1 chosen, datals holds
	// three maps (F1_2_1, F1_11 with an empty answer, F2_1), and the second string serialises the
	// list F1, F2. The exact JSON layout comes from JsonUtil2.
	String[] datamap={JsonUtil2.getJsonStringByEntity(datals),JsonUtil2.getJsonStringByEntity(queryJsonmap)};
  
		// Logs the entry count, which is 3 in the example above.
		Log.e(HealthManager_Edit_Family.class.getName(), "=====================家族史提交数据===================" + datals.size());
		
    	return datamap;
    }
	
	/**
	 * Only 1 and 2 change the view; any other value leaves both pages as they are.
	 */
	private void changePage(int crruntPage){
		switch (crruntPage) {
		case 1:
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			break;
		case 2:
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Column 1 helper. false (row 1 clicked) unchecks rows 2 to 10, and true (a condition clicked)
	 * unchecks row 1. setChecked does not fire an OnClickListener, so these calls do not re-enter
	 * onClick.
	 */
	private void setFatherState(boolean state){
		 //父亲
        if(!state){
				F1_2_1.setChecked(false);
				F1_3_1.setChecked(false);
				F1_4_1.setChecked(false);
				F1_5_1.setChecked(false);
				F1_6_1.setChecked(false);
				F1_7_1.setChecked(false);
				F1_8_1.setChecked(false);
				F1_9_1.setChecked(false);
				F1_10_1.setChecked(false);
        }else{
			F1_1_1.setChecked(false);
		}
	}
	/**
	 * Same rule as setFatherState, applied to column 2.
	 */
	private void setMotherState(boolean state){
		 //母亲
        if(!state){
			F1_2_2.setChecked(false);
			F1_3_2.setChecked(false);
			F1_4_2.setChecked(false);
			F1_5_2.setChecked(false);
			F1_6_2.setChecked(false);
			F1_7_2.setChecked(false);
			F1_8_2.setChecked(false);
			F1_9_2.setChecked(false);
			F1_10_2.setChecked(false);
        }else{
			F1_1_2.setChecked(false);
        }
	}
	
	/**
	 * Same rule as setFatherState, applied to column 3.
	 */
	private void setBrotherState(boolean state){
		 //兄弟姐妹
        if(!state){
			F1_2_3.setChecked(false);
			F1_3_3.setChecked(false);
			F1_4_3.setChecked(false);
			F1_5_3.setChecked(false);
			F1_6_3.setChecked(false);
			F1_7_3.setChecked(false);
			F1_8_3.setChecked(false);
			F1_9_3.setChecked(false);
			F1_10_3.setChecked(false);
        }else{
			F1_1_3.setChecked(false);
        }
	}
	
	/**
	 * Same rule as setFatherState, applied to column 4.
	 */
	private void setSunState(boolean state){
		 //子女
        if(!state){
			F1_2_4.setChecked(false);
			F1_3_4.setChecked(false);
			F1_4_4.setChecked(false);
			F1_5_4.setChecked(false);
			F1_6_4.setChecked(false);
			F1_7_4.setChecked(false);
			F1_8_4.setChecked(false);
			F1_9_4.setChecked(false);
			F1_10_4.setChecked(false);
        }else{
			F1_1_4.setChecked(false);
        }
	}
	
	/**
	 * Receives both request replies, with the request code passed as url. A non-null result is
	 * forwarded as msg.obj; a null result is sent as an empty message with the same code, so the
	 * handler sees obj as null and skips its success branches. Routing both through mHandler moves
	 * widget updates onto the handler's thread, whatever thread calls back.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		public void back(AutoType data, int url) {
		Log.e("zz", "111111===>"+data);
		Log.e("zz", "111111url===>"+url);
			if (data != null) {
				try {
					mHandler.obtainMessage(url, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				// A new Message with only what set; obj stays null, and the casts in the handler
				// give null.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}

		}
	};
	/**
	 * Built with the no-argument Handler constructor while the fragment is constructed, so it is
	 * tied to the Looper of the constructing thread. The what field carries the request code: 55
	 * for load, 56 for submit.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// A successful load passes the saved answer array to initCheckVal. A failed or empty
			// reply leaves the form as the user has it.
			case 55:
				ResultInfo resultData= (ResultInfo) msg.obj;
			if (resultData != null && resultData.getResult()) {
				initCheckVal(resultData.getDataJson());
			}
				
			break;
			
			case -1:
				// Offline, a request is answered with -1 alone, and 56 never comes.
				submithabits.setEnabled(true);
				onBaseActivityListener.dismissMDialog();
				break;
			// The button and progress dialog are reset first, so they recover even if the fragment
			// has detached. The dialog or toast is built only while getActivity is non-null, since
			// AlertDialog.Builder needs a context.
			case 56:
				submithabits.setEnabled(true);
				
				onBaseActivityListener.dismissMDialog();
				if (getActivity() == null) {
					break;
				}
				ResultInfo resultData1 = (ResultInfo) msg.obj;
				// A successful result shows a confirmation dialog whose one button just closes it.
				// Any other result, including a null obj, shows an error toast through the host.
				if (resultData1 != null && resultData1.getResult()) {

					AlertDialog ad = new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("您已成功完成“家族史”的健康调查！")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					ad.show();
				}else{
					onBaseActivityListener.toast("数据提交发生异常");
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Expects a JSON array of objects with optionCode and answer strings, and applies each through
	 * setval in array order. A parse error or a missing key ends the loop early, keeps the entries
	 * already applied, and returns null. Otherwise the method returns the last optionCode seen, or
	 * null for an empty array.
	 */
	private  String initCheckVal(String json){
		String val = null;
		try {
			
			
			JSONArray ja = new JSONArray(json);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = (JSONObject) ja.get(i);
			      val = jo.getString("optionCode");
				String answer = jo.getString("answer");
				setval(val,answer);
			}
		} catch (JSONException e) {
			val = null;
		}
		return val;
	}
	
	/**
	 * Only ever checks boxes or sets text, never clears, so restored answers are added to the
	 * current widget state. Because setChecked fires no click listener, the row 1 rule is not
	 * applied here: stored data holding row 1 and a condition in the same column shows both
	 * checked. A null or unknown code matches no branch.
	 */
	private void setval(String optionCodeVal,String answer){
		
		if(optionCodeVal!=null && optionCodeVal.equals("F1_1_1")){
			F1_1_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_2_1")){
			F1_2_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_3_1")){
			F1_3_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_4_1")){
			F1_4_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_5_1")){
			F1_5_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_6_1")){
			F1_6_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_7_1")){
			F1_7_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_8_1")){
			F1_8_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_9_1")){
			F1_9_1.setChecked(true);
		}
		 if(optionCodeVal!=null && optionCodeVal.equals("F1_10_1")){
			F1_10_1.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_1_2")){
			F1_1_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_2_2")){
			F1_2_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_3_2")){
			F1_3_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_4_2")){
			F1_4_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_5_2")){
			F1_5_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_6_2")){
			F1_6_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_7_2")){
			F1_7_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_8_2")){
			F1_8_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_9_2")){
			F1_9_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_10_2")){
			F1_10_2.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_1_3")){
			F1_1_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_2_3")){
			F1_2_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_3_3")){
			F1_3_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_4_3")){
			F1_4_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_5_3")){
			F1_5_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_6_3")){
			F1_6_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_7_3")){
			F1_7_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_8_3")){
			F1_8_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_9_3")){
			F1_9_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_10_3")){
			F1_10_3.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_1_4")){
			F1_1_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_2_4")){
			F1_2_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_3_4")){
			F1_3_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_4_4")){
			F1_4_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_5_4")){
			F1_5_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_6_4")){
			F1_6_4.setChecked(true);
		} 
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_7_4")){
			F1_7_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_8_4")){
			F1_8_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_9_4")){
			F1_9_4.setChecked(true);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_10_4")){
			F1_10_4.setChecked(true);
		}
		// Text answers are copied as they are. For checkbox entries the answer value is ignored
		// and only the code matters.
		if(optionCodeVal!=null &&  optionCodeVal.equals("F1_11")){
			F1_11.setText(answer);
		}
		if(optionCodeVal!=null &&  optionCodeVal.equals("F2_1")){
			F2_1.setChecked(true);
		}
		// Restores the text, selects the radio button and shows the field, the same visible state
		// a click on F2_2_rd gives. Restoring F2_1 does not hide F2_2.
		if(optionCodeVal!=null &&  optionCodeVal.equals("F2_2")){
			F2_2.setText(answer);
			F2_2_rd.setChecked(true);
			F2_2.setVisibility(View.VISIBLE);
		}
	}
}
