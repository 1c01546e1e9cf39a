/*
 * Holds the string keys under which the app saves and reads its settings. They cover the logged-in
 * user's id, names, membership, end time, token and cover, cached sensitive words and search
 * words, channel sync times, and switches for news push, text size and push voice.
 */
package com.ralvomex.thinktank.config;

/**
 * 配置文件Key
 */
public class PreferenceKey {

	/**
	 * Keys from LOGIN_USERID to LOGIN_USER_COVER describe the current logged-in user and are read
	 * or written together.
	 */
	public static final String LOGIN_USERID = "login_userid";

	public static final String LOGIN_NICKNAME = "login_nickname";

	public static final String LOGIN_USERNAME = "login_username";

	public static final String LOGIN_MEMBER = "login_member";

	public static final String LOGIN_ENDTIME = "login_endtime";

	public static final String LOGIN_TOKEN = "login_token";

	public static final String LOGIN_USER_COVER = "login_user_cover";
	// 敏感词
	public static final String SENSITIVE_WORDS = "sensitive_words";

	public static final String SEARCH_KEY_WORD = "search_key_word";

	public static final String GET_ALL_CHANNEL_TIME = "get_all_channel_time";// 获取全部频道的时间与频道信息一致不需要再次获取

	public static final String GET_MY_CHANNEL_TIME = "get_my_channel_time";// 获取我的频道的时间与频道信息一致不需要再次获取

	public static final String NEED_SAVE_CHANNEL = "need_save_channel";// 当前是否需要保存我的频道到后台服务器

	// 是否开启新闻推送
	public static final String OPEN_NEWS_PUSH = "open_news_push";

	// 文本大小
	public static final String TEXT_SIZE = "text_size";

	// 推送语音播报
	public static final String CLOSE_PUSH_VOICE = "cloce_push_voice";

}
