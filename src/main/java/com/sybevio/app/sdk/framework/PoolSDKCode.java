/*
 * Shared constants for the SDK: result codes, fixed Chinese prompt strings, loading messages, and
 * the JSON keys used when goods data is sent to create an order.
 */
package com.sybevio.app.sdk.framework;

public class PoolSDKCode {
	/*
	 * 查询信息
	 */
	public final static int POOLSDK_QUERY_WITH_PRODUCTS = 1000;

	// 错误码
	public final static int POOLSDK_INIT_SUCCESS = 11;
	/**
	 * Init failure is the negative of success, just as exit cancel (-1) mirrors exit success (1).
	 */
	public final static int POOLSDK_INIT_FAIL = -11;

	// 扩展码
	public final static int POOLSDK_EXTENDS_CODE1 = 1001;
	public final static int POOLSDK_EXTENDS_CODE2 = 1002;
	public final static int POOLSDK_EXTENDS_CODE3 = 1003;
	public final static int EXIT_CANCEL = -1;
	// 几个通用的提示语
	public static final String $初始化成功$ = "初始化成功";
	public static final String $初始化失败$ = "初始化失败";
	public static final String $退出成功$ = "退出成功";
	public static final String $取消登陆$ = "取消登陆";
	public static final String $取消退出$ = "取消退出";
	public static final String $登陆失败$ = "登陆失败";
	public static final String $支付成功$ = "支付成功";
	public static final String $支付失败$ = "支付失败";
	public static final int EXIT_SUCCESS = 1;
	/**
	 * Protected, so only this package and subclasses can use the loading messages and goods keys.
	 */
	protected static final String POOLSDK_LOGIN_CHECK_LOADING_MSG = "登录验证中...";
	protected static final String POOLSDK_CREATE_ORDER_LOADING_MSG = "订单创建中...";
	// 创建订单传输商品名称
	protected static final String POOLSDK_GOODS_NAME_KEY = "name";
	// 创建订单传输商品价格
	protected static final String POOLSDK_GOODS_AMOUNT_KEY = "amount";
	// 创建订单传输商品id
	protected static final String POOLSDK_GOODS_KEY = "key";
}
