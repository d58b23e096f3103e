package com.galvevio.mobile.bean;

import java.util.List;

/**
 * A page of VIP cards as the server sends it in dataJson, read with Gson.
 */
public class ViplistResultBean {

	private List<receiveSingleVipBean> content;

	public List<receiveSingleVipBean> getContent() {
		return content;
	}
}
