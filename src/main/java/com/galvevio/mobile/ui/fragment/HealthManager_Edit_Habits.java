/*
 * Shows the user's saved answers to a habits survey by ticking choices and filling in answer
 * texts. When the view is created, findViews binds every option view, loads the tick icon and
 * posts an asynchronous request with the account id. The response reaches callbackData, which
 * dismisses any loading dialog and passes the parsed result to mHandler. The handler hands the
 * data JSON to initCheckVal, which walks the answer array and calls setval for each entry. setval
 * maps each option code to its view, so the views and the icon must be bound before any response
 * is applied.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HealthManager_Edit_Habits extends Fragment implements View.OnClickListener{
	/**
	 * Root view inflated in onCreateView; findViews looks up every option view inside it, so it
	 * must be assigned first.
	 */
	private View mView;
	/**
	 * Tick icon, loaded once in findViews and shared by every choice that setval marks; setval
	 * sets its bounds before each use.
	 */
	private Drawable drawable;
	/**
	 * Application singleton; findViews reads accountId from it when it builds the request.
	 */
	private AnyCheckApplication appContext;
    /**
     * Created only by showMyDialog(true) and null until then; showMyDialog(false) checks for null
     * before dismissing.
     */
    public Dialog loadingDialog = null;
	/**
	 * Section 1 views: the Choice fields get a tick for codes L1_1 to L1_4, and the Text fields
	 * show the free answer for L1_5 to L1_7. The other sections split their views by option code
	 * in the same way.
	 */
	private TextView habitsSection1Choice1, habitsSection1Choice2,habitsSection1Choice3,habitsSection1Choice4,habitsSection1Text5,habitsSection1Text6,habitsSection1Text7;
	private TextView habitsSection2Choice1, habitsSection2Choice2,habitsSection2Choice3,habitsSection2Choice4,habitsSection2Text5,habitsSection2Text6,habitsSection2Text7;
	private TextView habitsSection3Choice1, habitsSection3Choice2,habitsSection3Choice3,habitsSection3Choice4,habitsSection3Choice5,habitsSection3Choice6;
	private TextView habitsSection4Choice1, habitsSection4Choice2,habitsSection4Choice3,habitsSection4Choice4,habitsSection4Choice5;
	private TextView habitsSection5Choice1, habitsSection5Choice2;
	private TextView habitsSection6Choice1, habitsSection6Choice2,habitsSection6Choice3,habitsSection6Choice4,habitsSection6Text5,habitsSection6Text6,habitsSection6Text7;
	private TextView habitsSection7Choice1, habitsSection7Choice2,habitsSection7Choice3,habitsSection7Choice4,habitsSection7Text5;
	private TextView habitsSection8Choice1, habitsSection8Choice2,habitsSection8Choice3;
	private TextView habitsSection10Choice1, habitsSection10Choice2,habitsSection10Text3;
	
	  @Override
	  	public void onResume()
	  	{
	  	    super.onResume();
	  	}
      /**
       * Created as a field, so it is bound to the looper of the thread that constructs the
       * fragment, and the view updates below run on that thread. A message with what 1 carries a
       * ResultInfo in obj.
       */
      private Handler mHandler = new Handler() {
          public void handleMessage(Message msg) {
          	switch(msg.what){
          		case 1:
          			final ResultInfo result = (ResultInfo) msg.obj;
          			// A false result leaves every view unticked and blank, and only the outcome is
          			// logged.
          			if (result.getResult()) {
		         		initCheckVal(result.getDataJson());
					}
          			Log.e("HabitsFragment", "请求健康调查用户输入的全部答案结果："+result.getResult());
          			break;
          		}
          }
      };
  	
  	/**
  	 * Receives the response to request code 55 sent from findViews; url holds that request code,
  	 * not an address.
  	 */
  	private ObserverCallBack callbackData = new ObserverCallBack() {
		
		@Override
		public void back(AutoType data, int url) {
	        	Log.e("zz","111111===>"+data);
	        	Log.e("zz","111111url===>"+url);
	        	// Dismisses before branching so the dialog closes both on data and on null; if no
	        	// dialog has been created, this does nothing.
	        	showMyDialog(false);
	        	if (data!=null) {
					try {
					    // Hands the result to mHandler as what 1, so the view updates run on the
					    // handler's thread rather than inside this callback.
					    mHandler.obtainMessage(1, data).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("Exception", "Exception", e);
					}
				}else{
					// With no data, the request code becomes the message's what instead of 1.
					Message msg=new Message();
					msg.what=url;
					mHandler.sendMessage(msg);
				}
		
	}
};

  	/**
  	 * Expects a JSON array of objects, each with string fields optionCode and answer, for example
  	 * [{optionCode: L3_2, answer: ...}], and calls setval for each one in order. Returns the last
  	 * optionCode read, or null when the array is empty or a JSONException stops the loop. Entries
  	 * applied before a failure stay on screen.
  	 */
  	private String initCheckVal(String dataJson) {
  		String optionCodeVal = null;
  		String  answer = null;
  		try {
  			JSONArray jsonArray=new JSONArray(dataJson);
  			for (int i = 0; i < jsonArray.length(); i++) {
  				JSONObject jsobject1=(JSONObject) jsonArray.get(i);
  				// getString throws JSONException when a key is missing, which ends the loop at
  				// this entry.
  				optionCodeVal=jsobject1.getString("optionCode");
  				answer=jsobject1.getString("answer");
  				setval(optionCodeVal,answer);
  			}
		} catch (JSONException e) {
			optionCodeVal = null;
		}
		return optionCodeVal;
	}

	/**
	 * Tests the code against every known code. Each test is independent, so a code matches at most
	 * one branch and an unknown code changes nothing. Choice codes place the tick on the left of
	 * the text. Text codes replace the view's text with answer, so a later entry with the same
	 * code overwrites an earlier one.
	 */
	private void setval(String optionCodeVal,String answer) {
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size here; with the default empty bounds the tick would have no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		if (optionCodeVal !=null && optionCodeVal.equals("L1_1")) {
			habitsSection1Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L1_2")) {
			habitsSection1Choice2.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L1_3")) {
			habitsSection1Choice3.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L1_4")) {
			habitsSection1Choice4.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L1_5")) {
			// Free-text codes show answer as given; a null answer cannot reach here because
			// initCheckVal reads it with getString.
			habitsSection1Text5.setText(answer);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L1_6")) {
			habitsSection1Text6.setText(answer);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L1_7")) {
			habitsSection1Text7.setText(answer);
		}
		
		if (optionCodeVal !=null && optionCodeVal.equals("L2_1")) {
			habitsSection2Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L2_3")) {
			habitsSection2Choice3.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L2_4")) {
			habitsSection2Choice4.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L2_5")) {
			habitsSection2Text5.setText(answer);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L2_6")) {
			habitsSection2Text6.setText(answer);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L2_7")) {
			habitsSection2Text7.setText(answer);
		}
		
		
		if (optionCodeVal !=null && optionCodeVal.equals("L3_1")) {
			habitsSection3Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L3_2")) {
			habitsSection3Choice2.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L3_3")) {
			habitsSection3Choice3.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L3_4")) {
			habitsSection3Choice4.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L3_5")) {
			habitsSection3Choice5.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L3_6")) {
			habitsSection3Choice6.setCompoundDrawables(drawable, null, null, null);
		}
		
		
		
		if (optionCodeVal !=null && optionCodeVal.equals("L4_1")) {
			habitsSection4Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L4_2")) {
			habitsSection4Choice2.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L4_3")) {
			habitsSection4Choice3.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L4_4")) {
			habitsSection4Choice4.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L4_5")) {
			habitsSection4Choice5.setCompoundDrawables(drawable, null, null, null);
		}
		
		
		if (optionCodeVal !=null && optionCodeVal.equals("L5_1")) {
			habitsSection5Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L5_2")) {
			habitsSection5Choice2.setCompoundDrawables(drawable, null, null, null);
		}
		
		
		if (optionCodeVal !=null && optionCodeVal.equals("L6_1")) {
			habitsSection6Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L6_2")) {
			habitsSection6Choice2.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L6_3")) {
			habitsSection6Choice3.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L6_4")) {
			habitsSection6Choice4.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L6_5")) {
			habitsSection6Text5.setText(answer);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L6_6")) {
			habitsSection6Text6.setText(answer);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L6_7")) {
			habitsSection6Text7.setText(answer);
		}
		
		
		if (optionCodeVal !=null && optionCodeVal.equals("L7_1")) {
			habitsSection7Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L7_2")) {
			habitsSection7Choice2.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L7_3")) {
			habitsSection7Choice3.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L7_4")) {
			habitsSection7Choice4.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L7_5")) {
			habitsSection7Text5.setText(answer);
		}
		
		
		if (optionCodeVal !=null && optionCodeVal.equals("L8_1")) {
			habitsSection8Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L8_2")) {
			habitsSection8Choice2.setCompoundDrawables(drawable, null, null, null);
		}
		if (optionCodeVal !=null && optionCodeVal.equals("L8_3")) {
			habitsSection8Choice3.setCompoundDrawables(drawable, null, null, null);
		}
		

		if (optionCodeVal !=null && optionCodeVal.equals("L10_1")) {
			habitsSection10Choice1.setCompoundDrawables(drawable, null, null, null);
		}
		// L10_2 is the only code that updates two views: it ticks Choice2 and writes answer into
		// Text3.
		if (optionCodeVal !=null && optionCodeVal.equals("L10_2")) {
			habitsSection10Choice2.setCompoundDrawables(drawable, null, null, null);
			habitsSection10Text3.setText(answer);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied to the root.
		// findViews runs at once, so the request is sent again each time the view is recreated.
		mView = inflater.inflate(R.layout.fragment_habits, null);
		findViews();
		return mView;
	}
	/**
	 * Must run after mView is inflated. Binds each option view by an id named after its option
	 * code, then sends the request whose answers setval applies to those views.
	 */
	private void findViews(){
		// getActivity() is non-null here because onCreateView runs while the fragment is attached.
		drawable=getActivity().getResources().getDrawable(R.drawable.checkbox_true);
		//第一届块
		habitsSection1Choice1=(TextView)mView.findViewById(R.id.L1_1);
		habitsSection1Choice2=(TextView)mView.findViewById(R.id.L1_2);
		habitsSection1Choice3=(TextView)mView.findViewById(R.id.L1_3);
		habitsSection1Choice4=(TextView)mView.findViewById(R.id.L1_4);
		habitsSection1Text5=(TextView)mView.findViewById(R.id.L1_5);
		habitsSection1Text6=(TextView)mView.findViewById(R.id.L1_6);
		habitsSection1Text7=(TextView)mView.findViewById(R.id.L1_7);
		//第2届块
		habitsSection2Choice1=(TextView)mView.findViewById(R.id.L2_1);
		habitsSection2Choice3=(TextView)mView.findViewById(R.id.L2_3);
		habitsSection2Choice4=(TextView)mView.findViewById(R.id.L2_4);
		habitsSection2Text5=(TextView)mView.findViewById(R.id.L2_5);
		habitsSection2Text6=(TextView)mView.findViewById(R.id.L2_6);
		habitsSection2Text7=(TextView)mView.findViewById(R.id.L2_7);
		//第3届块
		habitsSection3Choice1=(TextView)mView.findViewById(R.id.L3_1);
		habitsSection3Choice2=(TextView)mView.findViewById(R.id.L3_2);
		habitsSection3Choice3=(TextView)mView.findViewById(R.id.L3_3);
		habitsSection3Choice4=(TextView)mView.findViewById(R.id.L3_4);
		habitsSection3Choice5=(TextView)mView.findViewById(R.id.L3_5);
		habitsSection3Choice6=(TextView)mView.findViewById(R.id.L3_6);
		//第4届块
		habitsSection4Choice1=(TextView)mView.findViewById(R.id.L4_1);
		habitsSection4Choice2=(TextView)mView.findViewById(R.id.L4_2);
		habitsSection4Choice3=(TextView)mView.findViewById(R.id.L4_3);
		habitsSection4Choice4=(TextView)mView.findViewById(R.id.L4_4);
		habitsSection4Choice5=(TextView)mView.findViewById(R.id.L4_5);
		//第5届块
		habitsSection5Choice1=(TextView)mView.findViewById(R.id.L5_1);
		habitsSection5Choice2=(TextView)mView.findViewById(R.id.L5_2);
		//第6届块
		habitsSection6Choice1=(TextView)mView.findViewById(R.id.L6_1);
		habitsSection6Choice2=(TextView)mView.findViewById(R.id.L6_2);
		habitsSection6Choice3=(TextView)mView.findViewById(R.id.L6_3);
		habitsSection6Choice4=(TextView)mView.findViewById(R.id.L6_4);
		habitsSection6Text5=(TextView)mView.findViewById(R.id.L6_5);
		habitsSection6Text6=(TextView)mView.findViewById(R.id.L6_6);
		habitsSection6Text7=(TextView)mView.findViewById(R.id.L6_7);
		//第7届块
		habitsSection7Choice1=(TextView)mView.findViewById(R.id.L7_1);
		habitsSection7Choice2=(TextView)mView.findViewById(R.id.L7_2);
		habitsSection7Choice3=(TextView)mView.findViewById(R.id.L7_3);
		habitsSection7Choice4=(TextView)mView.findViewById(R.id.L7_4);
		habitsSection7Text5=(TextView)mView.findViewById(R.id.L7_5);
		//第8届块
		habitsSection8Choice1=(TextView)mView.findViewById(R.id.L8_1);
		habitsSection8Choice2=(TextView)mView.findViewById(R.id.L8_2);
		habitsSection8Choice3=(TextView)mView.findViewById(R.id.L8_3);
		//第10届块
		habitsSection10Choice1=(TextView)mView.findViewById(R.id.L10_1);
		habitsSection10Choice2=(TextView)mView.findViewById(R.id.L10_2);
		habitsSection10Text3=(TextView)mView.findViewById(R.id.L10_3);
		
		
		
		
		appContext = AnyCheckApplication.getInstance();
		//用户选择的内容回显示
		HashMap<String, String> map = new HashMap<String,String>();
		// An accountId of 0 counts as no account: the parameter is left out and the request is
		// sent with an empty map.
		if(appContext.accountId!=0)
		{
			map.put("accountId", appContext.accountId+"");
		}
		try {
			// The request code 55 comes back as url in callbackData, and ResultInfoParser builds
			// the ResultInfo the handler reads. A JSONException while building the request is only
			// printed, so the views stay empty.
			AnsynHttpRequest.requestByPost(getActivity(),"https://app.example/health/survey/case/request/all/answer", "",callbackData,55, map,false,false,new ResultInfoParser() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onClick(View v) {}
	 /**
	  * true builds and shows a loading dialog with an animated image; false dismisses the most
	  * recently created dialog, if there is one.
	  */
	 public void showMyDialog(boolean on) { 
	        if (on) {       
	            View v=LayoutInflater.from(getActivity()).inflate(R.layout.dialog_loading,null);
	            LinearLayout layout=(LinearLayout) v.findViewById(R.id.dialog_view);
	            ImageView spaceshipImage=(ImageView)v.findViewById(R.id.img);
	            TextView view =(TextView) v.findViewById(R.id.tipTextView);
	            Animation hyperspaceJumpAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_my_animation);
	            // The animation is started before the dialog is shown, so it is already running
	            // when the dialog appears.
	            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
	            loadingDialog= new Dialog(getActivity(),R.style.loading_dialog);
	            // Cancelable, so the back key can close the dialog before a response arrives.
	            loadingDialog.setCancelable(true);
	            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
	            loadingDialog.show();    
	        } else {  
	        	if (loadingDialog!=null) {
					loadingDialog.dismiss();
				}       
        }
    }
}
