/*
 * Gathers the app's fixed values: Bluetooth device names for the measuring devices, TLS keystore
 * settings, integer codes for message results and request actions, server endpoint URLs, and
 * storage paths. Every endpoint is the base ip plus a path, so the whole set follows that one
 * field. All fields are static final, and all but the three storage paths are compile-time
 * constants, which the compiler copies into the classes that read them. The storage paths are
 * instead computed when the class is first initialised, and FileUtils reads them.
 */
package com.galvevio.mobile.util;

import android.os.Environment;

import java.io.File;

public class Constants
{
    // Bluetooth device names used to recognise the measuring devices

    // thermometer
    public static final String tiwen2="AET-R121";
    public static final String tiwen4="Tv221u";

    // blood glucose
    public static final String xuetang2="BT-BGM";
    public static final String xuetang4="finltop";

    // blood pressure
    public static final  String xueya2="BT-BPM";
    public static final  String xueya4="SZLSD SPPLE Module";

    // blood oxygen
    public static final String xueyang2="PC-60NW-1";

    // ECG
    public static final String xindian2="PC80B";

    // body composition scale
	public static final String tichengfen="Electronic Scale";

    public static final String dgn = "BeneCheck";

    // TLS client configuration
    public static final String CLIENT_AGREEMENT = "TLS";
    /**
     * X509 and BKS are standard algorithm and keystore-type names, and BKS is the Bouncy Castle
     * format that Android's KeyStore supports, so keystore files read with these settings have to
     * be in BKS format.
     */
    public static final String CLIENT_KEY_MANAGER = "X509";
    public static final String CLIENT_TRUST_MANAGER = "X509";
    public static final String CLIENT_KEY_KEYSTORE = "BKS";
    public static final String CLIENT_TRUST_KEYSTORE = "BKS";
    /**
     * The key keystore and the trust keystore are given the same password value.
     */
    public static final String CLIENT_KET_PASSWORD = "<client-keystore-password>";
    public static final String CLIENT_TRUST_PASSWORD = "<client-keystore-password>";

    public static final String CMD_A316 = "zuv0tuINAkHfsusQGOGMtLH0sRC0tus3sRHQsRi6skp6sRl1";
    public static final String CMD_A3B1 = "zuv0tuINAkHfsksQGOGMtLH0sRC0tus3sRHQsRi6skp6s1pg";
    public static final String CMD_A75c = "zuwjzuHgzuU0zf==";

	// message results
    public static final int SUCCESS_MSG = 1;
    public static final int EXCEPTION_MSG = -1;
    public static final int ERROR_MSG = 0;

    /**
     * REFRESH uses 2, the next value not taken by the three outcome codes.
     */
    public static final int REFRESH = 2;
	
	//action
    public static final int LOGIN = 1;			//0001
    public static final int GET_USERINFO = 2;	//0002
    public static final int GET_AUTHCODE = 3;	//0003
    public static final int REGISTER = 4;		//0004
    public static final int CHANGE_PASSWORD = 5;//0005
    public static final int RESET_PASSWORD = 6;	//0006
    public static final int SUBMIT_DATA = 7;	//0007
    public static final int GET_ADVICE = 8;		//0008
    public static final int GET_HISTORY_RECORD = 9;//0009
    /**
     * The values are decimal, but they follow the four-hex-digit codes in the comments above:
     * 0x0010 is 16 and 0x0011 is 17, which is why the values jump from 9 to 16; later groups do
     * the same, so 32 is 0x0020 and 48 is 0x0030.
     */
    public static final int GET_DOCTORLIST = 16;
    public static final int GET_DOCTORLISTDETAIL = 17;

    public static final int GETPRIVATEDOC = 19;
    public static final int APPLYPRIVATEDOC = 18;
    /**
     * Codes above 255 put a higher hex digit in front of a low byte that another code already
     * uses: 274 is 0x0112 and shares 0x12 with APPLYPRIVATEDOC (18), so these codes are told apart
     * only when compared as whole ints.
     */
    public static final int NOWAPPLYPRIVATEDOC = 274;
    public static final int DOC_SPECIALTY = 20;
    public static final int DOCCHARTHISTORY= 38;


    public static final int HEALTHLIST = 21;
    public static final int HEALTHLISTDETAIL = 22;

    /**
     * 784 is 0x0310 and 786 is 0x0312, which match the low bytes of GET_DOCTORLIST (0x10) and
     * APPLYPRIVATEDOC (0x12); CANCELPRIVATEDOC, 530, is 0x0212.
     */
    public static final int GET_DOCALL=784;
    public static final int CANCELPRIVATEDOC=530;
    public static final int APPLYDOCTAIL=786;

    public static final int ASSESS_LIST = 23;
    public static final int ASSESS_DETAIL= 24;

    /**
     * 536 is 0x0218 and 280 is 0x0118, and both share the low byte 0x18 of ASSESS_DETAIL (24).
     */
    public static final int ASSESS_DETAIL_presure= 536;
    public static final int ASSESS_DETAIL_sugar= 280;

    public static final int PROCESSList = 25;
    public static final int PROCESSDETAIL = 32;
    public static final int PROCESSDETAILFINISH = 33;

    /**
     * This action code lies in the 0x1000xxxx range of the METHOD codes below, not in the small
     * action range.
     */
    public static final int GET_HISTORYDATA_LASTEST = 0x10000210;

    public static final int FAMILYCREATE = 34;
    public static final int FAMILYLIST = 35;
    public static final int FAMILYUPDATE = 36;
    public static final int FAMILYUPDELETE = 37;

    /**
     * 294 is 0x0126 and 550 is 0x0226, both with the low byte 0x26 of DOCCHARTHISTORY (38).
     */
    public static final int DOCCHARTHISTORYALL=294;
    public static final int SENTMEG=550;

    public static final int FAMILY_ADD=39;
    public static final int FAMILY_LIST=40;
    public static final int FAMILY_BIND=41;

    public static final int RESET= 772;
	// health news
    public static final int NEW_LIST= 48;
    public static final int NEW_DETAIL= 49;

    public static final int EFFECT_LIST= 50;
    public static final int EFFECT_DETAIL= 802;

    public static final int PLAN_LIST= 51;
    public static final int PLAN_YEAR_DETAIL= 52;
    public static final int PLAN_WEEK_DETAIL= 53;

    /**
     * 4144 is 0x1030 and 305 is 0x0131, which carry the low bytes of NEW_LIST (0x30) and
     * NEW_DETAIL (0x31).
     */
    public static final int SUBSCRIBE= 4144;
    public static final int UPDATE= 54;

    public static final int NEW_SEARCH= 305;
    
    public static final int survey_detail= 55;
    public static final int survey_submit_detail= 56;
    public static final int userinfo= 57;
    public static final int MYPLANLISTDEAIL= 64;
    public static final int MYPLANLISTDEAILEDIT= 65;
    public static final int CATEGORYSUBMIT= 66;
    public static final int CATEGORYDEL= 67;
    public static final int IMAGE= 68;
	public static final int VIPSERVICELIST= 69;
	public static final int VIPSERVICECHECK= 70;

	//action-METHOD
    public static final int LOGIN_METHOD = 0x10000001;
    public static final int GET_USERINFO_METHOD = 0x10000002;
    public static final int GET_AUTHCODE_METHOD = 0x10000003;
    public static final int REGISTER_METHOD = 0x10000004;
    public static final int CHANGE_PASSWORD_METHOD = 0x10000005;
    public static final int RESET_PASSWORD_METHOD = 0x10000006;
    public static final int SUBMIT_DATA_METHOD = 0x10000007;
    public static final int GET_ADVICE_METHOD = 0x10000008;
    public static final int GET_HISTORY_RECORD_METHOD = 0x10000009;
    public static final int GET_HISTORYDATA_MOTHOD =0x10000010 ;

    //broadcast
    public static final String BROADCOSTRECIVER_CLOSE_RESOVLE ="com.galvevio.mobile.resolve";
    //interface
    public static final String ip = "http://app.healthservice.example";

    public static final String authcode = ip+"/account/authcode";
    public static final String register_submit = ip+"/account/register/submit";
    public static final String log = ip+"/log/report";
    public static final String login_submit = ip+"/account/login/submit";
    public static final String update_pass = ip+"/account/update/password";
    public static final String reset_pass = ip+"/account/reset/password";
    public static final String data_collection = ip+"/data/collection";
    public static final String data_advice = ip+"/data/advice";
    public static final String version_check = ip+"/personal/version";
    public static final String version_download = ip+"/Common/app/version/download";
    public static final String data_request = ip+"/data/request";
    public static final String doc_list = ip+"/doctor/request";
    public static final String doc_detail = ip+"/doctor/detail";
    public static final String doc_private = ip+"/doctor/private";
    public static final String doc_cancel = ip+"/doctor/cancel/apply";
    public static final String doc_apply= ip+"/doctor/private/apply";
    public static final String doc_now_apply= ip+"/doctor/apply";
    public static final String doc_chart_submit = ip+"/health/chart/submit";
    public static final String doc_chart_history = ip+"/health/chart/request/record";

    public static final String feedback = ip+"/account/feedback" ;
    public static final String doc_specialty = ip+"/doctor/specialty" ;
    public static final String assess_detail = ip+"/health/risk/assess";
    public static final String health_date_list = ip+"/health/process/list";
    public static final String health_date_detail = ip+"/health/process/detail";
    public static final String health_date_detail_finish = ip+"/health/process/detail/complete";
    public static final String health_survey_detail = ip+"/health/survey/case/request/all/answer";
    public static final String health_sumbit_survey_detail = ip +"/health/survey/case/submit/answer";
    /**
     * This holds the same URL as health_survey_detail.
     */
    public static final String manage_all_answer =ip+"/health/survey/case/request/all/answer";

    public static final String family_add =ip+"/account/family/create";
    public static final String family_list =ip+"/account/family/list";
    public static final String family_bind=ip+"/account/family/bind";

    public static final String update_userinfo =ip+"/account/update/userinfo";
    public static final String image =ip+"/account/update/image";
    public static final String myPlanCategory =ip+"/health/task/myPlanCategory";
    public static final String myPlanCategory_delete  =ip+"/health/task/myPlanCategory/delete";
    public static final String myPlanlist =ip+"/health/task/myPlan";
    public static final String myPlandetail =ip+"/health/task/myPlan/edit";
    public static final String myPlandelete =ip+"/health/task/myPlan/delete";
    public static final String myPlanCategory_submit  =ip+"/health/task/myPlanCategory/submit";
    public static final String myPlansubmit  =ip+"/health/task/myPlan/submit";

    public static final String doc_chart_allhistory = ip+"/health/chart/request/record/one";
    public static final String position = ip+"/user/position/submit";
    public static final String health_new_search= ip+"/health/sense/search";
    public static final String newest= ip+"/user/position/newest";

    public static final String vip_service_list = ip+"/vip/package/list";
    public static final String vip_service_check  =ip+"/vip/package/check";
    public static final String health_new_liet=ip+"/health/sense/list";
    public static final String health_new_detail=ip+"/health/sense/content";
    public static final String health_effect_liet=ip+"/health/effect/assess/list";
    public static final String health_effect_detail=ip+"/health/effect/assess/detail";
    public static final String health_plan_list = ip+"/health/plan/list";
    public static final String health_plan_year=  ip+"/health/plan/year/content";
    public static final String health_plan_week=  ip+"/health/plan/week/content";
    public static final String subscribe=  ip+"/health/sense/subscribe";
    //SD
    public static final String STORE_IMG_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"Android/data/com.galvevio.tv/files/anycheck_tv/image"+ File.separator;
    public static final String STORE_CACHE_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"Android/data/com.galvevio.tv/cache/anycheck_tv/.cache"+ File.separator;
    public static final String STORE_APK_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+"Android/data/com.galvevio.tv/files/anycheck_tv/apk"+ File.separator;

}
