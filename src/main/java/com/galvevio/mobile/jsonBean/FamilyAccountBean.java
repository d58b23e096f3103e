/*
 * Parses family account JSON in one of two shapes, chosen by bind. When bind is true, a single
 * account object fills this bean's own fields. Otherwise a JSON array is read into AccountBean
 * entries in Datas, and the top-level fields stay at their defaults. JSON errors are printed and
 * the partly filled result is returned.
 */
package com.galvevio.mobile.jsonBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyAccountBean {
	public int accountId;
	public String accountNo, username, name, image, phone;
	public int familyId;
	public boolean main;
	public List<AccountBean> Datas = new ArrayList<AccountBean>();

	public static FamilyAccountBean getFamilyAccountFromJson(String json,
			boolean bind) {
		FamilyAccountBean result = new FamilyAccountBean();

		if (bind) {
			try {
				JSONObject jo = new JSONObject(json);
				result.accountId = jo.optInt("accountId");
				result.accountNo = jo.optString("accountNo");
				result.familyId = jo.optInt("familyId");
				result.username = jo.optString("username");
				result.name = jo.optString("name");
				result.image = jo.optString("image");
				result.main = jo.optBoolean("main");
				result.phone = jo.optString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONArray arr = new JSONArray(json);
				for (int i = 0; i < arr.length(); i++) {
					// A non-object element makes this cast throw ClassCastException, which the
					// JSONException catch does not handle.
					JSONObject jo = (JSONObject) arr.get(i);
					AccountBean account = new AccountBean();
					account.accountId = jo.optInt("accountId");
					account.accountNo = jo.optString("accountNo");
					account.familyId = jo.optInt("familyId");
					account.username = jo.optString("username");
					account.name = jo.optString("name");
					// sex and height are read only in array mode; the top-level bean has no such
					// fields.
					account.sex = jo.optString("sex");
					account.height = jo.optString("height");
					account.image = jo.optString("image");
					account.main = jo.optBoolean("main");
					account.phone = jo.optString("phone");
					result.Datas.add(account);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static class AccountBean {
		public int accountId, familyId;
		public String accountNo, username, name, image, phone, height, sex;
		public boolean main;
	}

}
