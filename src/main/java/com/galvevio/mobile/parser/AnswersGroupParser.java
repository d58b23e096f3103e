/*
 * Parses one page of answers to a question. The outer object supplies paging counts and question
 * details. Each element of records is handed to the AnswerDetailsParser given at construction and
 * added to the group in array order. Numeric fields go through StringUtils.parseInt on their
 * string form, and result goes through StringUtils.parseBoolean.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AnswersGroup;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswersGroupParser extends AbstractParser<AnswersGroup> {

    /**
     * Set once by the constructor and reused for every record, so it must be non-null before parse
     * runs on a reply that contains records.
     */
    private Parser<? extends AutoType> mSubParser;
    private String name;

    public AnswersGroupParser(AnswerDetailsParser subParser) {
        this.mSubParser = subParser;
    }

    @Override
    public AnswersGroup parse(JSONObject jsonObject) throws JSONException {
    	AnswersGroup groupEntity = new AnswersGroup();
        if (jsonObject.has("result")) {
        	groupEntity.setResult(StringUtils.parseBoolean(jsonObject.optString("result")));
        }
        // Key names and setters differ: rowCount sets pageSize, pageCount sets totalPage, pageNum
        // sets curPage and pageSize sets curPosition. Keep this mapping when changing either side.
        if (jsonObject.has("rowCount")) {
        	groupEntity.setPageSize(StringUtils.parseInt(jsonObject.optString("rowCount")));
        }
        if (jsonObject.has("totalCount")) {
        	groupEntity.setTotalCount(StringUtils.parseInt(jsonObject.optString("totalCount")));
        }
        if (jsonObject.has("pageCount")) {
        	groupEntity.setTotalPage(StringUtils.parseInt(jsonObject.optString("pageCount")));
        }
        if (jsonObject.has("pageNum")) {
        	groupEntity.setCurPage(StringUtils.parseInt(jsonObject.optString("pageNum")));
        }
        if (jsonObject.has("pageSize")) {
        	groupEntity.setCurPosition(StringUtils.parseInt(jsonObject.optString("pageSize")));
        }
        if (jsonObject.has("questionId")) {
        	groupEntity.setQuestionId(jsonObject.optString("questionId"));
        }
        if (jsonObject.has("question")) {
        	groupEntity.setQuestion(jsonObject.optString("question"));
        }
        if (jsonObject.has("responseCount")) {
        	groupEntity.setResponseCount(StringUtils.parseInt(jsonObject.optString("responseCount")));
        }
        if (jsonObject.has("submitTime")) {
        	groupEntity.setSubmitTime(jsonObject.optString("submitTime"));
        }
        if (jsonObject.has("submitUsername")) {
        	groupEntity.setSubmitUsername(jsonObject.optString("submitUsername"));
        }
        if (jsonObject.has("records")) {
            parse(groupEntity, jsonObject.getJSONArray("records"));
        }
        return groupEntity;
    }

    /**
     * Parses a single record with the sub-parser without adding it to any group.
     */
    public AutoType parseJson(JSONObject JSONObject) throws JSONException {
        AutoType baseTitleEntity = mSubParser.parse(JSONObject);
        return baseTitleEntity;
    }

    @SuppressWarnings("unchecked")
    private void parse(AnswersGroup<AutoType> group, JSONArray jsonArray) throws JSONException {
        if ("".equals(group)) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); ++i) {
            // Each element must be a JSON object; otherwise the cast throws ClassCastException,
            // which is not caught here.
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            AutoType entity = mSubParser.parse(jsonObject);
            group.add(entity);
        }
    }
}
