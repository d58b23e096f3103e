/*
 * Holds one chat message's text, time and side, with equality and hashing defined by text and side
 * only.
 */
package com.galvevio.mobile.jsonBean;

public class TalkBean {

	private static final String TAG = TalkBean.class.getSimpleName();
	public String text;
	public String time;
	public boolean isLeft = true;

	/**
	 * Private, so callers outside the class must supply all three values through the public
	 * constructor.
	 */
	@SuppressWarnings("unused")
	private TalkBean() {

	}

	// 构造方法
	public TalkBean(String text, String time, boolean isLeft) {
		this.text = text;
		this.time = time;
		this.isLeft = isLeft;
	}

	@Override
	public int hashCode() {
		// time is left out, matching equals, so two messages with the same text and side hash
		// alike. Example: null text on the left gives 31*1+0 = 31, then 31*31+0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + (isLeft ? 0 : 1); // 为左返回0，不为左返回1
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// 当前的对象与传递进来的对象是相同的
		if (this == obj) {
			return true;
		}
		// 如果传递进来的对象为空，返回false，防止空指针异常
		if (obj == null) {
			return false;
		}
		// 如果当前对象的Class和传递进来的对象的Class不同，返回false
		if (getClass() != obj.getClass()) {
			return false;
		}
		TalkBean other = (TalkBean) obj;
		// 如果两个对象的是否为左不相同，返回false
		if (isLeft != other.isLeft) {
			return false;
		}
		if (text == null) {
			// 如果当前对象的字符串为空，而传递进来的字符串不为空，返回false
			if (other.text != null) {
				return false;
			}
			// 如果不相同，返回false
		} else if (!text.equals(other.text)) {
			return false;
		}
		return true;
	}
}
