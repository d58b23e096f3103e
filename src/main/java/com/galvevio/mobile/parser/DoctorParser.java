/*
 * Copies a doctor's name, job number, summary, image URL, telephone, specialty and sex from one
 * JSON object into a Doctor, calling each setter only when its key is present. sex goes through
 * StringUtils.parseInt.
 */
package com.galvevio.mobile.parser;

import com.galvevio.mobile.bean.Doctor;
import com.galvevio.mobile.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DoctorParser<br/>
 */
public class DoctorParser extends AbstractParser<Doctor> {

	@Override
	public Doctor parse(JSONObject jsonObject) throws JSONException {
		Doctor doctor = new Doctor();
        if (jsonObject.has("name")) {
        	doctor.setName(jsonObject.optString("name"));
        }
        if (jsonObject.has("jobNumber")) {
        	doctor.setJobNumber(jsonObject.optString("jobNumber"));
        }
        if (jsonObject.has("downloadUrl")) {
        	doctor.setSpecialty(jsonObject.optString("specialty"));
        }
        if (jsonObject.has("summary")) {
        	doctor.setSummary(jsonObject.optString("summary"));
        }
        if (jsonObject.has("imageURL")) {
        	doctor.setImageURL(jsonObject.optString("imageURL"));
        }
        if (jsonObject.has("telephone")) {
        	doctor.setTelephone(jsonObject.optString("telephone"));
        }
        // Runs after the earlier specialty write, so whenever this key is present its value is the
        // one kept.
        if (jsonObject.has("specialty")) {
        	doctor.setSpecialty(jsonObject.optString("specialty"));
        }
        if (jsonObject.has("sex")) {
        	doctor.setSex(StringUtils.parseInt(jsonObject.optString("sex")));
        }
        return doctor;
	}
}
