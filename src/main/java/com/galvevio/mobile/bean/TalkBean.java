/*
 * Holds one chat line and the side it is drawn on; equality and hashing use both text and side.
 */
package com.galvevio.mobile.bean;

/**
 * 每次查到的是一对，就是今日一天的数据<br>
 * 和头像一共加起来5个文本，使用可变高布局
 * 
 */
public class TalkBean {

	private static final String TAG = TalkBean.class.getSimpleName();
	/**
	 * 若布局为false,就是右，即自状态，反之为左，即他状态
	 * <br>
	 */
	public boolean isLeft = true;
	public String text;

	/**
	 * Private, so every instance must be built with text and side.
	 */
	private TalkBean() {
	};

	public TalkBean(String text, boolean isLeft) {
		super();
		this.text = text;
		this.isLeft = isLeft;
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		// A null text on the left gives 31*(31*1+0)+0 = 961, and on the right 962.
		result = prime * result + (isLeft ? 0 : 1);

		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if(this==obj){return true;}
		if(obj==null){return false;}
		if(getClass()!=obj.getClass()){return false;}
			
			TalkBean other = (TalkBean)obj;
			if(isLeft!=other.isLeft){return false;}
			if(text!=null?!text.equals(other.text):other.text!=null){return false;}
			
		return true;
	}
}
