package com.ralvomex.thinktank.activity;

/**
 * 界面基类: 与BaseFragmentActivity相同 (注入视图, 发请求, 分享, 统计)
 */
public class BaseActivity extends BaseFragmentActivity {
}
