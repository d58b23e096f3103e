/*
 * Parses a paged list response into a Group. Top-level counters and the result flag are copied
 * onto the group. Then each element of the records array is handed to the sub-parser fixed at
 * construction and appended in array order. The constructor chosen decides which kind of item
 * fills the group, and parseJson runs the same sub-parser on a single object.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.Group;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser extends AbstractParser<Group> {
	
	/**
	 * Set once by a constructor and used for every record; each constructor accepts one concrete
	 * parser type.
	 */
	private Parser<? extends AutoType> mSubParser;
	
	private String name;

	public GroupParser(AppInfoParser infoParser) {
		super();
		this.mSubParser = infoParser;
	}

	public GroupParser(AdviceDetailParser adviceDetailParser) {
		super();
		this.mSubParser = adviceDetailParser;
	}
	
	public GroupParser(QuestionParser questionParser){

		super();
		this.mSubParser = questionParser;
	}
	
	public GroupParser(DoctorParser doctorParser){
		super();
		this.mSubParser = doctorParser;
	}
	
	@Override
	public Group parse(JSONObject jsonObject) throws JSONException {
		Group group = new Group();
		if(jsonObject.has("result")){
			String result =  jsonObject.optString("result");
			boolean B_result =StringUtils.parseBoolean(result);
			group.setResult(B_result);
		}
		// Keys map onto differently named setters: rowCount to page size, pageCount to total
		// pages, pageNum to current page and pageSize to current position.
		if(jsonObject.has("rowCount")){
			String count =  jsonObject.optString("rowCount");
			int mcount = StringUtils.parseInt(count);
			group.setPageSize(mcount);
		}
		if(jsonObject.has("totalCount")){
			String count =  jsonObject.optString("totalCount");
			int mcount = StringUtils.parseInt(count);
			group.setTotalCount(mcount);
		}
		if(jsonObject.has("pageCount")){
			String count =  jsonObject.optString("pageCount");
			int mcount = StringUtils.parseInt(count);
			group.setTotalPage(mcount);
		}
		if(jsonObject.has("pageNum")){
			String count =  jsonObject.optString("pageNum");
			int mcount = StringUtils.parseInt(count);
			group.setCurPage(mcount);
		}
		if(jsonObject.has("pageSize")){
			String count =  jsonObject.optString("pageSize");
			int mcount = StringUtils.parseInt(count);
			group.setCurPosition(mcount);
		}
		if(jsonObject.has("errorCode")){
			String count =  jsonObject.optString("errorCode");
			int mcount = StringUtils.parseInt(count);
			group.setCurPosition(mcount);
		}
		if (jsonObject.has("records")) {
			// getJSONArray throws JSONException if records is present but is not an array.
			JSONArray jsonArray = jsonObject.getJSONArray("records");
			
			parse(group,jsonArray);
					
		} 
		return group;
	}
	
	public AutoType parseJson(JSONObject jsonObject)throws JSONException{
		AutoType subtype = mSubParser.parse(jsonObject);
		return subtype;
	}
	
	private void parse(Group<AutoType> group, JSONArray jsonArray) throws JSONException {
		if ("".equals(group)) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			
			JSONObject jsonObject;

				// Each element must be a JSON object. Any other element makes the cast throw
				// ClassCastException, which aborts the whole parse with no partial group returned.
				jsonObject = (JSONObject) jsonArray.get(i);			
				AutoType type= mSubParser.parse(jsonObject);
				group.add(type);			
		}
	}


	
}
