/*
 * Shows a user's saved health-survey answers. After the layout is inflated, the fragment posts the
 * account id to a survey-answers endpoint. The callback forwards the parsed result to a Handler,
 * which reads a JSON array of optionCode/answer pairs and fills or check-marks the matching
 * TextViews. findViews must run before a response can arrive, because setval uses the view fields
 * and the check drawable for every pair. Blood type answers from one response build up in a shared
 * buffer.
 */
package com.galvevio.mobile.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalHistoryFragment extends Fragment implements
		View.OnClickListener {
	private View mView;
 

	
	private TextView P6_1;
	private TextView P6_2;
	private TextView P6_3;
	private TextView P6_4;
	private TextView P6_5;
	private TextView P6_55;
	
	private TextView P7_1;
	private TextView P7_2;
	private TextView P7_3;
	private TextView P7_4;

	
	private TextView P8_2;
	private TextView P8_22;
	
	private TextView P9_1;
	private TextView P9_2;
	private TextView P9_3;
	private TextView P9_4;
	private TextView P9_5;
	private TextView P9_6;
	private TextView P9_7;
	private TextView P9_8;
	private TextView P9_9;
	private TextView P9_10;
	private TextView P9_11;
	private AnyCheckApplication appContext;
	
	
    private Drawable drawable;
    /**
     * Rebuilt on each initCheckVal call, so the P5_x answers of a single response are joined
     * without separators: answers "x" then "y" show as "xy".
     */
    private StringBuffer booldType;

	@Override
	public void onResume() {
		super.onResume();
	}

	
	
	/**
	 * The default constructor binds the Handler to the looper of the thread that builds the
	 * fragment, so view updates run there rather than in the HTTP callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ResultInfo ri = (ResultInfo) msg.obj;
				// Only a successful result fills the views, while the log line runs in both cases.
				if (ri.getResult()) {
					initCheckVal(ri.getDataJson());
				}
		 		Log.e("HabitsFragment", "请求健康调查用户输入的全部答案结果："+ri.getResult());

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives the outcome of the request sent in findViews. A parsed result becomes message 1 and
	 * a null result becomes a message whose what is the request code.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back( AutoType info, int requestCode) {
			Log.e("zz","111111===>"+info);			
			Log.e("zz","111111url===>"+requestCode);
			if (info != null) {
				 
				try {
					// handleMessage casts obj to ResultInfo, so info must be the ResultInfo built
					// by the ResultInfoParser given to the request.
					mHandler.obtainMessage(1, info).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				// With null info, what becomes the request code, 55 for this request. That value
				// falls into handleMessage's default branch, so nothing on screen changes.
				Message msg = new Message();
				msg.what = requestCode;
				mHandler.sendMessage(msg);
			}

		}
		
		
	};
	/**
	 * Each array entry must be an object with string fields optionCode and answer, and entries go
	 * to setval in array order. Returns the last optionCode read, or null when parsing throws.
	 * Entries applied before the exception stay on screen. The answer parameter is reused to hold
	 * each entry's answer.
	 */
	private String initCheckVal(String answer){
		String optionCode=null;
		 // Reset here so that a second load does not append to blood type text from an earlier
		 // one.
		 booldType = new StringBuffer();
		try {
			
			
			JSONArray ja=new JSONArray(answer);
			for (int i = 0; i < ja.length(); i++) {
				
				JSONObject jo=(JSONObject) ja.get(i);
				optionCode= jo.getString("optionCode");
				answer= jo.getString("answer");
			 
				setval(optionCode,answer);
			}
		} catch (JSONException e) {
			optionCode = null;
		}
		return optionCode;
		
	 }
	
	 /**
	  * Tests one code against every known code instead of stopping at the first match. Any code,
	  * even an unknown one, still rewrites the blood type label and resets the drawable bounds.
	  */
	 private void setval(String optionCode,String answer){
		 
			if (optionCode!=null&&optionCode.equals("P3_1")) {
				try {
					// Looks the view up in the activity, not in mView. Any exception, such as a
					// detached fragment or a missing view, is swallowed and the label stays
					// unchanged.
					TextView eyeleft=(TextView)getActivity().findViewById(R.id.profile_eyeleft);
					eyeleft.setText("视力-左眼：" + answer);
				} catch (Exception e) {
				}
				
			}
			if (optionCode!=null&&optionCode.equals("P4_1")) {
				try {
					TextView eyeleft=(TextView)getActivity().findViewById(R.id.profile_eyeright);
					eyeleft.setText("视力-右眼：" + answer);
				} catch (Exception e) {
				}
				
			}
			
			
			
			// blood type answers are collected and shown together
			if (optionCode!=null&&optionCode.equals("P5_1")) {
				 
				 booldType.append(answer);
			}
			if (optionCode!=null&&optionCode.equals("P5_2")) {
				 
				 booldType.append(answer);
			}
			if (optionCode!=null&&optionCode.equals("P5_3")) {
				 
				 booldType.append(answer);
			}
			if (optionCode!=null&&optionCode.equals("P5_4")) {
				 
				 booldType.append(answer);
			}
			if (optionCode!=null&&optionCode.equals("P5_5")) {
				 
				 booldType.append(answer);
			}
			if (optionCode!=null&&optionCode.equals("P5_6")) {
				 
				 booldType.append(answer);
			}
			// Runs for every pair, so the label shows the blood type answers gathered so far and
			// is complete once the last P5_x entry has been handled.
			try {
				TextView edittype=(TextView)getActivity().findViewById(R.id.profile_bloodtype);
				edittype.setText("血型：" + booldType.toString());
			} catch (Exception e) {
			}
			
			// setCompoundDrawables draws a drawable at its own bounds, so they must be set first.
			// The one Drawable instance is shared by every checked row.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			
			if (optionCode!=null&&optionCode.equals("P6_1")) {
				P6_1.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P6_2")) {
				P6_2.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P6_3")) {
				P6_3.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P6_4")) {
				P6_4.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P6_5")) {
			    // For P6_5 the check mark goes on P6_55, and P6_5 holds the free-text answer.
			    P6_55.setCompoundDrawables(drawable, null, null, null);
			    P6_5.setText(answer);
			}
			
			
			if (optionCode!=null&&optionCode.equals("P7_1")) {
				P7_1.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P7_2")) {
				P7_2.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P7_3")) {
				P7_3.setCompoundDrawables(drawable, null, null, null);
			}
			
			if (optionCode!=null&&optionCode.equals("P7_4")) {
				P7_4.setCompoundDrawables(drawable, null, null, null);
			}
			
			// P8_1 and P8_2 share the P8_2 label: "没有" hides the detail view P8_22, and "有" writes
			// the answer into P8_22.
			if (optionCode!=null&&optionCode.equals("P8_1")) {
				
				P8_2.setText("没有");
				P8_22.setVisibility(View.GONE);
				P8_2.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P8_2")) {
				
				P8_2.setText("有");
				P8_22.setText(answer);
				P8_2.setCompoundDrawables(drawable, null, null, null);
			}
			
			
			
			// P9_1 means none. Any other P9_ code, including P9_10 and P9_11, switches P9_1 to "有"
			// with a check, and the checks below put the answer in that code's own field: P9_4
			// sets P9_1 to "有" and P9_4 to its answer.
			if (optionCode!=null&&optionCode.equals("P9_1")) {
				P9_1.setText("没有");
				P9_1.setCompoundDrawables(drawable, null, null, null);
				
			}else if (optionCode!=null&&optionCode.startsWith("P9_")){
				 
				P9_1.setText("有");
				P9_1.setCompoundDrawables(drawable, null, null, null);
			}
			if (optionCode!=null&&optionCode.equals("P9_2")) {
				P9_2.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_3")) {
				P9_3.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_4")) {
				P9_4.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_5")) {
				P9_5.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_6")) {
				P9_6.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_7")) {
				P9_7.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_8")) {
				P9_8.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_9")) {
				P9_9.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_10")) {
				P9_10.setText(answer);
			}
			if (optionCode!=null&&optionCode.equals("P9_11")) {
				P9_11.setText(answer);
			}
			
			
		 
	 }
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_persionhistiory, container,
				false);
		findViews();

		return mView;
	}

	private void findViews() {
		// Loaded before the request is sent, because setval calls setBounds on this drawable for
		// every pair it receives.
		drawable = getActivity().getResources().getDrawable(R.drawable.checkbox_true);
		P6_1 = (TextView) mView.findViewById(R.id.P6_1);
		P6_2 = (TextView) mView.findViewById(R.id.P6_2);
		P6_3 = (TextView) mView.findViewById(R.id.P6_3);
		P6_4 = (TextView) mView.findViewById(R.id.P6_4);
		P6_5 = (TextView) mView.findViewById(R.id.P6_5);
		P6_55 = (TextView) mView.findViewById(R.id.P6_55);
		
		P7_1 = (TextView) mView.findViewById(R.id.P7_1);
		P7_2 = (TextView) mView.findViewById(R.id.P7_2);
		P7_3 = (TextView) mView.findViewById(R.id.P7_3);
		P7_4 = (TextView) mView.findViewById(R.id.P7_4);

 
		
		P8_2 = (TextView) mView.findViewById(R.id.P8_2);
		P8_22 = (TextView) mView.findViewById(R.id.P8_22);
		
		P9_1 = (TextView) mView.findViewById(R.id.P9_1);
		P9_2 = (TextView) mView.findViewById(R.id.P9_2);
		P9_3 = (TextView) mView.findViewById(R.id.P9_3);
		P9_4 = (TextView) mView.findViewById(R.id.P9_4);
		P9_5 = (TextView) mView.findViewById(R.id.P9_5);
		P9_6 = (TextView) mView.findViewById(R.id.P9_6);
		P9_7 = (TextView) mView.findViewById(R.id.P9_7);
		P9_8 = (TextView) mView.findViewById(R.id.P9_8);
		P9_9 = (TextView) mView.findViewById(R.id.P9_9);
		P9_10 = (TextView) mView.findViewById(R.id.P9_10);
		P9_11 = (TextView) mView.findViewById(R.id.P9_11);
	    
		appContext = AnyCheckApplication.getInstance();

		HashMap<String, String> hs = new HashMap<String, String>();

		// accountId is added only when it is nonzero, and otherwise the request is sent with an
		// empty parameter map.
		if (appContext.accountId != 0) {

			hs.put("accountId",
					new StringBuilder(String.valueOf(appContext.accountId))
							.toString());
		}

		try {
			
			// Request code 55 is passed back to callbackData.back as requestCode.
			AnsynHttpRequest.requestByPost(getActivity(), "https://app.service.example/health/survey/case/request/all/answer", "",
					callbackData, 55, hs, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

	}

}
