/*
 * Parses a paged JSON object of chat messages. Paging counters go onto a new Chart2DocListBean,
 * while message entries go into the static Chart2docDatas list. Each parse clears that list first,
 * so all callers see only the latest result. addJsonData adds a page by saving the current
 * entries, parsing, then restoring the saved entries in front. Parse errors are swallowed, keeping
 * whatever was read before the failure.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生详细聊天的Json格式解析Bean包含解析方法
 * 
 */
public class Chart2DocListBean {
	public int pageSize;

	public int nextPage;

	public int prevPage;

	public int currentPage;

	public int count;

	public int pageNum;

	public static List<Chart2docBean> Chart2docDatas = new ArrayList<Chart2docBean>();

	/**
	 * 显示详细内容解析
	 * 
	 * @param json
	 * @return
	 */
	public static Chart2DocListBean getDoctorListFromJson(String json) {
		Chart2docDatas.clear();
		Chart2DocListBean result = new Chart2DocListBean();
		try {
			JSONObject jo = new JSONObject(json);
			result.pageSize = jo.optInt("pageSize");
			result.nextPage = jo.optInt("nextPage");
			result.prevPage = jo.optInt("prevPage");
			result.currentPage = jo.optInt("currentPage");
			result.count = jo.optInt("count");
			result.pageNum = jo.optInt("pageNum");
			JSONArray array = jo.optJSONArray("content");
			// A missing "content" key gives a null array, so length() throws and the catch below
			// leaves the cleared list empty, with the paging fields already set.
			for (int i = 0; i < array.length(); i++) {
				{
					JSONObject healthObject = array.getJSONObject(i);
					Chart2docBean bean = new Chart2docBean();
					// Keeps the first 19 characters. A shorter value is kept whole.
					String createTime = healthObject.optString("createTime");
					bean.createTime = createTime.length() > 19 ? createTime
							.substring(0, 19) : createTime;
					bean.content = healthObject.optString("content");
					bean.senderId = healthObject.optString("senderId");
					bean.revicerId = healthObject.optString("revicerId");
					bean.senderType = healthObject.optString("senderType");
					bean.revicerType = healthObject.optString("revicerType");
					Chart2docDatas.add(bean);
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 添加加载更多数据方法
	 * 
	 * @param json
	 * @param healthRecord
	 * @return
	 */
	public static Chart2DocListBean addJsonData(String json,
			Chart2DocListBean healthRecord) {
		// parsing clears the shared list, so keep the already loaded items
		List<Chart2docBean> previous = new ArrayList<Chart2docBean>(Chart2docDatas);
		Chart2DocListBean.getDoctorListFromJson(json);
		// Index 0 puts the saved items before the new page: 10 saved and 5 parsed give old items
		// at 0–9 and new ones at 10–14.
		Chart2DocListBean.Chart2docDatas.addAll(0, previous);

		// healthRecord comes back as given; its paging fields do not reflect the new page.
		return healthRecord;
	}

	@Override
	public String toString() {
		return "DoctorListBean [pageSize=" + pageSize + ", nextPage="
				+ nextPage + ", prevPage=" + prevPage + ", currentPage="
				+ currentPage + ", count=" + count + ", pageNum=" + pageNum
				+ ", doctorDatas个数=" + Chart2docDatas.size() + "]";
	}

	/*
	 * 显示详细信息私有
	 */
	public static class Chart2docBean implements Serializable {
		public String entityId, createTime, mark, content, senderId, revicerId,
				senderType, revicerType;
		public boolean good, read;
		
	}

}
