package com.ralvomex.thinktank.request.base;

public class BaseUrl {

    /**
     * Prefix that JsonRequest.doRequest puts in front of every relative path, e.g. BASE_URL
     * followed by URL_NEWS_LIST for the news list request.
     */
    public static final String BASE_URL = "https://api.example/ThinkTank";

    /**
     * Same scheme and host as BASE_URL but without its last path segment, so it is not what
     * relative paths are joined onto.
     */
    public static final String PORJ_URL = "https://api.example";

    /**
     * JsonRequest.generateRequestHeaderObject tests whether the request URL ends with "login" and,
     * for this path, sends an empty userid and token. Changing this path so it no longer ends that
     * way would send the stored session instead.
     */
    public static final String URL_LOGIN = "/api/v1/auth/login";

    public static final String URL_REGISTER = "/api/v1/auth/register";

    /**
     * 获取新闻样式配置数据
     */
    public static final String URL_CONFIG = "/api/v1/setting/config";

    /**
     * 反馈链接
     */
    public static final String URL_FEEDBACK = "/api/v1/setting/feedback";

    /**
     * 版本更新地址
     */
    public static final String URL_UPGRADE = "/api/v1/setting/update";

    /**
     * 新闻列表
     */
    public static final String URL_NEWS_LIST = "/api/v1/news/list";

    /**
     * 单条新闻
     */
    public static final String URL_NEWS_SIMPLE = "/api/v1/news/item";

    /**
     * Like the other news-group paths, this has no account segment, whereas the paths below that
     * act for the signed-in user sit under the auth group.
     */
    public static final String URL_NEWS_COMMENT_LIST = "/api/v1/news/comment_list";

    /**
     * Placed under the auth group with the other endpoints tied to the current account, so its
     * header carries the stored userid and token.
     */
    public static final String URL_MY_COMMENT_LIST = "/api/v1/auth/my_comment_list";

    public static final String URL_NEWS_ALL_COMMENT_LIST = "/api/v1/news/all_comment_list";

    public static final String URL_NEWS_DETAIL = "/api/v1/news/detail";

    public static final String URL_NEWS_RECOMMEND_LIST = "/api/v1/news/recommend_list";

    public static final String URL_COMMENT_COMMENT_LIST = "/api/v1/news/cclist";

    /**
     * 用户评论
     */
    public static final String URL_NEWS_COMMENT = "/api/v1/auth/send_comment";

    /**
     * 回复评论
     */
    public static final String URL_COMMENT_COMMENT = "/api/v1/auth/send_second_comment";

    public static final String URL_NEWS_SEARCH = "/api/v1/news/search";

    public static final String URL_NEWS_SEARCH_KEYWORD = "/api/v1/news/search_keyword";

    public static final String URL_NEWS_BANNER = "/api/v1/news/banner";

    public static final String URL_NEWS_AD = "/api/v1/news/infoAd";

    public static final String URL_NEWS_CHANNELLIST = "/api/v1/news/channellist";

    public static final String URL_TAG_LIST = "/api/v1/news/taglist";

    public static final String URL_NEWS_ALLCHANNEL = "/api/v1/news/allChannel";

    public static final String URL_NEWS_ACCUSATION = "/api/v1/news/accusation";

    /**
     * The favorite group covers listing, toggling and checking favourites; the header still
     * carries the stored userid and token because only paths ending in "login" get empty ones.
     */
    public static final String URL_FAVOURITE_LIST = "/api/v1/favorite/list";

    public static final String URL_GUESS_LIST = "/api/v1/favorite/guesslist";

    public static final String URL_FAVOURITE_CHANGE = "/api/v1/favorite/change";

    public static final String URL_IS_FAVOURITE = "/api/v1/favorite/whether";

    public static final String URL_USER_BIND = "/api/v1/auth/bind";

    /**
     * Sent with the stored session in the header, like every path that does not end in "login".
     */
    public static final String URL_PRAISE = "/api/v1/auth/praise";

    /**
     * 获取帐号信息
     */
    public static final String URL_AUTH_GET_USER_INFO = "/api/v1/auth/get_user_info";

    /**
     * 修改帐号信息
     */
    public static final String URL_AUTH_CHANGE_USER_INFO = "/api/v1/auth/change_user_info";

    /**
     * 获取验证码
     */
    public static final String URL_AUTH_GETSMSCODE = "/api/v1/auth/smscode";

    /**
     * 修改密码
     */
    public static final String URL_AUTH_CHANGE_PASS = "/api/v1/auth/change_pass";
    /**
     * 敏感字
     */
    public static final String URL_SENSITIVE_WORD = "/api/v1/init/sensitive_word";

    /**
     * 修改
     */
    public static final String URL_AUTH_SMS_PASS = "/api/v1/auth/findpass";

    /**
     * 上传头像
     */
    public static final String URL_AUTH_CHANGE_USER_COVER = "/api/v1/auth/change_user_cover";

    /**
     * 保存用户频道编辑
     */
    public static final String URL_AUTH_SAVECHANNELLIST = "/api/v1/user/saveChannellist";

    /**
     * 专题列表
     */
    public static final String URL_GET_TOPIC = "/api/v1/news/ad_topic_list";

    /**
     * 启动广告
     */
    public static final String URL_GET_START_ADVER = "/api/v1/init/ad";

    /**
     * 获取专辑详细列表
     */
    public static final String URL_GET_SPECIAL = "/api/v1/news/topicdetail";
    /**
     * 成员列表
     */
    public static final String URL_MEMBER_LIST = "/api/v1/auth/memberlist";
}
