/*
 * Parses doctor data from a JSON object into paging counters and a per-instance list of
 * DoctorBean. With PRIVATE set, the top-level object itself is read as one doctor; otherwise each
 * element of its "content" array becomes one. addJsonData parses a further page in list mode and
 * appends its doctors to an existing bean. Any exception is swallowed, so bad input yields a bean
 * with defaults and whatever entries were read first.
 */
package com.galvevio.mobile.jsonBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*医生列表的Json格式解析Bean包含解析方法
 * 
 */
public class DoctorListBean {
	public int pageSize;

	public int nextPage;

	public int prevPage;

	public int currentPage;

	public int count;

	public int pageNum;

	public List<DoctorBean> doctorDatas = new ArrayList<DoctorBean>();

	/**
	 * 显示详细内容解析
	 * 
	 * @param json
	 * @param PRIVATE
	 * @return
	 */
	public static DoctorListBean getDoctorListFromJson(String json,
			boolean PRIVATE) {
		DoctorListBean result = new DoctorListBean();
		result.doctorDatas.clear();
		try {
			JSONObject jo = new JSONObject(json);
			result.pageSize = jo.optInt("pageSize");
			result.nextPage = jo.optInt("nextPage");
			result.prevPage = jo.optInt("prevPage");
			result.currentPage = jo.optInt("currentPage");
			result.count = jo.optInt("count");
			result.pageNum = jo.optInt("pageNum");
			// In this mode the list holds exactly one bean even if the doctor keys are absent; in
			// that case optString gives "" and optInt gives 0.
			if (PRIVATE) {
				DoctorBean bean = new DoctorBean();
				bean.jobNo = jo.optString("jobNo");
				bean.specialty = jo.optString("specialty");
				bean.doctorId = jo.optInt("doctorId");
				bean.image = jo.optString("image");
				bean.goodCount = jo.optInt("goodCount");
				bean.memberCount = jo.optInt("memberCount");
				bean.answerCount = jo.optInt("answerCount");
				bean.telephone = jo.optString("telephone");
				bean.summary = jo.optString("summary");
				result.doctorDatas.add(bean);
			} else {
				// A missing "content" key gives null here, and the resulting exception leaves the
				// list empty.
				JSONArray array = jo.optJSONArray("content");
				for (int i = 0; i < array.length(); i++) {
					{
						JSONObject healthObject = array.getJSONObject(i);
						DoctorBean bean = new DoctorBean();
						bean.jobNo = healthObject.optString("jobNo");
						bean.specialty = healthObject.optString("specialty");
						bean.doctorId = healthObject.optInt("doctorId");
						bean.image = healthObject.optString("image");
						bean.goodCount = healthObject.optInt("goodCount");
						bean.memberCount = healthObject.optInt("memberCount");
						bean.answerCount = healthObject.optInt("answerCount");
						bean.telephone = healthObject.optString("telephone");
						bean.summary = healthObject.optString("summary");
						result.doctorDatas.add(bean);
					}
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
	public static DoctorListBean addJsonData(String json,
			DoctorListBean healthRecord) {
		DoctorListBean healthRecord_current = DoctorListBean
				.getDoctorListFromJson(json, false);
		// Appends after the existing entries: 10 loaded plus a 10-item page gives 20. The
		// receiver's paging fields keep their old values.
		healthRecord.doctorDatas.addAll(healthRecord_current.doctorDatas);

		return healthRecord;
	}

	@Override
	public String toString() {
		return "DoctorListBean [pageSize=" + pageSize + ", nextPage="
				+ nextPage + ", prevPage=" + prevPage + ", currentPage="
				+ currentPage + ", count=" + count + ", pageNum=" + pageNum
				+ ", doctorDatas个数=" + doctorDatas.size() + "]";
	}

	/*
	 * 显示详细信息私有
	 */
	public static class DoctorBean implements Serializable {
		public String jobNo, specialty, image, telephone, summary;
		public int doctorId, answerCount, goodCount, memberCount;
		/**
		 * applydoc and pridoc are not set by the parser here and stay false after parsing.
		 */
		public boolean applydoc, pridoc;

		@Override
		public String toString() {
			// Leaves out summary and the two flags.
			return "DoctorBean [jobNo=" + jobNo + ", specialty=" + specialty
					+ ", doctorId=" + doctorId + ", goodCount=" + goodCount
					+ ", memberCount=" + memberCount + ", answerCount="
					+ answerCount + ", image=" + image + ", telephone="
					+ telephone + "]";
		}
	}

}
