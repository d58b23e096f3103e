/*
 * Base for JSON parsers of AutoType beans: subclasses must supply the single-object parse, while
 * array parsing fails with a JSONException unless a subclass overrides it.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T extends AutoType> implements Parser<T> {

    @Override
    public abstract T parse(JSONObject jsonObject) throws JSONException;

    public Group<T> parse(JSONArray jsonArray) throws JSONException {
        throw new JSONException("Unexpected JSONArray parse type encountered.");
    }
}
