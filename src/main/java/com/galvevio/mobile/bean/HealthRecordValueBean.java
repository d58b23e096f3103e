/*
 * Same shape as HealthRecordBean: drawable id, title and progress come from the constructor, and
 * extra is left null.
 */
package com.galvevio.mobile.bean;

import java.io.Serializable;

/**
 * value 100 单位KG
 * 
 *
 */
public class HealthRecordValueBean  implements Serializable  {
	
	public int drawableId;
	public String title;
	public String extra;
	public int progress;
	public HealthRecordValueBean(int img,String tit,int pr){
		drawableId = img;
		title = tit;
		progress = pr;
	}

}
