package com.zalvorio.texas.util;

/**
 * 语音、图像缓存文件夹 关闭应用 分享 生成二维码 商场 开启音效 游戏准备好
 */
public interface PyqDelegate {
	/**
	 * 返回缓存图片的文件夹路径，用于setImage函数和setPngImage函数; cppJsonObj::ext:""
	 */
	public String getImageCacheDirectory();

	/**
	 * 返回缓存语音的文件夹路径，用于播放语音函数; cppJsonObj::ext:""
	 */
	public String getVoiceCacheDirectory();

	/**
	 * 结束游戏
	 */
	public void gameDidExit(String ext);

	/**
	 * 返回是否开启游戏音量,值为1或者0 ; cppJsonObj::ext:""
	 */
	public int isOpenSound();

	/**
	 * 播放录音 cppJsonObj::ext:"SessionID;voice.amr"; 录音文件存储在$(
	 * getVoiceCacheDirectory() + SessionID)目录
	 */
	public void onPlayRecordVoice(String ext);

	/**
	 * 开始录音 cppJsonObj::ext:"sessionID;10" 最大时长为10秒
	 */
	public void onStartRecordVoice(String ext, int type, InterfaceCallBack callBack);

	/**
	 * 停止录音 cppJsonObj::ext:""
	 */
	public void onStopRecordVoice(InterfaceStopRecord callBack);

	/**
	 * 取消录音 cppJsonObj::ext:""
	 */
	public void onCancelRecordVoice();

	/**
	 *停止播放语音 cppJsonObj::ext:""
	 */
	public void stopPlayingVoice();

	/**
	 * 当前游戏状态 cppJsonObj::ext:""
	 */
	public void gameDidSuccess(String ext);

	public void gameDidError(int errorcode);

	/**
	 * 将amr语音文件转换至wav，成功返回1，失败返回0
	 */
	public int convertAmrToWav(String amrfn, String wavfn);

	/**
	 * 添加好友
	 */
	public void onAddFriend(String oppenID, String nickNameRemarks, final InterfaceCallBack callBack);

	/**
	 * 邀请好友
	 */
	public void onInviteGameBuddy(String roomCode);

	/**
	 * 获取用户备注
	 */
	public String getRemarksName();

	/**
	 * 朋友圈分享
	 */
	public void sharePyq(String roomCode, int type);

	/**
	 * 生成二维码
	 */
	public String produceQRCode(String roomCode);

	/**
	 * 商场
	 */
	public void goShop();

	/**
	 * 请求更改hostAndPort,ip_port string的值为"ip:Port"
	 */
	public void updateHostAndPort(String ip_port);

	/**
	 * 游戏完全准备好
	 */
	public void getAuthorityNotify();

	/**
	 * 请求重新获取一个IP
	 */
	void requestPyqReObtainIP(InterfaceStopRecord callBack);
}
