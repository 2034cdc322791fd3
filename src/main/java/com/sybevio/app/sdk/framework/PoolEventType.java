/*
 * Holds the string names of game events, such as registration, tutorial, level, retention, order
 * and purchase, as constants. It also holds a lookup table that maps each of those strings to a
 * second event label. Every one of the seventeen constants has an entry in the table.
 */
package com.sybevio.app.sdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件类型
 */
public final class PoolEventType {

	/**
	 * Private, so the class serves only as a holder of constants and is never instantiated.
	 */
	private PoolEventType() {
	}

	/**
	 * 注册
	 */
	public static final String POOL_REGISTER = "af_registration";

	/**
	 * 加入公会
	 */
	public static final String POOL_ENTER_PARTY = "af_join_guild";

	/**
	 * 新手教程完成
	 */
	public static final String POOL_TUTORIAL_COMPLETION = "af_complete_trial";

	/**
	 * 通关指定关卡
	 */
	public static final String POOL_FIRST_DAY_CHECKPOINT_TO_VALUE = "af_speciallevel_2";

	/**
	 * 首日充值至指定金额
	 */
	public static final String POOL_FIRST_DAY_RECHARGE_TO_VALUE = "af_premium_product";

	/**
	 * 首日角色等级升至LV
	 */
	public static final String POOL_FIRST_DAY_UPDATE_TO_LEVEL1 = "af_firstday_level";

	/**
	 * 到达指定等级LV
	 */
	public static final String POOL_UPDATE_TO_LEVEL = "af_level_achieve";

    /**
     * 大R充值金钱达到要求
     */
    public static final String POOL_BIG_RECHARGE = "af_greatvalue";
    /**
     * 支付成功
     */
    public static final String POOL_PAY_SUCCESS = "purchase";

	/**
	 * 进入游戏
	 */
	public static final String POOL_ENTER_GAME = "af_lead";

	/**
	 * 创建订单成功
	 */
	public static final String POOL_CREATE_ORDER = "af_initiate_checkout";

	/**
	 * 次日留存
	 */
	public static final String POOL_RETAINED_2_DAY = "af_d2_retention";

	/**
	 * 第三天留存
	 */
	public static final String POOL_RETAINED_3_DAY = "af_d3_retention";

	/**
	 * 第七天留存
     */
	public static final String POOL_RETAINED_7_DAY = "af_d7_retention";

	/**
	 * 资源加载完成
	 */
	public static final String POOL_RES_LOADED ="af_loading_completed";


	/**
	 * 首次充值事件
	 */
	public static final String POOL_FIRST_RECHARGE = "af_fisrt_purchase";

	/**
	 * 购买月卡
	 */
	public static final String POOL_BUY_MOUTH_CARD = "af_monthcard";

	/**
	 * Filled once when the class loads. Its keys are written as literal strings rather than
	 * through the constants above, so changing a constant's value also means changing its key
	 * here, or lookups for that event find nothing.
	 */
	public static final Map<String, String> mFacebookEventTypeMap = new HashMap<>();
	static {
		mFacebookEventTypeMap.put("af_loading_completed","Loading_completed");
		mFacebookEventTypeMap.put("af_registration", "Complete Registration");
		mFacebookEventTypeMap.put("af_lead", "View Content");
		mFacebookEventTypeMap.put("af_complete_trial", "Complete Tutorial");
		mFacebookEventTypeMap.put("af_speciallevel_2", "Search");
		mFacebookEventTypeMap.put("af_join_guild", "Add To Wishlist");
		mFacebookEventTypeMap.put("af_firstday_level", "Achieve Level");
		mFacebookEventTypeMap.put("af_d2_retention", "Add To Cart");
		mFacebookEventTypeMap.put("af_d3_retention", "Unlocked Achievement");
		mFacebookEventTypeMap.put("af_d7_retention", "D7Retention");
		mFacebookEventTypeMap.put("af_level_achieve", "Achieve");
		mFacebookEventTypeMap.put("af_initiate_checkout", "Initiate Checkout");
		mFacebookEventTypeMap.put("af_fisrt_purchase", "FisrtPurchase");
		// POOL_PAY_SUCCESS is the only name here without the "af_" prefix, and it maps to
		// "Purchase".
		mFacebookEventTypeMap.put("purchase", "Purchase");
		mFacebookEventTypeMap.put("af_premium_product", "Spent Credits");
		mFacebookEventTypeMap.put("af_monthcard", "Subscribe");
		mFacebookEventTypeMap.put("af_greatvalue","GreatValue");
	}

}
