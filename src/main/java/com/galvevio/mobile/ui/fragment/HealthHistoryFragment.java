/*
 * Fetches the current account's saved health-survey answers and shows them on a form of
 * check-marked TextViews plus one free-text field. onCreateView inflates the layout and calls
 * findViews, which binds the views, loads the check icon and posts the request. The network
 * callback hands the parsed result to mHandler, and mHandler applies it on the thread that created
 * the fragment. initCheckVal then walks the returned JSON array and calls setval once per answer.
 * setval matches each option code to the view with the same name.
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

public class HealthHistoryFragment extends Fragment implements View.OnClickListener{
	private View mView;
	/**
	 * Loaded once in findViews and shared by every view that setval marks, so all marked views use
	 * the same instance and the same bounds.
	 */
	private Drawable drawable;
	private AnyCheckApplication appContext;

	/**
	 * Each field has the same name as its layout id and as the optionCode string that setval
	 * compares against. A new option therefore needs a matching id, field, lookup and branch.
	 */
	private TextView F1_1_1,F1_2_1,F1_3_1,F1_4_1,F1_5_1,F1_6_1,F1_7_1,F1_8_1,F1_9_1,F1_10_1;//1等级
	private TextView F1_1_2,F1_2_2,F1_3_2,F1_4_2,F1_5_2,F1_6_2,F1_7_2,F1_8_2,F1_9_2,F1_10_2;//2等级
	private TextView F1_1_3,F1_2_3,F1_3_3,F1_4_3,F1_5_3,F1_6_3,F1_7_3,F1_8_3,F1_9_3,F1_10_3;//3等级
	private TextView F1_1_4,F1_2_4,F1_3_4,F1_4_4,F1_5_4,F1_6_4,F1_7_4,F1_8_4,F1_9_4,F1_10_4,F1_11;//4等级

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView must be assigned before findViews runs, because every lookup there goes through
		// mView.findViewById.
		mView	= inflater.inflate(R.layout.fragment_healthhistory, null);
	    //获取所有的控件ID
	    findViews(); 
	    
		return mView;
	}
	//获取所有的控件ID
	private void findViews() {
		// The icon is fetched before the request is sent, so it is already set when setval later
		// uses it.
		drawable	= getActivity().getResources().getDrawable(
				R.drawable.checkbox_true); // 选中状态图标
		
		// The views are bound before the request goes out, so they are non-null by the time a
		// response arrives.
		F1_1_1	= (TextView)mView.findViewById(R.id.F1_1_1);
		F1_2_1	= (TextView)mView.findViewById(R.id.F1_2_1);
		F1_3_1	= (TextView)mView.findViewById(R.id.F1_3_1);
		F1_4_1	= (TextView)mView.findViewById(R.id.F1_4_1);
		F1_5_1	= (TextView)mView.findViewById(R.id.F1_5_1);
		F1_6_1	= (TextView)mView.findViewById(R.id.F1_6_1);
		F1_7_1	= (TextView)mView.findViewById(R.id.F1_7_1);
		F1_8_1	= (TextView)mView.findViewById(R.id.F1_8_1);
		F1_9_1	= (TextView)mView.findViewById(R.id.F1_9_1);
		F1_10_1	= (TextView)mView.findViewById(R.id.F1_10_1);
		
		F1_1_2	= (TextView)mView.findViewById(R.id.F1_1_2);
		F1_2_2	= (TextView)mView.findViewById(R.id.F1_2_2);
		F1_3_2	= (TextView)mView.findViewById(R.id.F1_3_2);
		F1_4_2	= (TextView)mView.findViewById(R.id.F1_4_2);
		F1_5_2	= (TextView)mView.findViewById(R.id.F1_5_2);
		F1_6_2	= (TextView)mView.findViewById(R.id.F1_6_2);
		F1_7_2	= (TextView)mView.findViewById(R.id.F1_7_2);
		F1_8_2	= (TextView)mView.findViewById(R.id.F1_8_2);
		F1_9_2	= (TextView)mView.findViewById(R.id.F1_9_2);
		F1_10_2	= (TextView)mView.findViewById(R.id.F1_10_2);
		
		F1_1_3	= (TextView)mView.findViewById(R.id.F1_1_3);
		F1_2_3	= (TextView)mView.findViewById(R.id.F1_2_3);
		F1_3_3	= (TextView)mView.findViewById(R.id.F1_3_3);
		F1_4_3	= (TextView)mView.findViewById(R.id.F1_4_3);
		F1_5_3	= (TextView)mView.findViewById(R.id.F1_5_3);
		F1_6_3	= (TextView)mView.findViewById(R.id.F1_6_3);
		F1_7_3	= (TextView)mView.findViewById(R.id.F1_7_3);
		F1_8_3	= (TextView)mView.findViewById(R.id.F1_8_3);
		F1_9_3	= (TextView)mView.findViewById(R.id.F1_9_3);
		F1_10_3	= (TextView)mView.findViewById(R.id.F1_10_3);

		F1_1_4	= (TextView)mView.findViewById(R.id.F1_1_4);
		F1_2_4	= (TextView)mView.findViewById(R.id.F1_2_4);
		F1_3_4	= (TextView)mView.findViewById(R.id.F1_3_4);
		F1_4_4	= (TextView)mView.findViewById(R.id.F1_4_4);
		F1_5_4	= (TextView)mView.findViewById(R.id.F1_5_4);
		F1_6_4	= (TextView)mView.findViewById(R.id.F1_6_4);
		F1_7_4	= (TextView)mView.findViewById(R.id.F1_7_4);
		F1_8_4	= (TextView)mView.findViewById(R.id.F1_8_4);
		F1_9_4	= (TextView)mView.findViewById(R.id.F1_9_4);
		F1_10_4	= (TextView)mView.findViewById(R.id.F1_10_4);
		F1_11	= (TextView)mView.findViewById(R.id.F1_11);
		
		this.appContext = AnyCheckApplication.getInstance();
		// The account id is sent only when it is non-zero. For example, accountId 42 gives the
		// pair "accountId"="42". With accountId 0 the map stays empty and the request carries no
		// account parameter.
		HashMap<String, String> param = new HashMap<String, String>();
		if (this.appContext.accountId!=0) {
			param.put("accountId", new StringBuilder(String.valueOf(this.appContext.accountId)).toString());
		}
		try {
			// The result goes to callbackData, and ResultInfoParser is the parser handed to the
			// request. The 55 is passed as a request code alongside the callback. A JSONException
			// from building the request is only printed, and the views then stay unmarked.
			AnsynHttpRequest.requestByPost(this.getActivity(), "https://app.example/health/survey/case/request/all/answer", "", this.callbackData, 55, param, false, false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	}
	// 此处进行监听事件的设计
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Runs when the request finishes and forwards its outcome to mHandler as a message. Only
	 * messages with what equal to 1 are acted on.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>"+data);
			Log.e("zz", "111111url===>"+url);
			
			if (null != data) {
				try {
					// what=1 carries the parsed object as msg.obj, and handleMessage casts it back
					// to ResultInfo.
					mHandler.obtainMessage(1, data).sendToTarget();// 返回解析后的结果对象
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			}else {
				// When data is null, the int argument becomes msg.what. Any value other than 1
				// falls into the default branch and does nothing.
				Message msg = new Message();
				msg.what	= url;
				mHandler.sendMessage(msg);
			}
		}
	};
	// handler //调用最后的回调 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ResultInfo result = (ResultInfo) msg.obj;// json解析后的对象
					// Answers are applied only when the server reports success. Either way, the
					// outcome is logged.
					if (result.getResult()){
						initCheckVal(result.getDataJson());
					}
					Log.e("HabitsFragment", "请求健康调查用户输入的全部答案结果："+ result.getResult());
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Parses answers as a JSON array and calls setval for each element in order. It returns the
	 * optionCode of the last element it reached. If parsing fails it returns null.
	 */
	private String initCheckVal(String answers) {
		 String val = null;
		 try {
            // A string that is not a JSON array throws at once, and no view is marked.
            JSONArray ja = new JSONArray(answers);   
            // The catch sits outside the loop, so an element missing "optionCode" or "answer"
            // stops the walk there. Elements before it stay applied, and those after it are
            // skipped.
            for(int i = 0 ; i < ja.length();i++){  
                JSONObject jo = (JSONObject)ja.get(i);  
                // Example: [{"optionCode":"F1_3_2","answer":"x"}] makes one call,
                // setval("F1_3_2","x"), which puts the check icon on F1_3_2 and returns "F1_3_2".
                val = jo.getString("optionCode");
                String answer = jo.getString("answer");
                this.setval(val,answer);
            } 
		 }catch (JSONException e) {  
			 val = null;
		 }
      return val;
		
	}
	//单选题
	private void setval(String optionCodeVal ,String answer){
		
		 // setCompoundDrawables draws the drawable with its existing bounds. Without these bounds
		 // the icon would have zero size and not appear. Bounds are reset on each call, on the
		 // single shared instance.
		 this.drawable.setBounds(0, 0, this.drawable.getMinimumWidth(),
				 this.drawable.getMinimumHeight());
		
		 // The branches are independent ifs with no else. Every comparison runs, but the codes are
		 // distinct, so at most one branch matches. A null or unknown code matches none and
		 // changes nothing.
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_1_1")) {
			 // The icon goes in the left slot, and the top, right and bottom slots are cleared to
			 // null.
			 F1_1_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_2_1")) {
			 F1_2_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_3_1")) {
			 F1_3_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_4_1")) {
			 F1_4_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_5_1")) {
			 F1_5_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_6_1")) {
			 F1_6_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_7_1")) {
			 F1_7_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_8_1")) {
			 F1_8_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_9_1")) {
			 F1_9_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_10_1")) {
			 F1_10_1.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 
		 // This group and the two after it repeat the same pattern for the remaining views.
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_1_2")) {
			 F1_1_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_2_2")) {
			 F1_2_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_3_2")) {
			 F1_3_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_4_2")) {
			 F1_4_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_5_2")) {
			 F1_5_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_6_2")) {
			 F1_6_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_7_2")) {
			 F1_7_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_8_2")) {
			 F1_8_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_9_2")) {
			 F1_9_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_10_2")) {
			 F1_10_2.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_1_3")) {
			 F1_1_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_2_3")) {
			 F1_2_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_3_3")) {
			 F1_3_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_4_3")) {
			 F1_4_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_5_3")) {
			 F1_5_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_6_3")) {
			 F1_6_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_7_3")) {
			 F1_7_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_8_3")) {
			 F1_8_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_9_3")) {
			 F1_9_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_10_3")) {
			 F1_10_3.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_1_4")) {
			 F1_1_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_2_4")) {
			 F1_2_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_3_4")) {
			 F1_3_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_4_4")) {
			 F1_4_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_5_4")) {
			 F1_5_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_6_4")) {
			 F1_6_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_7_4")) {
			 F1_7_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_8_4")) {
			 F1_8_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_9_4")) {
			 F1_9_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_10_4")) {
			 F1_10_4.setCompoundDrawables(this.drawable, null, null, null);
		}  
		 // F1_11 is the one field that shows the answer string itself instead of a check icon.
		 if (optionCodeVal!=null && optionCodeVal.equals("F1_11")) {
			 F1_11.setText(answer);
		}  
		 
		 if (optionCodeVal!=null && optionCodeVal.equals("F2_1")) {
		}  
		 if (optionCodeVal!=null && optionCodeVal.equals("F2_2")) {
		}  
	}
	
}
