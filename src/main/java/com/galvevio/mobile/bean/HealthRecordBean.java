/*
 * Pairs a drawable id, title and progress value set by the constructor; extra stays null until
 * assigned directly.
 */
package com.galvevio.mobile.bean;

import java.io.Serializable;

public class HealthRecordBean implements Serializable{
	
	public int drawableId;
	public String title;
	public String extra;
	public int progress;
	
	public HealthRecordBean(int img,String tit,int pr){
		
		drawableId = img;
		title = tit;
		progress = pr;
	}

}
