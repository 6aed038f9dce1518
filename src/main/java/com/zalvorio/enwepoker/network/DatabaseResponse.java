/*
 * Carries a success flag, an info message and a payload for a database operation; only the
 * constructor sets them, and toString prints all three.
 */
package com.zalvorio.enwepoker.network;

/**
 * 数据库处理返回结果类
 */
public class DatabaseResponse {
	/** 是否成功 **/
	private boolean success = false;
	/** 提示字符串 **/
	private String info = "";
	/** 返回数据 **/
	private Object payload;
	
	public DatabaseResponse(){
		super();
	}
	
	public DatabaseResponse(boolean success, String info, Object object) {
		super();
		this.success = success;
		this.info = info;
		this.payload = object;
	}
	
	@Override
	public String toString() {
		return "DataBaseRespon [success=" + success + ", info=" + info
				+ ", object=" + payload + "]";
	}
	
}
