package com.galvevio.mobile.bean;

/**
 * A doctor, filled by DoctorParser.
 */
public class Doctor implements AutoType {

	private static final long serialVersionUID = 1L;
	private String name;
	private String jobNumber;
	private String specialty;
	private String summary;
	private String imageURL;
	private String telephone;
	private int sex;

	public void setName(String name) {
		this.name = name;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
