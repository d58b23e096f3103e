/*
 * Presents a five-page lifestyle-habits questionnaire, loads the current account's earlier answers
 * into it, and posts the filled-in answers back over HTTP. findViews, called from onCreateView,
 * binds every option view, makes this fragment their click listener and at once sends a load
 * request tagged 55. onClick shows or hides follow-up views, moves between pages and, on submit,
 * lists unanswered questions before sending a request tagged 56. Both requests reply through
 * callbackData, which passes the tag as a Message what to mHandler, so replies are handled on the
 * thread that created the handler. A 55 reply goes through initCheckVal and setval, which tick
 * options and fill texts, and setDataJson builds the two strings the 56 request carries.
 */
package com.galvevio.mobile.ui.fragment;

import android.annotation.SuppressLint;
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
 * Fragment that serves as the single click listener for its option views and paging buttons; lint
 * warnings for the anonymous Handler subclass held in mHandler are suppressed here.
 */
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class HabitsEditFragment extends Fragment implements View.OnClickListener

{
	// Host callbacks for the progress dialog and toasts, set in onAttach; mHandler calls them when
	// a reply arrives, so they must be set before any request is sent.
	private OnBaseActivityListener onBaseActivityListener;
	// Host callback that receives the tapped view when persionLay3 is clicked.
	private OnInputMethodManagerListener onInputMethodManagerListener;
	private LinearLayout persionLay3;

	private View mView;
	// The five question pages; changePage makes exactly one of them visible.
	private LinearLayout page1, page2, page3, page4, page5;

	// //////1
	private RadioButton L1_1, L1_2, L1_3, L1_4;
	// Free-text follow-ups for question 1; they are sent only when one of L1_2 to L1_4 is checked
	// and the field is not empty.
	private TextView L1_5, L1_6, L1_7;
	// Containers that setExciseVisibility shows for any question-1 answer other than L1_1.
	private LinearLayout L1_change1, L1_change2, L1_change3;
	// ///////2
	private RadioButton L2_1, L2_3, L2_4;
	// Follow-up texts for question 2: L2_5 and L2_7 are sent with L2_3 or L2_4, L2_6 only with
	// L2_3.
	private TextView L2_5, L2_6, L2_7;
	// Containers that setSmokeVisibility toggles according to the question-2 option that was
	// clicked.
	private LinearLayout smoke_1, smoke_2, smoke_3;
	// ///////3
	private RadioButton L3_1, L3_2, L3_3;
	// Checkboxes, so any number of these may be ticked at once.
	private CheckBox L3_4, L3_5, L3_6;
	// ///////4
	private CheckBox L4_1, L4_2, L4_3, L4_4, L4_5;
	// //////5
	private RadioButton L5_1, L5_2;
	// //////6
	private RadioButton L6_1, L6_2, L6_3, L6_4;
	// Follow-up texts for question 6: L6_5 and L6_7 are sent with L6_2 to L6_4, L6_6 only with
	// L6_4.
	private TextView L6_5, L6_6, L6_7;
	// Containers that setDrinkVisibility toggles according to the question-6 option that was
	// clicked.
	private LinearLayout drink_1, drink_2, drink_3;
	// //////7
	private CheckBox L7_1, L7_2, L7_3, L7_4, L7_5_rd;
	// Free text that is sent under code L7_5 only while the L7_5_rd checkbox is ticked; its
	// visibility follows that checkbox.
	private TextView L7_5;
	// /////8
	private RadioButton L8_1, L8_2, L8_3;
	// /////10
	private RadioButton L10_1, L10_2;
	// Its text becomes the answer for code L10_2, in place of a fixed label.
	private TextView L10_3;

	// Container shown only while L10_2 is the chosen answer.
	private LinearLayout family_somke;

	// Current page number, starting at 1; the enabled and visible states of the paging buttons
	// keep it within 1 to 5.
	private int crruntPage = 1;
	private Button pageUp, pageDown, submithabits;
	// Application singleton. Its accountId decides whether the load request names an account and
	// whether a submit sends anything at all.
	private AnyCheckApplication appContext;
	// Buffer reused on each submit tap to collect the numbers of unanswered questions.
	private StringBuffer markNumber;

	@Override
	public void onResume() {
		super.onResume();

	}

	// Casts the host to both listener interfaces, so a host that implements neither fails here
	// with a ClassCastException instead of failing later.
	@Override
	public void onAttach(Activity activity) {
		this.onBaseActivityListener = (OnBaseActivityListener) activity;
		onInputMethodManagerListener = (OnInputMethodManagerListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mView = inflater
				.inflate(R.layout.fragment_habits_edit, null);

		// Views must be bound before the view is returned, because findViews also starts the load
		// request, and its reply writes into these fields.
		findViews();

		return mView;
	}

	// Binds the views, wires the listeners and only then sends the load request, because setval
	// writes into the fields bound here when the reply arrives.
	private void findViews() {
		// markNumber is created here, so the submit branch of onClick depends on this method
		// having run.
		markNumber = new StringBuffer();
		appContext = AnyCheckApplication.getInstance();
		persionLay3 = (LinearLayout) mView.findViewById(R.id.persionLay3);
		// Taps on this layout are passed to the host's input listener together with the tapped
		// view.
		persionLay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onInputMethodManagerListener.onInput(v);

			}
		});
		page1 = (LinearLayout) mView.findViewById(R.id.page1);
		page2 = (LinearLayout) mView.findViewById(R.id.page2);
		page3 = (LinearLayout) mView.findViewById(R.id.page3);
		page4 = (LinearLayout) mView.findViewById(R.id.page4);
		page5 = (LinearLayout) mView.findViewById(R.id.page5);

		// 1
		L1_1 = (RadioButton) mView.findViewById(R.id.L1_1);
		L1_2 = (RadioButton) mView.findViewById(R.id.L1_2);
		L1_3 = (RadioButton) mView.findViewById(R.id.L1_3);
		L1_4 = (RadioButton) mView.findViewById(R.id.L1_4);
		L1_5 = (TextView) mView.findViewById(R.id.L1_5);
		L1_6 = (TextView) mView.findViewById(R.id.L1_6);
		L1_7 = (TextView) mView.findViewById(R.id.L1_7);
		L1_change1 = (LinearLayout) mView.findViewById(R.id.habits_1_minis);
		L1_change2 = (LinearLayout) mView.findViewById(R.id.habits_1_month);
		L1_change3 = (LinearLayout) mView.findViewById(R.id.linearLayout);
		// Question-1 clicks reach onClick, which shows or hides the exercise-detail containers.
		L1_1.setOnClickListener(this);
		L1_2.setOnClickListener(this);
		L1_3.setOnClickListener(this);
		L1_4.setOnClickListener(this);

		// 2
		L2_1 = (RadioButton) mView.findViewById(R.id.L2_1);

		L2_3 = (RadioButton) mView.findViewById(R.id.L2_3);
		L2_4 = (RadioButton) mView.findViewById(R.id.L2_4);
		L2_5 = (TextView) mView.findViewById(R.id.L2_5);
		L2_6 = (TextView) mView.findViewById(R.id.L2_6);
		L2_7 = (TextView) mView.findViewById(R.id.L2_7);
		smoke_1 = (LinearLayout) mView.findViewById(R.id.smoke_1);
		smoke_2 = (LinearLayout) mView.findViewById(R.id.smoke_2);
		smoke_3 = (LinearLayout) mView.findViewById(R.id.smoke_3);
		// Question 2 has three options, L2_1, L2_3 and L2_4; no L2_2 view is bound.
		L2_1.setOnClickListener(this);
		L2_3.setOnClickListener(this);
		L2_4.setOnClickListener(this);
		// 3
		L3_1 = (RadioButton) mView.findViewById(R.id.L3_1);
		L3_2 = (RadioButton) mView.findViewById(R.id.L3_2);
		L3_3 = (RadioButton) mView.findViewById(R.id.L3_3);
		L3_4 = (CheckBox) mView.findViewById(R.id.L3_4);
		L3_5 = (CheckBox) mView.findViewById(R.id.L3_5);
		L3_6 = (CheckBox) mView.findViewById(R.id.L3_6);
		L3_1.setOnClickListener(this);
		L3_2.setOnClickListener(this);
		L3_3.setOnClickListener(this);
		L3_4.setOnClickListener(this);
		L3_5.setOnClickListener(this);
		L3_6.setOnClickListener(this);

		// 4
		L4_1 = (CheckBox) mView.findViewById(R.id.L4_1);
		L4_2 = (CheckBox) mView.findViewById(R.id.L4_2);
		L4_3 = (CheckBox) mView.findViewById(R.id.L4_3);
		L4_4 = (CheckBox) mView.findViewById(R.id.L4_4);
		L4_5 = (CheckBox) mView.findViewById(R.id.L4_5);
		L4_1.setOnClickListener(this);
		L4_2.setOnClickListener(this);
		L4_3.setOnClickListener(this);
		L4_4.setOnClickListener(this);
		L4_5.setOnClickListener(this);
		// 5
		L5_1 = (RadioButton) mView.findViewById(R.id.L5_1);
		L5_2 = (RadioButton) mView.findViewById(R.id.L5_2);
		// 6
		L6_1 = (RadioButton) mView.findViewById(R.id.L6_1);
		L6_2 = (RadioButton) mView.findViewById(R.id.L6_2);
		L6_3 = (RadioButton) mView.findViewById(R.id.L6_3);
		L6_4 = (RadioButton) mView.findViewById(R.id.L6_4);
		L6_5 = (TextView) mView.findViewById(R.id.L6_5);

		L6_6 = (TextView) mView.findViewById(R.id.L6_6);

		L6_7 = (TextView) mView.findViewById(R.id.L6_7);
		drink_1 = (LinearLayout) mView.findViewById(R.id.drink_1);
		drink_2 = (LinearLayout) mView.findViewById(R.id.drink_2);
		drink_3 = (LinearLayout) mView.findViewById(R.id.drink_3);

		L6_1.setOnClickListener(this);
		L6_2.setOnClickListener(this);
		L6_3.setOnClickListener(this);
		L6_4.setOnClickListener(this);
		// 7
		L7_1 = (CheckBox) mView.findViewById(R.id.L7_1);
		L7_2 = (CheckBox) mView.findViewById(R.id.L7_2);
		L7_3 = (CheckBox) mView.findViewById(R.id.L7_3);
		L7_4 = (CheckBox) mView.findViewById(R.id.L7_4);
		L7_5 = (TextView) mView.findViewById(R.id.L7_5);
		L7_5_rd = (CheckBox) mView.findViewById(R.id.L7_5_rd);
		L7_1.setOnClickListener(this);
		L7_2.setOnClickListener(this);
		L7_3.setOnClickListener(this);
		L7_4.setOnClickListener(this);
		L7_5.setOnClickListener(this);
		L7_5_rd.setOnClickListener(this);
		// 8
		L8_1 = (RadioButton) mView.findViewById(R.id.L8_1);
		L8_2 = (RadioButton) mView.findViewById(R.id.L8_2);
		L8_3 = (RadioButton) mView.findViewById(R.id.L8_3);

		// 10
		L10_1 = (RadioButton) mView.findViewById(R.id.L10_1);
		L10_2 = (RadioButton) mView.findViewById(R.id.L10_2);
		L10_3 = (TextView) mView.findViewById(R.id.L10_3);

		// Extra container for question L10, shown when L10_2 is chosen.
		family_somke = (LinearLayout) mView.findViewById(R.id.family_somke);
		L10_1.setOnClickListener(this);
		L10_2.setOnClickListener(this);
		pageUp = (Button) mView.findViewById(R.id.pageUP);
		pageDown = (Button) mView.findViewById(R.id.pageDown);
		submithabits = (Button) mView.findViewById(R.id.submithabits);
		// The paging buttons and the submit button share onClick with the option views.
		pageUp.setOnClickListener(this);
		pageDown.setOnClickListener(this);
		submithabits.setOnClickListener(this);
		appContext = AnyCheckApplication.getInstance();
		// An accountId of 0 means no account: the key is left out and the request is still sent
		// with an empty map.
		HashMap<String, String> map = new HashMap<String, String>();
		if (appContext.accountId != 0) {
			map.put("accountId", "" + appContext.accountId);
		}
		try {
			// Tag 55 returns as the Message what in mHandler, which passes the reply to
			// initCheckVal. If a JSONException is thrown it is only printed, and the form stays
			// empty.
			AnsynHttpRequest
					.requestByPost(
							this.getActivity(),
							"https://app.health-survey.example/health/survey/case/request/all/answer",
							"", callbackData, 55, map, false, false,
							new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Handles each registered view by id. Option clicks change the views that depend on them, the
	// paging buttons move between pages, and the submit button checks the answers and posts them.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		////////////1
		case R.id.L1_1:
			// L1_1 hides the three exercise-detail containers; every other question-1 option shows
			// them.
			setExciseVisibility(false);
			break;
		case R.id.L1_2:
			setExciseVisibility(true);
			break;
		case R.id.L1_3:
			setExciseVisibility(true);
			break;
		case R.id.L1_4:
			setExciseVisibility(true);
			break;
		//////////////2
		case R.id.L2_1:
			// Maps the clicked smoking option to a state for setSmokeVisibility: L2_1 gives 0,
			// L2_3 gives 1, L2_4 gives 2.
			setSmokeVisibility(0);
			break;
		case R.id.L2_3:
			setSmokeVisibility(1);
			break;
		case R.id.L2_4:
			setSmokeVisibility(2);
			break;
////////4
		case R.id.L4_1:
			// After a click, L4_1 and the boxes L4_2 to L4_5 never stay ticked together: L4_1
			// clears the others, and each of the others clears L4_1.
			setOfDrinkVisibility(false);
			break;
		case R.id.L4_2:
			setOfDrinkVisibility(true);
			break;
		case R.id.L4_3:
			setOfDrinkVisibility(true);
			break;
		case R.id.L4_4:
			setOfDrinkVisibility(true);
			break;
		case R.id.L4_5:
			setOfDrinkVisibility(true);
			break;
		///////6
		case R.id.L6_1:
			// The state passed to setDrinkVisibility is the option's position minus one; for
			// example, L6_3 gives 2.
			setDrinkVisibility(0);
			break;
		case R.id.L6_2:
			setDrinkVisibility(1);
			break;
		case R.id.L6_3:
			setDrinkVisibility(2);
			break;
		case R.id.L6_4:
			setDrinkVisibility(3);
			break;
		///////7
		case R.id.L7_1:
			// Keeps L7_1 exclusive. Clicking it clears L7_2 to L7_4 and L7_5_rd and hides L7_5,
			// and clicking any of those clears L7_1.
			setheartVisibility(false);
			break;
		case R.id.L7_2:
			setheartVisibility(true);
			break;
		case R.id.L7_3:
			setheartVisibility(true);
			break;
		case R.id.L7_4:
			setheartVisibility(true);
			break;
		// L10_1 always hides the extra container; L10_2 shows it only if the click left L10_2
		// checked.
		case R.id.L10_1:
			family_somke.setVisibility(View.GONE);
			break;
		case R.id.L10_2:
			if (L10_2.isChecked()) {
				family_somke.setVisibility(View.VISIBLE);
			} else {
				family_somke.setVisibility(View.GONE);
			}
			break;
		case R.id.L7_5_rd:
			// Clears L7_1 whether this click ticked or unticked the box, then matches the text
			// field's visibility to the box's new state.
			setheartVisibility(true);
			if (L7_5_rd.isChecked()) {
				L7_5.setVisibility(View.VISIBLE);
			} else {
				L7_5.setVisibility(View.GONE);
			}
			break;
		case R.id.pageUP:
			// Moves back one page. Reaching page 1 disables pageUp, so crruntPage cannot fall
			// below 1. Leaving any page brings back pageDown and hides submit, undoing what page 5
			// set.
			crruntPage--;
			if (crruntPage == 1) {
				pageUp.setEnabled(false);
			}
			pageUp.setVisibility(View.VISIBLE);
			pageDown.setVisibility(View.VISIBLE);
			submithabits.setVisibility(View.GONE);
			changePage(crruntPage);
			break;
		case R.id.pageDown:
			// Moves forward one page. At page 5, pageDown is hidden and submit is shown, so
			// crruntPage cannot pass 5. For example, a tap on page 4 makes it 5 and swaps the
			// buttons before changePage(5) runs.
			crruntPage++;
			pageUp.setEnabled(true);
			if (crruntPage == 5) {
				pageUp.setVisibility(View.VISIBLE);
				pageDown.setVisibility(View.GONE);
				submithabits.setVisibility(View.VISIBLE);
			}
			changePage(crruntPage);
			break;
		case R.id.submithabits:
			submithabits.setEnabled(true);
			// Cleared first, so numbers from an earlier tap are not repeated.
			markNumber.setLength(0);
			// Question 1 counts as unanswered only when no option is checked and all three texts
			// are empty.
			if (!L1_1.isChecked() && !L1_2.isChecked() && !L1_3.isChecked()
					&& !L1_4.isChecked() && L1_5.getText().toString().equals("") 
					&& L1_6.getText().toString().equals("")
					&& L1_7.getText().toString().equals("")) {
				markNumber.append("1,");
			}
			// Question 2 counts as unanswered only when none of its three options is checked and
			// all three of its texts are empty.
			if (!L2_1.isChecked() && !L2_3.isChecked() && !L2_4.isChecked() && L2_7.getText().toString()
					.equals("")
					&& L2_5.getText().toString().equals("") && L2_6.getText().toString().equals("")) {
				markNumber.append("2,");
			}
			if (!L3_1.isChecked() && !L3_2.isChecked() && !L3_3.isChecked()
					&& !L3_4.isChecked() && !L3_5.isChecked()
					&& !L3_6.isChecked()) {
				markNumber.append("3,");
			}
			if (!L4_1.isChecked() && !L4_2.isChecked() && !L4_3.isChecked()
					&& !L4_4.isChecked() && !L4_5.isChecked()) {
				markNumber.append("4,");
			}
			if (!L5_1.isChecked() && !L5_2.isChecked()) {
				markNumber.append("5,");
			}
			if (!L6_1.isChecked() && !L6_2.isChecked() && !L6_3.isChecked()
					&& !L6_4.isChecked()) {
				markNumber.append("6,");
			}
			if (!L7_1.isChecked() && !L7_2.isChecked() && !L7_3.isChecked()
					&& !L7_4.isChecked() && !L7_5_rd.isChecked()) {
				markNumber.append("7,");
			}
			if (!L8_1.isChecked() && !L8_2.isChecked() && !L8_3.isChecked()) {
				markNumber.append("8,");
			}
			// Question L10 is reported as number 9, so the listed numbers follow question order,
			// not the view codes.
			if (!L10_1.isChecked() && !L10_2.isChecked()) {
				markNumber.append("9,");
			}
			// Drops the trailing comma before the list is shown; for example, with questions 2 and
			// 5 unanswered the buffer holds 2,5, with a trailing comma and the dialog shows 2,5.
			if (markNumber.length() > 0) {
				String str = "您还有未完成的题目："
						+ markNumber.toString().substring(0,
								markNumber.length() - 1);
				AlertDialog ad = new AlertDialog.Builder(this.getActivity())
						.setTitle("提示").setMessage(str)
						.setPositiveButton("去完善", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								submithabits.setEnabled(true);
							}
						})
						.setNegativeButton("继续提交", new DialogInterface.OnClickListener() {
							// The negative button submits anyway, taking the same steps as the
							// complete-answers branch below.
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Nothing is sent when accountId is 0, and then neither the
								// progress dialog nor the button state changes.
								if (appContext.accountId != 0) {
									String[] datamap = setDataJson();
									onBaseActivityListener.showMDialog("提交中...");
									// Disabled while the request is in flight; mHandler enables it
									// again on tag 56 or -1.
									submithabits.setEnabled(false);
									appContext = AnyCheckApplication.getInstance();
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("dataJson", datamap[0]);
									map.put("questionJson", datamap[1]);
									map.put("accountId", "" + appContext.accountId);
									try {
										AnsynHttpRequest
												.requestByPost(
														HabitsEditFragment.this
																.getActivity(),
														"https://app.health-survey.example/health/survey/case/submit/answer",
														"", callbackData, 56,
														map, false, false,
														new ResultInfoParser());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}).create();
				ad.show();
			} else {
				// Every question was answered, so the answers are posted without a prompt, under
				// the same accountId rule.
				if (appContext.accountId != 0) {
					String[] datamap = setDataJson();
					onBaseActivityListener.showMDialog("提交中...");
					submithabits.setEnabled(false);
					appContext = AnyCheckApplication.getInstance();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("dataJson", datamap[0]);
					map.put("questionJson", datamap[1]);
					map.put("accountId", "" + appContext.accountId);
					try {
						AnsynHttpRequest.requestByPost(HabitsEditFragment.this
								.getActivity(),
								"https://app.health-survey.example/health/survey/case/submit/answer",
								"", callbackData, 56, map, false, false,
								new ResultInfoParser());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}

	}

	// Builds the submit payload as two strings. Index 0 holds one map per answer, with keys
	// optionCode and answer. Index 1 holds the question codes L1 to L8 and L10, each added whether
	// or not it was answered. Options send fixed labels, and text follow-ups send the field
	// contents.
	private String[] setDataJson() {
		List<Map<String, String>> datals = new ArrayList<Map<String, String>>();
		List<String> queryJsonmap = new ArrayList<String>();

		// Each question code is added to the list before its answers are collected.
		queryJsonmap.add("L1");
		if (L1_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L1_1");
			dataJsonmap.put("answer", "不锻炼");
			datals.add(dataJsonmap);
		}
		if (L1_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L1_2");
			dataJsonmap.put("answer", "每天");
			datals.add(dataJsonmap);
		}
		if (L1_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L1_3");
			dataJsonmap.put("answer", "每周一次以上");
			datals.add(dataJsonmap);
		}
		if (L1_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L1_4");
			dataJsonmap.put("answer", "偶尔");
			datals.add(dataJsonmap);
		}
		// Question-1 texts are sent only with L1_2 to L1_4 and only when non-empty. The texts for
		// questions 2 and 6 are sent even when empty.
		if (L1_2.isChecked()||L1_3.isChecked()||L1_4.isChecked()) {
			if(L1_5.getText().length()>0){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "L1_5");
				dataJsonmap.put("answer", L1_5.getText().toString());
				datals.add(dataJsonmap);
			}
			if(L1_6.getText().length()>0){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "L1_6");
				dataJsonmap.put("answer", L1_6.getText().toString());
				datals.add(dataJsonmap);
			}
			if(L1_7.getText().length()>0){
				Map<String, String> dataJsonmap = new HashMap<String, String>();
				dataJsonmap.put("optionCode", "L1_7");
				dataJsonmap.put("answer", L1_7.getText().toString());
				datals.add(dataJsonmap);
			}
		}

		queryJsonmap.add("L2");
		if (L2_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L2_1");
			dataJsonmap.put("answer", "不吸烟");
			datals.add(dataJsonmap);
		}

		if (L2_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L2_3");
			dataJsonmap.put("answer", "已戒烟");
			datals.add(dataJsonmap);
		}
		if (L2_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L2_4");
			dataJsonmap.put("answer", "吸烟");
			datals.add(dataJsonmap);
		}
		// Example: with L2_4 checked the entries are L2_4, L2_5 and L2_7; with L2_3 checked, L2_6
		// is added as well.
		if (L2_3.isChecked() || L2_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L2_5");
			dataJsonmap.put("answer", L2_5.getText().toString());
			datals.add(dataJsonmap);
		}
		if (L2_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L2_6");
			dataJsonmap.put("answer", L2_6.getText().toString());
			datals.add(dataJsonmap);
		}
		if (L2_3.isChecked() || L2_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L2_7");
			dataJsonmap.put("answer", L2_7.getText().toString());
			datals.add(dataJsonmap);
		}

		queryJsonmap.add("L3");
		if (L3_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L3_1");
			dataJsonmap.put("answer", "荤素均匀");
			datals.add(dataJsonmap);
		}
		if (L3_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L3_2");
			dataJsonmap.put("answer", "荤食为主");
			datals.add(dataJsonmap);
		}
		if (L3_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L3_3");
			dataJsonmap.put("answer", "素食为主");
			datals.add(dataJsonmap);
		}
		if (L3_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L3_4");
			dataJsonmap.put("answer", "嗜盐");
			datals.add(dataJsonmap);
		}
		if (L3_5.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L3_5");
			dataJsonmap.put("answer", "嗜油");
			datals.add(dataJsonmap);
		}
		if (L3_6.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L3_6");
			dataJsonmap.put("answer", "嗜糖");
			datals.add(dataJsonmap);
		}

		queryJsonmap.add("L4");
		if (L4_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L4_1");
			dataJsonmap.put("answer", "不喝");
			datals.add(dataJsonmap);
		}
		if (L4_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L4_2");
			dataJsonmap.put("answer", "白酒");
			datals.add(dataJsonmap);
		}
		if (L4_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L4_3");
			dataJsonmap.put("answer", "啤酒");
			datals.add(dataJsonmap);
		}
		if (L4_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L4_4");
			dataJsonmap.put("answer", "红酒");
			datals.add(dataJsonmap);
		}
		if (L4_5.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L4_5");
			dataJsonmap.put("answer", "黄酒");
			datals.add(dataJsonmap);
		}

		queryJsonmap.add("L5");
		if (L5_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L5_1");
			dataJsonmap.put("answer", "是");
			datals.add(dataJsonmap);
		}
		if (L5_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L5_2");
			dataJsonmap.put("answer", "否");
			datals.add(dataJsonmap);
		}

		queryJsonmap.add("L6");
		if (L6_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L6_1");
			dataJsonmap.put("answer", "不饮酒");
			datals.add(dataJsonmap);
		}
		if (L6_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L6_2");
			dataJsonmap.put("answer", "偶尔饮酒");
			datals.add(dataJsonmap);
		}
		if (L6_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L6_3");
			dataJsonmap.put("answer", "经常饮酒");
			datals.add(dataJsonmap);
		}
		if (L6_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L6_4");
			dataJsonmap.put("answer", "每天饮酒");
			datals.add(dataJsonmap);
		}
		// Example: L6_4 gives entries L6_4, L6_5, L6_6 and L6_7, while L6_2 or L6_3 give three
		// entries without L6_6.
		if (L6_2.isChecked() || L6_3.isChecked() || L6_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L6_5");
			dataJsonmap.put("answer", L6_5.getText().toString());
			datals.add(dataJsonmap);
		}
		if (L6_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L6_6");
			dataJsonmap.put("answer", L6_6.getText().toString());
			datals.add(dataJsonmap);
		}
		if (L6_2.isChecked() || L6_3.isChecked() || L6_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L6_7");
			dataJsonmap.put("answer", L6_7.getText().toString());
			datals.add(dataJsonmap);
		}

		queryJsonmap.add("L7");
		if (L7_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L7_1");
			dataJsonmap.put("answer", "正常");
			datals.add(dataJsonmap);
		}
		if (L7_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L7_2");
			dataJsonmap.put("answer", "紧张");
			datals.add(dataJsonmap);
		}
		if (L7_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L7_3");
			dataJsonmap.put("answer", "抑郁");
			datals.add(dataJsonmap);
		}
		if (L7_4.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L7_4");
			dataJsonmap.put("answer", "焦虑");
			datals.add(dataJsonmap);
		}
		// The entry depends on the checkbox but carries the typed text and uses the text field's
		// code.
		if (L7_5_rd.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L7_5");
			dataJsonmap.put("answer", L7_5.getText().toString());
			datals.add(dataJsonmap);
		}

		queryJsonmap.add("L8");
		if (L8_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L8_1");
			dataJsonmap.put("answer", "良好");
			datals.add(dataJsonmap);
		}
		if (L8_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L8_2");
			dataJsonmap.put("answer", "一般");
			datals.add(dataJsonmap);
		}
		if (L8_3.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L8_3");
			dataJsonmap.put("answer", "差");
			datals.add(dataJsonmap);
		}

		queryJsonmap.add("L10");
		if (L10_1.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L10_1");
			dataJsonmap.put("answer", "无");
			datals.add(dataJsonmap);
		}
		if (L10_2.isChecked()) {
			Map<String, String> dataJsonmap = new HashMap<String, String>();
			dataJsonmap.put("optionCode", "L10_2");
			dataJsonmap.put("answer", L10_3.getText().toString());
			datals.add(dataJsonmap);
		}
		// Both lists are turned into strings by JsonUtil2 in this order, which matches the
		// dataJson and questionJson keys the caller puts in the request.
		String[] datamap = {JsonUtil2.getJsonStringByEntity(datals),
				JsonUtil2.getJsonStringByEntity(queryJsonmap) };
		// Logs how many answer entries were collected.
		Log.e(HealthManager_Edit_Family.class.getName(),
				"=====================生活习惯提交数据===================" + datals.size());
		return datamap;
	}

	// True shows the three exercise-detail containers and false hides them; called from onClick
	// and setval.
	private void setExciseVisibility(boolean flag) {
		if (flag) {
			L1_change1.setVisibility(View.VISIBLE);
			L1_change2.setVisibility(View.VISIBLE);
			L1_change3.setVisibility(View.VISIBLE);
		} else {
			L1_change1.setVisibility(View.GONE);
			L1_change2.setVisibility(View.GONE);
			L1_change3.setVisibility(View.GONE);
		}
	}

	// State 0 hides all three containers, 1 shows all three, and 2 shows smoke_1 and smoke_3 only;
	// any other value leaves them unchanged.
	private void setSmokeVisibility(int state) {
		if (state == 0) {
			smoke_1.setVisibility(View.GONE);
			smoke_2.setVisibility(View.GONE);
			smoke_3.setVisibility(View.GONE);
		} else if (state == 1) {
			smoke_1.setVisibility(View.VISIBLE);
			smoke_2.setVisibility(View.VISIBLE);
			smoke_3.setVisibility(View.VISIBLE);
		} else if (state == 2) {
			smoke_1.setVisibility(View.VISIBLE);
			smoke_2.setVisibility(View.GONE);
			smoke_3.setVisibility(View.VISIBLE);
		}

	}

	// Unchecks options instead of changing visibility. True clears L7_1; false clears L7_2 to L7_4
	// and L7_5_rd and hides L7_5.
	private void setheartVisibility(boolean heart) {
		if (heart) {
			L7_1.setChecked(false);
		} else {
			L7_2.setChecked(false);
			L7_3.setChecked(false);
			L7_4.setChecked(false);
			L7_5_rd.setChecked(false);
			L7_5.setVisibility(View.GONE);
		}
	}

	// True clears L4_1; false clears L4_2 to L4_5.
	private void setOfDrinkVisibility(boolean ofDrink) {
		if (ofDrink) {
			L4_1.setChecked(false);
		} else {
			L4_2.setChecked(false);
			L4_3.setChecked(false);
			L4_4.setChecked(false);
			L4_5.setChecked(false);
		}
	}

	// Shows the page with the given number and hides the other four; a number outside 1 to 5
	// changes nothing.
	private void changePage(int crruntPage) {
		switch (crruntPage) {
		case 1:
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			page5.setVisibility(View.GONE);
			break;
		case 2:
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			page3.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			page5.setVisibility(View.GONE);
			break;
		case 3:
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.VISIBLE);
			page4.setVisibility(View.GONE);
			page5.setVisibility(View.GONE);
			break;
		case 4:
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page4.setVisibility(View.VISIBLE);
			page5.setVisibility(View.GONE);
			break;
		case 5:
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			page3.setVisibility(View.GONE);
			page4.setVisibility(View.GONE);
			page5.setVisibility(View.VISIBLE);
			break;
		}

	}

	// State 0 hides all three, states 1 and 2 show drink_1 and drink_3, and state 3 also shows
	// drink_2; any other value changes nothing.
	private void setDrinkVisibility(int state) {
		if (state == 0) {
			drink_1.setVisibility(View.GONE);
			drink_2.setVisibility(View.GONE);
			drink_3.setVisibility(View.GONE);
		} else if (state == 1) {
			drink_1.setVisibility(View.VISIBLE);
			drink_2.setVisibility(View.GONE);
			drink_3.setVisibility(View.VISIBLE);
		} else if (state == 2) {
			drink_1.setVisibility(View.VISIBLE);
			drink_2.setVisibility(View.GONE);
			drink_3.setVisibility(View.VISIBLE);
		} else if (state == 3) {
			drink_1.setVisibility(View.VISIBLE);
			drink_2.setVisibility(View.VISIBLE);
			drink_3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 解析生活习惯数据然后进行数据初始化
	 * @param json 后台传回某一用户的生活习惯情况的json数据格式
	 * @return 最后处理的选项编码，解析失败时为null
	 */
	private String initCheckVal(String json) {
		String val;
		try {
			// val starts as null, so an empty array also returns null. A JSONException partway
			// through, for example an element without optionCode or answer, ends the loop, and the
			// options already applied stay applied.
			val = null;
			JSONArray ja = new JSONArray(json);

			for (int i = 0; i < ja.length(); i++) {
				// Elements are applied in array order, so when two entries write the same field,
				// the later one wins.
				JSONObject jo = (JSONObject) ja.get(i);
				val = jo.getString("optionCode");
				String answer = jo.getString("answer");
				setval(val, answer);

			}
		} catch (JSONException e) {
			return null;
		}
		return val;

	}

	// Compares the code with every known option; a null or unknown code matches none and is
	// ignored. Options that control other views also refresh those views, as onClick does, but
	// setheartVisibility and setOfDrinkVisibility are not called, so loaded checkboxes appear
	// exactly as stored.
	private void setval(String optionCodeVal, String answer) {
		if (optionCodeVal != null && optionCodeVal.equals("L1_1")) {

			L1_1.setChecked(true);
			setExciseVisibility(false);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L1_2")) {
			L1_2.setChecked(true);
			setExciseVisibility(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L1_3")) {
			L1_3.setChecked(true);
			setExciseVisibility(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L1_4")) {
			L1_4.setChecked(true);
			setExciseVisibility(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L1_5")) {
			L1_5.setText(answer);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L1_6")) {
			L1_6.setText(answer);

		}
		if (optionCodeVal != null && optionCodeVal.equals("L1_7")) {
			L1_7.setText(answer);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L2_1")) {
			L2_1.setChecked(true);
			setSmokeVisibility(0);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L2_3")) {
			L2_3.setChecked(true);
			setSmokeVisibility(1);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L2_4")) {
			L2_4.setChecked(true);
			setSmokeVisibility(2);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L2_5")) {
			L2_5.setText(answer);
		}

		if (optionCodeVal != null && optionCodeVal.equals("L2_6")) {
			L2_6.setText(answer);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L2_7")) {
			L2_7.setText(answer);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L3_1")) {
			L3_1.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L3_2")) {
			L3_2.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L3_3")) {
			L3_3.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L3_4")) {
			L3_4.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L3_5")) {
			L3_5.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L3_6")) {
			L3_6.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L4_1")) {
			L4_1.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L4_2")) {
			L4_2.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L4_3")) {
			L4_3.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L4_4")) {
			L4_4.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L4_5")) {
			L4_5.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L5_1")) {
			L5_1.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L5_2")) {
			L5_2.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L6_1")) {
			L6_1.setChecked(true);
			setDrinkVisibility(0);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L6_2")) {
			L6_2.setChecked(true);
			setDrinkVisibility(1);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L6_3")) {
			L6_3.setChecked(true);
			setDrinkVisibility(2);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L6_4")) {
			L6_4.setChecked(true);
			setDrinkVisibility(3);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L6_5")) {
			L6_5.setText(answer);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L6_6")) {
			L6_6.setText(answer);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L6_7")) {
			L6_7.setText(answer);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L7_1")) {
			L7_1.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L7_2")) {
			L7_2.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L7_3")) {
			L7_3.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L7_4")) {
			L7_4.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L7_5")) {
			// The stored text implies the checkbox, so the text, the checkbox and the field's
			// visibility are all restored.
			L7_5.setText(answer);
			L7_5_rd.setChecked(true);
			L7_5.setVisibility(View.VISIBLE);
		}

		if (optionCodeVal != null && optionCodeVal.equals("L8_1")) {
			L8_1.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L8_2")) {
			L8_2.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L8_3")) {
			L8_3.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L10_1")) {
			L10_1.setChecked(true);
		}
		if (optionCodeVal != null && optionCodeVal.equals("L10_2")) {
			// L10_2 carries its text as the answer, so the container holding L10_3 is shown to
			// display it.
			L10_2.setChecked(true);
			L10_3.setText(answer);
			family_somke.setVisibility(View.VISIBLE);
		}

	}

	// Receives the replies to both requests, with the tag given to requestByPost arriving as url,
	// and passes them to mHandler. A null bean still sends a message with only what set, so the
	// handler sees obj as null.
	private ObserverCallBack callbackData = new ObserverCallBack() {
		public void back(AutoType bean, int url) {
			Log.e("zz", "111111===>" + bean);
			Log.e("zz", "111111url===>" + url);
			if (bean != null) {
				try {

					// Queues the reply with its tag as what and the bean as obj, so processing
					// moves to mHandler's thread.
					mHandler.obtainMessage(url, bean).sendToTarget();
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
	// A no-argument Handler binds to the Looper of the thread that constructs the fragment; every
	// view update triggered by a reply runs here.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Fills the form only when the reply was parsed and reports success; otherwise the
			// form stays blank.
			case 55:
				ResultInfo result = (ResultInfo) msg.obj;
				if (result != null && result.getResult()) {
					initCheckVal(result.getDataJson());
				} 
				break;
			case -1:
				// Offline, a request is answered with -1 alone, and 56 never comes.
				submithabits.setEnabled(true);
				onBaseActivityListener.dismissMDialog();
				break;
			case 56:
				// The button and the progress dialog are reset before the activity check, so they
				// recover even when the fragment is no longer attached.
				submithabits.setEnabled(true);
				onBaseActivityListener.dismissMDialog();
				if (getActivity() == null) {
					break;
				}
				// Reuses the variable declared under case 55 and assigns it before use. A null
				// obj, which comes from a null bean in callbackData, leads to the failure toast.
				result = (ResultInfo) msg.obj;
				if (result != null && result.getResult()) {
					AlertDialog ad = new AlertDialog.Builder(
							HabitsEditFragment.this.getActivity())
							.setTitle("提示")
							.setMessage("您已成功完成“生活习惯”的健康调查！")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
					ad.show();

				}else{
					onBaseActivityListener.toast("数据提交发生异常");
				}
				break;
			}

		}

	};
}
