/*
 * Holds the integer event codes that Unity passes into WXSDKCall and that native code puts in
 * front of its replies as "code|payload". It also holds the 0 to 4 network strength scale and a
 * few mutable statics that the activity and the managers share as global state.
 */
package com.BelsaLin.shisanshui;

import android.content.Context;

public  class Constants
{
	public static  String APP_ID ="";
	//安卓上activity的几个事件触发
	public static final int Awake = 1;
	/**
	 * Sent with a pending room id as "1000|roomId" by both the launch-link handler and callStart.
	 */
	public static final int Auto_Login = 1000;
	public static final int Login=1001;
	//分享界面 好友朋友圈
	public static final int FriendShare= 2001;
	public static final int CircleShare = 2002;
	
	//游戏界面 好友朋友圈
	public static final int GameFriendShare= 3001;
	public static final int GameCircleShare = 3002;
	
	//邀请好友
	public static final int YaoqingFriend = 4001;
	//充值微信
	public static final int WeixinPay=5001;
	
	//WebH5支付
	public static final int EVENT_WEBH5PAY= 5002;
	
	//开始录制
	public static final int EVENT_START_RECORD= 6001;
	//停止录制
	public static final int EVENT_END_RECORD= 7001;
	//播放录音
	public static final int EVENT_PLAY_RECORD= 8001;
	//播放录音结束
	public static final int EVENT_PLAY_RECORD_FINISH= 9001;
	//回调音量值
	public static final int EVENT_GET_VOLUME_BACK= 10001;
	
	//获取地址
	public static final int EVENT_LOCATE= 11000;
	//坐标转地址
	public static final int EVENT_COORDINATES_TO_ADDRESS_Request= 11001;
    //地址返回
	public static final int EVENT_COORDINATES_TO_ADDRESS_Back= 11002;
	
	//复制到剪切板
	public static final int EVENT_COPY= 13002;
	//返回剪切板的内容
	public static final int EVENT_COPY_BACK= 13003;	
	//打开微信
	public static final int EVENT_OPEN_WX = 14001;
	//注册APPID
	public static final int EVENT_RE_REGISTAPPID = 15001;	
	//强制释放内存
	public static final String EVENT_RESOUCEFREE = "15002";
	
	
	
	/**
	 * Levels run from 0 (none) to 4 (best); getWifiLevel and getSingnalLevel map raw readings onto
	 * this scale.
	 */
	public static  final int NETLEVEL_STRENGTH_NONE_OR_UNKNOWN = 0;
	public static  final int NETLEVEL_STRENGTH_POOR = 1;
	public static  final int NETLEVEL_STRENGTH_MODERATE = 2;
	public static  final int NETLEVEL_STRENGTH_GOOD = 3;
	public static  final int NETLEVEL_STRENGTH_GREAT = 4;
	
	public static  final String LOCATION = "location";
	public static  final String LOCATION_ACTION = "locationAction";
	
	public static int eventType = 0 ;
	
	/**
	 * Room id taken from a launch link; null means none is pending, and callStart clears it after
	 * sending.
	 */
	public static  String roomId = null;
	
	/**
	 * Set in onCreate; clipboard access and scanFile read it, so they need onCreate to have run.
	 */
	public static Context activity = null;
	
	/**
	 * Set true on EVENT_START_RECORD and false on EVENT_END_RECORD by VoiceManager.
	 */
	public static boolean isRecording = false;
		
	
	public static final  String TAG="Unity";

}
