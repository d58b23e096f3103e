/*
 * Maps seven server error codes, 992 to 998, to positions 0 to 6; getName(int) turns a code into
 * its position.
 */
package com.galvevio.mobile.bean;

/**
 * 封装日志重发队列中的该初判错误项
 */
public enum ErrorCode {
	
	/**心电上传初判过程中出现未知错误*/
	ERROR_CODE_992(0,992),
	/**心电超过测量时长*/
	ERROR_CODE_993(1,993),
	/**心电过程中出现异常*/
	ERROR_CODE_994(2,994),
	/** 无效报告*/
	ERROR_CODE_995(3,995),
	/**服务器数据异常*/
	ERROR_CODE_996(4,996),
	/**心电测量时无不足1分钟漏测 */
	ERROR_CODE_997(5,997),
	/**心电测量时波形幅度测试无效 */
	ERROR_CODE_998(6,998);
	
	private int index;
	private int nowCode;
	
	private ErrorCode(int index,int nowCode){
		this.nowCode = nowCode;
		this.index = index;
	}
	/**
	* 按错误代码查找对应的序号
	* @param code 错误代码
	* @return 对应的序号，找不到时返回-1
	*/
	public static int getName(int code){
		// Linear scan over all constants: 995 returns 3, and an unknown code such as 999 returns
		// -1.
		for (ErrorCode tempError : ErrorCode.values()) {
			if(tempError.getName()==code){return tempError.index;}
		}
		return -1;
	}
	
	
	
	public int getName() {
		return nowCode;
	}

	/**
	 * Enum constants are single shared instances, so this setter changes the code for every user
	 * of the constant and for later lookups.
	 */
	public void setName(int nowCode) {
		this.nowCode = nowCode;
	}
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
