/*
 * Carries one service card: its identity, number, password, link, status, service count,
 * description, image, validity window and duration. vipServiceListviewAdapter shows its name,
 * duration, validity dates and summary, picks a row background from its status and loads backImage
 * as an image. It is Serializable, so all its fields go with it when written out.
 */
package com.galvevio.mobile.bean;

import java.io.Serializable;

/**
 * 用于封我的服务卡
 *
 *
 */
public class receiveSingleVipBean implements Serializable{
	
	/**
	 * A fixed version id keeps serialized cards readable after compatible changes to the field
	 * set.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 启用时间
	 */
	private String activeTime;
	
	/**
	 *卡号
	 */
	private String numberNo;
	/**
	 *密码
	 */
	private String password;
	/**
	 * 页面跳转url
	 */
	private String viewUrl;
	/**
	 * PENDING(待审核), VALID(启用) , INVALID("失效")
	 */
	private String status;
	/**
	 *有效期实体
	 */
	private int entityId;
	/**
	 * 服务次数
	 */
	private int serviceCount;
	/**
	 * 服务卡描述
	 */
	private String summry;
	
	/**
	 * 服务卡图片
	 */
	private String backImage;
	/**
	 * 有效期开始时间
	 */
	private String verificationStartTime;
	/**
	 * 每天（day）固定时间（fixTime），起始（betweenTime）时间段
	 */
	private String timeType;
	/**
	 * 有效期结束时间
	 */
	private String verificationEndTime;
	/**
	 * 有效时间
	 */
	private String verificationTime;
	/**
	 * 服务卡名称
	 */
	private String packName;
	/**
	 * "8个月", 服务卡时长
	 */
	private String packTime;
	
	/**
	 * Leaves every string null and both ints 0; fields are filled through setters.
	 */
	public receiveSingleVipBean() {
		super();
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getNumberNo() {
		return numberNo;
	}

	public void setNumberNo(String numberNo) {
		this.numberNo = numberNo;
	}

	/**
	 * The list adapter compares this exactly to the lowercase "invalid", so the value's case
	 * decides which background a row gets.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public int getServiceCount() {
		return serviceCount;
	}

	public void setServiceCount(int serviceCount) {
		this.serviceCount = serviceCount;
	}

	/**
	 * The adapter trims this before display and fails on null.
	 */
	public String getSummry() {
		return summry;
	}

	public void setSummry(String summry) {
		this.summry = summry;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	/**
	 * Passed to the image loader as the image URI for the row.
	 */
	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	public String getVerificationTime() {
		return verificationTime;
	}

	public void setVerificationTime(String verificationTime) {
		this.verificationTime = verificationTime;
	}

	public String getVerificationStartTime() {
		return verificationStartTime;
	}

	public void setVerificationStartTime(String verificationStartTime) {
		this.verificationStartTime = verificationStartTime;
	}

	public String getVerificationEndTime() {
		return verificationEndTime;
	}

	public void setVerificationEndTime(String verificationEndTime) {
		this.verificationEndTime = verificationEndTime;
	}
	
	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	/**
	 * The adapter calls toString on this and on packTime, so both must be set before a row is
	 * shown.
	 */
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	
	public String getPackTime() {
		return packTime;
	}

	public void setPackTime(String packTime) {
		this.packTime = packTime;
	}
	/**
	 * Separate from numberNo; nothing in this class links the two.
	 */
	private String cardNumber;
	
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}
}
