/*
 * Shows the content of one health plan, either a yearly intervention plan or a weekly plan, as
 * HTML in a WebView. The host activity must implement OnBaseActivityListener, which provides the
 * loading dialog. setId must supply the plan id and title text before the fragment resumes. Each
 * onResume reads the application's YEAR flag, posts the matching request (code 52 for the year
 * plan, 53 for the week plan) and shows the dialog. callbackData records the code in httpType and
 * forwards the result to mHandler, which branches on that code to load the returned HTML or show a
 * toast.
 */
package com.galvevio.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一、年度干预计划内容详情 二、本周计划内容详情
 *
 */
	public class HealthManager_PlanDetailFragment extends Fragment {
	private WebView plan_web;
	private TextView plan_year_title;
	private LinearLayout  plan_year;
	/**
	 * The host activity, cast in onAttach; used to show and dismiss the loading dialog.
	 */
	private OnBaseActivityListener onBaseActivityListener;
	/**
	 * Plan id from setId, sent as yearPlanId or weekPlanId; it is null if setId was never called.
	 */
	private String ID;
	/**
	 * Text from setId, placed before the fixed suffix in the year plan heading.
	 */
	private String content;
	private AnyCheckApplication application;
	/**
	 * Request code of the latest response. callbackData writes it before posting, and mHandler
	 * reads it to choose the year (52) or week (53) branch.
	 */
	private int httpType;
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	        View v=inflater.inflate(R.layout.fragment_plandetail, container, false);
		    return v;
		}
	  @Override
		public void onSaveInstanceState(Bundle outState) {
			// Nothing extra is saved, so ID and content are not restored; after the fragment is
			// recreated, setId has to be called again before onResume.
			super.onSaveInstanceState(outState);
		}
	  @Override
	  @SuppressLint("SetJavaScriptEnabled")
	  public void onActivityCreated(Bundle savedInstanceState) {
	    application = AnyCheckApplication.getInstance();
	    // Views are found through the activity, which works because by onActivityCreated this
	    // fragment's layout is part of the activity's view tree.
	    plan_year=(LinearLayout) getActivity().findViewById(R.id.plan_year);
		plan_year_title=(TextView) getActivity().findViewById(R.id.plan_year_title);
		plan_web=(WebView) getActivity().findViewById(R.id.plan_web);
		WebSettings webSettings = plan_web.getSettings();
		webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE); 
		plan_web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true);	
		plan_web.getSettings().setAppCacheEnabled(true);
		plan_web.getSettings().setUseWideViewPort(true);
		plan_web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link clicked in the plan opens in this same WebView; returning true stops
				// the default handling.
				view.loadUrl(url);
				return true;
			}
			 @Override
			 public void onPageFinished(WebView view, String url) {   // 页面 加载完毕
				 super.onPageFinished(view, url);
				 // Closes the dialog opened in onResume once the HTML, or a page opened from it,
				 // has finished loading.
				 onBaseActivityListener.dismissMDialog();
                }
            @Override
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	 onBaseActivityListener.dismissMDialog();
            	 super.onReceivedError(view, errorCode, description, failingUrl);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                  // A certificate error cancels that load, so the page is not shown.
                  handler.cancel();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {    // 页面 开始 加载
            	super.onPageStarted(view, url, favicon);
            }
		});
		super.onActivityCreated(savedInstanceState);
	}
	    private ObserverCallBack callbackData = new ObserverCallBack() {
	  		@Override
	  		public void back(AutoType data, int url) {
	  	       	 Log.e("zz","111111===>"+data);
	  	       	 Log.e("zz","111111url===>"+url);
	  	       	 // Stored before posting so mHandler can tell which request this message answers.
	  	       	 httpType  = url;
	  	       	 if (data!=null) {
	  	       		try {
	  					mHandler.obtainMessage(1, data).sendToTarget();
	  				} catch (Exception e) {
	  					e.printStackTrace();
	  					Log.e("Exception", "Exception", e);
	  				}
	  	       	 } else{
	  	     			Message msg=new Message();
	  	  				msg.what=url;
	  	         		mHandler.sendMessage(msg);
	  	       	 }
	  	    }
	  	};
	  	private Handler mHandler = new Handler() {
	        // Only what 1 with httpType 52 or 53 loads content; what -1 closes the dialog and
	        // shows a failure toast.
	        public void handleMessage(Message msg) {
	        	switch(msg.what){
	        		case 1:
	        			// Year plan: sets the heading, then loads the content field as HTML. A
	        			// null data JSON means there is no plan, and a parse error or a missing
	        			// field shows the exception toast.
	        			if (httpType==52) {
	         			 final ResultInfo result = (ResultInfo) msg.obj;
	        			 if (result.getResult()) {
	         		       String dataJson = result.getDataJson();
	         		       if (dataJson != null) {
	         		    	   plan_year_title.setText(content+"年度干预计划");
	        		    	   try {
	    						 JSONObject json = new JSONObject(dataJson);
	    						 System.out.println(json.getString("content"));
	    						 // With a null base URL the page loads as about:blank, so relative
	    						 // links in the HTML do not resolve against a server;
	    						 // onPageFinished closes the dialog.
	    						 plan_web.loadDataWithBaseURL(null,json.getString("content").toString(), "text/html", "utf-8", null);
	    					   } catch (JSONException e) {
	    							e.printStackTrace();
	    							onBaseActivityListener.dismissMDialog();
	    							get_HttpFailure();
	    					 } 
	        		       } else {
	        		    	   onBaseActivityListener.dismissMDialog();
	        		    	   get_NoRecord();
	        		       }
	        			 } else {
	        				 // A false result passes its error code to get_Refused, which also
	        				 // closes the dialog.
	        				 get_Refused(result.getErrorCode());
	        			 }
	        			}
	        			// Week plan: any JSON value under weekPlan is turned into text and shown
	        			// as HTML; the year heading stays hidden because onResume set plan_year to
	        			// GONE.
	        			if (httpType==53) {
	        				final ResultInfo result = (ResultInfo) msg.obj;
		        			 if (result.getResult()) {
		         		       String dataJson = result.getDataJson();
		         		       if (dataJson != null) {
		        		    	   try {     
		        		    		 JSONObject json = new JSONObject(dataJson);
		        		    		 String weekPlan=json.get("weekPlan").toString();
		        		    		 plan_web.loadDataWithBaseURL(null,weekPlan, "text/html", "utf-8", null);
		        		    	   } catch (JSONException e) {
		        		    			e.printStackTrace();
		        		    			onBaseActivityListener.dismissMDialog();
		        		    			get_HttpFailure();
		        		    	   } 
		         		       }
	        			 } else {
	        				 get_Refused(result.getErrorCode());
						}
					}
	        		break;
	        		case -1:
	        			onBaseActivityListener.dismissMDialog();
						Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
	        		break;
	        	  }
	    		
	        }
		// Shows a toast only; each caller closes the dialog itself.
		private void get_NoRecord() {
			Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
		}
		private void get_HttpFailure() {
			Toast.makeText(getActivity(), "数据请求发生异常", Toast.LENGTH_SHORT).show();
		}
		/** A refused plan request: noRecord says there is no data, any other code that the request failed. */
		private void get_Refused(String errorCode) {
			onBaseActivityListener.dismissMDialog();
			if ("noRecord".equals(errorCode)) {
				get_NoRecord();
			} else {
				get_HttpFailure();
			}
		}
	        };
	/**
	 * Must be called before onResume sends the request: id becomes yearPlanId or weekPlanId, and
	 * tv becomes the prefix of the year heading.
	 */
	public void setId(String id,String tv) {
		ID=id;
		content=tv;
		 		  
	}
    @Override
     public void onResume() {
    	super.onResume();
    	// YEAR is read on every resume, so the request type follows the flag's value at that
    	// moment, and the plan is fetched again each time the fragment resumes.
    	if(application.YEAR){
    	     plan_year.setVisibility(View.VISIBLE);
    	     HashMap<String, String> map=new HashMap<String, String>();
    		 map.put("yearPlanId", ID);
    	  	 try {
    	  		 // The dialog is shown before posting; the page callbacks or an error branch in
    	  		 // mHandler close it.
    	  		 onBaseActivityListener.showMDialog("加载中...");
    				AnsynHttpRequest.requestByPost(getActivity(),"https://app.example/health/plan/year/content", "", callbackData,52, map,false,false,new ResultInfoParser() );
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    	}else {
    		plan_year.setVisibility(View.GONE);
    		HashMap<String, String> map=new HashMap<String, String>();
      		map.put("weekPlanId", ID);
       	 	try {
       	 		onBaseActivityListener.showMDialog("加载中...");
   				AnsynHttpRequest.requestByPost(getActivity(),"https://app.example/health/plan/week/content", "", callbackData,53, map,false,false,new ResultInfoParser() );
   			} catch (JSONException e) {
   				e.printStackTrace();
   			}
    	}
    }
    
    @Override
    public void onAttach(Activity activity) {
    	// Throws ClassCastException if the activity does not implement OnBaseActivityListener;
    	// every dialog call in this fragment depends on this cast.
    	onBaseActivityListener=(OnBaseActivityListener) activity;
    	super.onAttach(activity);
    }
 }
