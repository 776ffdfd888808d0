/*
 * Holds process-wide settings as mutable static fields: a few values assigned elsewhere, and
 * server endpoint URLs, each made by appending a path under interface/ to ServiceUrl. MyTagUrl and
 * TagListUrl resolve to the same endpoint.
 */
package com.example.policesystem.model;

public class GlobalSetting {
	
	/**
	 * Null until some code assigns it; nothing in this class sets it.
	 */
	public static String appName;
	
	public static String localPoliceStation;

	/**
	 * Defaults to 15; being non-final, any code can change it for the whole process.
	 */
	public static int onePageCount = 15;

	public static String logoUrl;

	public static String postUrl;

	/**
	 * Every URL below is built once, when the class loads. Reassigning ServiceUrl later does not
	 * change them. The system property police.url, when set, replaces the default.
	 */
	public static String ServiceUrl = System.getProperty("police.url", "http://police.example/");

	/**
	 * Paths are appended with no separator, so a base without a trailing slash such as "abc" gives
	 * "abcinterface/register".
	 */
	public static String RegUrl = ServiceUrl + "interface/register";
	/*
	 * 数据保存
	 */
	public static String NewTagUrl = ServiceUrl + "interface/addsigntel";
	/*
	 * 我的标注
	 */
	public static String MyTagUrl = ServiceUrl + "interface/getsigntel";
	/*
	 * 标注列表
	 */
	public static String TagListUrl = ServiceUrl + "interface/getsigntel";
	/*
	 * 主动上报接口
	 */
	public static String CallInUrl = ServiceUrl + "interface/callin";

	/*
	 * 获取电话记录
	 */
	public static String GetCallTotal = ServiceUrl + "interface/getcalltotal";
	/*
	 * 监控数
	 */
	public static String GetTelTotal = ServiceUrl + "interface/getteltotal";

	/**
	 * Like the other endpoint fields it is non-final, so one can be repointed alone without
	 * touching ServiceUrl.
	 */
	public static String AlterTel = ServiceUrl + "interface/altertel";

	public static String GetLevel = ServiceUrl + "interface/getlevel";

	public static String GetBlackList = ServiceUrl + "interface/getblacklist";

	public static String GetInfo = ServiceUrl + "interface/getinfo";
	/*
	 * 上报
	 */
	public static String AddCallIn = ServiceUrl + "interface/addcallin";

	public static String GetTotalByAddr = ServiceUrl + "interface/gettotalbyaddr";
	/*
	 * 根据地址获取数据
	 */
	public static String GetDataByAddr = ServiceUrl + "interface/getdatabyaddr";
	/*
	 * app升级地址
	 */
	public static String API_VERSION = ServiceUrl + "interface/version";
	/*
	 * 获取审核界面手机号数据条数
	 */
	public static String GetTelCode = ServiceUrl + "interface/GetTelCode";
	/*
	 * 警察端审核界面数据获取
	 */
	public static String GetPoliceCheck = ServiceUrl + "interface/GetPoliceCheck";
	/*
	 * 上传标注短信
	 */
	public static String AddRecvMessage = ServiceUrl + "interface/addrecvmessage";
	/*
	 * 标注短信接收公共标注推送
	 */
	public static String SmsRecv = ServiceUrl + "interface/smsrecv";

	public static String GetsMsTotal = ServiceUrl + "interface/getsmstotal";
}
