/*
 * Holds string constants meant as event identifiers for analytics calls such as
 * Analytic.onAnalyticEvent. At runtime only the string values matter, and the field names serve
 * the source alone. Every value here is unique, so no two constants report as the same event.
 */
package com.solralix.snake.Analytics;

public class AnalyticKey {
	/**
	 * Tab values mix case (Tab_music beside Tab_Video), so any code or report that matches them
	 * must use the exact strings.
	 */
	public static final String TAB_VIDEO = "Tab_Video";//视频aid
	public static final String TAB_PHOTO = "Tab_Photo";//图片aid
	public static final String TAB_MUSIC = "Tab_music";//音乐aid
	public static final String TAB_NEWS = "Tab_News";//新闻aid
	public static final String TAB_FANS = "Tab_Fans";//粉丝aid
	public static final String TAB_PHOTOPK = "Tab_PhotoPK";//图片PK aid
	public static final String TAB_APPLYMASTER = "Tab_ApplyMaster";//申请达人aid
	
	public static final String ACTION_FLLOW = "action_fllow";//关注 aid
	public static final String ACTION_PRIVATEMESSAGE = "action_privatemessage";//私信aid
	
	public static final String KEY_SQUARE_CLICK = "square_click";//大厅点击aid
	public static final String KEY_COMMENT_IMAGE = "Comment_image";//评论发图 aid
	public static final String KEY_COMMENT_REPORT = "Comment_report";//评论举报 aid
	public static final String KEY_COMMENT_DING = "Comment_Ding";//评论点赞 aid
	
	/**
	 * These three detail-page keys are all lowercase with underscores, unlike the capitalized
	 * Comment_ and Image_ values.
	 */
	public static final String KEY_DETAIL_DING = "detail_ding";
	public static final String KEY_DETAIL_COMMENT = "detail_comment";
	public static final String KEY_DETAIL_SHARE_DONE = "detail_share_done";
	
	public static final String COMMENT_SEND =  "Comment_send";//评论发文字 aid
	public static final String KEY_REG = "reg";//注册 aid
	public static final String KEY_IMAGE_LIKE = "Image_like";//喜欢 aid
	/**
	 * Each share key is the share_with_ prefix followed by the share target.
	 */
	public static final String KEY_SHARE_WITH_WEIXIN = "share_with_weixin";//微信分享 .
	public static final String KEY_SHARE_WITH_WEIXINPENGYOU = "share_with_weixinpengyou";//朋友圈分享.
	public static final String KEY_SHARE_WITH_WEIBO = "share_with_weibo";//微博分享 .
	public static final String KEY_SHARE_WITH_RENREN = "share_with_renren";//人人分享 .
	public static final String KEY_SHARE_WITH_QQWEIBO = "share_with_qqweibo";//腾讯微博分享 .
	public static final String KEY_SHARE_WITH_QZONE = "share_with_qzone";//QQ空间分享.
	
	public static final String IMAGE_VIEW_BIG = "Image_View_Big";//大图展示
	public static final String IMAGE_SAVE_TOLOCAL = "Image_Save_ToLocal";//图片保存到本地
	public static final String IMAGE_SCREEN_PREVIEW = "Image_Screen_Preview";//幻灯模式
	
	/**
	 * ImagePK is a different value from Tab_PhotoPK, so the two are counted as separate events.
	 */
	public static final String IMAGEPK = "ImagePK";//图片PK
	public static final String FAVORITEIMAGE = "FavoriteImage";//喜欢的图片
	public static final String VISITUSERHOMEPAGE = "VisitUserHomePage";//访问个人主页
}
