package com.zalvorio.texas.util;

public interface InterfaceCallBack {
	/**
	 * @param state        状态（2:开始录音，3:停止录音，4:播放录音，5:开启无外网录音，6:关闭无外网录音）
	 * @param ext          返回的数据(语音文件的存储地址)
	 * */
	public void onComplete(int state, String ext);
}
