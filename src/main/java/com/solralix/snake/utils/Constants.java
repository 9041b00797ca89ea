/*
 * Holds app-wide constants: length limits, preference keys, folder names, type and site codes, and
 * endpoint URLs, most of them BASE_URL joined with a path. Some statics are not final, such as the
 * proxy settings, media URL prefixes and identifiers, so any code can reassign them and the change
 * is seen process-wide. Two static helpers build request URLs: getPictureUrl formats a sized image
 * address under BASE_PICTURE_URL, and buildURL adds a client marker and URL-encoded parameters to
 * any endpoint. BASE_URL and the paths are literals, so each endpoint is a compile-time constant
 * that follows BASE_URL only on recompile.
 */
package com.solralix.snake.utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Constants {
	
	/**
	 * Upper length bounds for text fields; with NICK_LEN_MIN a nickname length from 1 to 10 falls
	 * inside the allowed range.
	 */
	public static final int COMMENT_LEN_MAX=50;
	public static final int CONTENT_LEN_MAX=150;
	public static final int TITLE_LEN_MAX=20;
	public static final int NICK_LEN_MAX=10;
	public static final int NICK_LEN_MIN=1;
	public static final int TAG_LEN_MAX=6;
	/**
	 * 	define the default size of the newly getting date.now
	 *    is 20.
	 */
	public static final int DEFAULT_LIST_SIZE = 20;

	/**
	 * Lies outside the 100-599 range of HTTP statuses, so it cannot be confused with a real
	 * response code such as REQUESTOK.
	 */
	public static final int NETWORKERROR=999;

	/**
	 * Bare directory names with no separators; each has to be joined to a base directory before it
	 * names a real location.
	 */
	public static final String EXTERNALFILEPATH="ising";
	public static final String EXTERNALTEMPPATH="temp";
	public static final String EXTERNALRESPATH="res";
	public static final String EXTERNALCACHEPATH="cache";
	public static final String EXTERNALRECORDPATH="record";
	public static final String EXTERNALRECORDTEMPPATH="rectemp";
	public static final String EXTERNALPICPATH="pictemp";
	public static final String EXTERNALMUSICPATH="music";
	public static final String EXTERNALMEDIAPATH="media";
	public static final String EXTERNAL_DOWNLOAD_PIC_PATH="ishDownload";

	public static final String IMAGE_CACHE_DIR = "thumbs";
	public static final String COMPOSEDIR="compose";

	public static final int IMAGETHUMBSIZE=0;

	public static final String PORTRAITFILE="portrait.png";
	/**
	 * Computed once when the class is initialized: the absolute String hash of PORTRAITFILE plus
	 * ".ish". String.hashCode is fixed by the Java specification, so the name is the same on every
	 * run and device.
	 */
	public static final String PORTRAITFILEHASH=Math.abs((PORTRAITFILE).hashCode())+".ish";

	//上传下载设置
	public static final String SPKEY_UPLOADDOWNLOAD_SETTING = "updown";
	/**
	 * Three distinct int options numbered 0 to 2; a stored setting read back should be one of
	 * these, and new options need an unused value.
	 */
	public static final int UPLOADDOWNLOAD_ALWAYS = 0;
	public static final int UPLOADDOWNLOAD_WIFI_ONLY = 1;
	public static final int UPLOADDOWNLOAD_WIFI_3G = 2;
	
	public static final String BIND_NUMBER="12114";
	/**
	 * The value ends in a trailing space, and that space is part of any comparison or
	 * concatenation that uses it.
	 */
	public static final String BIND_USERTITLE="星光社 ";
	public static final String SPKEY_BIND="bind";

	/**
	 * Equal to HttpURLConnection.HTTP_OK.
	 */
	public static final int REQUESTOK = 200;
	/**
	 * IEXTRA_OAUTH_TOKEN and PREF_KEY_TOKEN are separate constants with equal values, so editing
	 * one leaves the other unchanged.
	 */
	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
	public static final String PREF_KEY_TOKEN = "oauth_token";
	public static final String PREF_KEY_SECRET = "oauth_token_secret";
	public static final String CALLBACK_URL = "oauth://m.songapp.example";
	public static final String TAG = "";
	public static final String JSON_PARSE_LOG_TAG = "json_parse_log";
	public static final String VOLLERY_TAG = "vollery";
	public static final String URL_TAG = "url_get";
	/**
	 * Begins with '?', so it forms a valid query only when appended to a URL that has no query
	 * yet.
	 */
	public static final String UPDATE = "?method=update&os=android&brand=weiguan&sdkversion=2.2";

	public static final int LIVE_CACHE_CHECK_PERIOD = 1000;

	public static final int WX_SHARE_TYPE_TIMELINE = 250;
	public static final int WX_SHARE_TYPE_SONGDETAIL = 251;
	public static final int WX_SHARE_TYPE_SONGPK = 252;
	/**
	 * Site codes are not contiguous: SITE_SDO is -1, 0 and 1 are unused, and the rest run from 2
	 * to 6.
	 */
	public static final int SITE_SDO = -1, SITE_SINA = 2, SITE_RENREN = 3,
			SITE_QQ = 4, SITE_ISH = 5, SITE_KAIXIN = 6;

	/**
	 * Mutable and unsynchronized; until code assigns them, mProxyHost is null and mProxyPort is 0,
	 * so readers should check mHasProxy first.
	 */
	public static String mProxyHost;
	public static int mProxyPort;
	public static boolean mHasProxy=false;
	
	/**
	 * Not final, so a runtime reassignment changes the prefix for every later reader; both start
	 * with the same value.
	 */
	public static String audioPreUrl="http://p1.mediacdn.example/";
	public static String picPreUrl="http://p1.mediacdn.example/";

	public static String imei="";
	
	
	public static String CHANNEL_ID="X124A_104_A_001";//渠道号
	public static String NAME="";
	public static String PID="124";
	public static String SID="";
	public static String WEIBOKEY="";
	public static String WEIBOCONSUMER="";
	public static String WEIBOURL="http://www.songapp.example";
	
	public static String WEIXINKEY="YOUR_WEIXIN_APP_ID";
	public static final int TYPE_WX=1;
	
	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";
	public static String FACEBOOK_APPID = "";

	/**
	 * Not final, unlike most keys here, so a runtime reassignment changes the name that later
	 * readers get.
	 */
	public static String PREFERENCE_NAME = "twitter_oauth";

	public static String BASE_PICTURE_URL = "http://p1.mediacdn.example/c/";
	/**
	 * http://p1.mediacdn.example/c/MId_W_H_Type_Qua.Suffix
	 */
	public static String getPictureUrl(long mid, int width, int height,
			int type, int quality, String suffix) {
		// Builds base + mid_width_height_type_quality.suffix with no validation or encoding. For
		// example, mid 42, 200x300, type 1, quality 80 and suffix jpg append 42_200_300_1_80.jpg
		// to BASE_PICTURE_URL. The base is read on each call, so reassigning it takes effect at
		// once.
		StringBuilder sb = new StringBuilder(BASE_PICTURE_URL);
		sb.append(mid).append("_").append(width).append("_").append(height)
				.append("_").append(type).append("_").append(quality)
				.append(".").append(suffix);
		String url = sb.toString();
		dLog.d("picture_url", "picture_url:" + url);
		return url;
	}

	/**
	 * Appends client=Android and the URL-encoded parameters to site.
	 */
	public static String buildURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		// paras must not be null. With an empty map only client=Android is added, with
		// no trailing '&'.
		if (paras.isEmpty()) {
			return sb.append(site.indexOf("?") > 0 ? "&client=Android" : "?client=Android").toString();
		}
		// Any '?' after the first character counts as an existing query, so the marker is joined
		// with '&'. For example, site a/b?x=1 with {k: v} gives a/b?x=1&client=Android&k=v, and
		// site a/b gives a/b?client=Android&k=v.
		if (site.indexOf("?") > 0) {
			sb.append("&client=Android&");
		} else {
			sb.append("?client=Android&");
		}
		// HashMap iteration order is unspecified, so the order of parameters in the URL can vary;
		// keys are appended raw and only values are encoded.
		Iterator<Map.Entry<String, String>> iter = paras.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> para = iter.next();
			sb.append(para.getKey());
			sb.append("=");
			try {
				// Form encoding turns a space into '+' and '&' into %26. A null value makes encode
				// throw, and the catch then appends the text "null".
				sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			// A separator goes only between pairs, so the result never ends in '&'.
			if (iter.hasNext()) {
				sb.append("&");
			}
		}
		return sb.toString();
	}

	public static final String ISHEPICDOMAIN = "http://p.picshare.example/";
	public static final String ISHEVIDEODOMAIN = "http://v.picshare.example/";

	public static final String MUSIC_DB = "http://download.mediacdn.example/xingjidownload/db";
	/**
	 * The endpoints below are built from BASE_URL, but MUSIC_DB, CREATEIMSI and SETMYINFO are full
	 * literals and do not change with it.
	 */
	public static final String BASE_URL = "http://apiv5.songapp.example/";
		public static final String NOTE_GETS = BASE_URL + "ixingji/ipletter/gets.json";
		public static final String GETRECENTS = BASE_URL
				+ "ixingji/ipletter/getrecents.json";
		public static final String SEND = BASE_URL + "ixingji/ipletter/send.json";
		public static final String UPDATELOCATION = BASE_URL
				+ "ixingji/itracks/signin.json";
		public static final String CREATEIMSI="http://apiv3.songapp.example/ixingji/imsi-init.json";
		public static final String  SETMYINFO="http://apiv5.songapp.example//ixingji/ising/setmyinfo.json";//修改信息接口
		// 新私信接口
		public static final String URL_NEWPRIVATELETTERS = BASE_URL
				+ "ixingji/ipletter/getv2news.json";// 新接口 获取好友最新私信
		public static final String URL_PRIVATELETTERS = BASE_URL
				+ "/ixingji/ipletter/getv2news.json";// 获取历史私信数据信息
		public static final String URL_ALL_GAME=BASE_URL+"ixingji/contest/all.json";

		public static final String PICLIKE = BASE_URL + "ixingji/star/likeact.json";
		public static final String GETVITASES = BASE_URL + "ixingji/istarline/getvitases.json";
		
		
		public static final String KTV_PUBLISH=BASE_URL+"ixingji/ising/publish.json";
		public static final String DELPIC=BASE_URL+"ixingji/ising/delalbum.json";
		public static final String ADDTOALBUM=BASE_URL+"ixingji/ising/addalbum.json";

		public static final String URL_SINGDETAIL = BASE_URL + "ixingji/sing/get.json";

		public static final String SETHEAD=BASE_URL+"ixingji/ising/sethead.json";
		public static final String INNERSHARE = BASE_URL + "ixingji/ising/innershare.json";
		public static final String ADDXJSHARE = BASE_URL + "ixingji/addxjshare.json";
		public static final String RECOMMEND = BASE_URL + "ixingji/ising/recommend.json";
		public static final String GETFORWARDS = BASE_URL + "ixingji/sing/getshare.json";
		public static final String FAVERITE = BASE_URL + "ixingji/ising/favorite.json";
		public static final String UN_FAVERTE = BASE_URL + "ixingji/ising/unfavorite.json";
		public static final String FLOWER = BASE_URL + "ixingji/ising/flower.json";
		public static final String URL_ADDCOMMENT = BASE_URL+"ixingji/ising/comment.json";
		public static final String NIGHTMSG = BASE_URL+"ixingji/ising/push.json";

		public static final String UPDATEINFO=BASE_URL+"packagemanager/versionupdateinfo.json";
		public static final String UPDATEDT=BASE_URL+"info/updateuserdevice.json";
		public static final String GETNEWS_LETTER=BASE_URL+"ixingji/ipletter/getnews.json";
		public static final String DELALL=BASE_URL+"ixingji/ipletter/delall.json";
		public static final String DELS=BASE_URL+"ixingji/ipletter/dels.json";
		
		public static final String URL_MYINFO=BASE_URL+"ixingji/ising/myinfo.json";
		public static final String URL_MESSAGE=BASE_URL+"ixingji/ising/newmessages.json";
		/**
		 * URL_GETALBUMS and GETALBUM resolve to the same address, yet each is its own constant.
		 */
		public static final String URL_GETALBUMS=BASE_URL+"ixingji/sing/getalbum.json";
		public static final String GETALBUM=BASE_URL+"ixingji/sing/getalbum.json";
		public static final String URL_MYSINGS=BASE_URL+"ixingji/ising/mysings.json";
		public static final String URL_OTHERSINGS=BASE_URL+"ixingji/sing/othersings.json";
		public static final String GET_RECOMMEND_SINGS=BASE_URL+"ixingji/sing/dulcetsings.json";
		
		public static final String URL_DYNAMIC_FANS = BASE_URL +"ixingji/ising/followstorylist.json";//拉取动态
		public static final String URL_TOP_FRIENDS_DYNAMIC = BASE_URL +"ixingji/ising/topstory.json";//置顶朋友动态
		public static final String URL_UNTOP_FRIENDS_DYNAMIC = BASE_URL +"ixingji/ising/untopstory.json";//取消置顶动态
		public static final String URL_DYNAMIC_FANS_DETAIL_ = BASE_URL +"ixingji/ising/getstory.json";//动态详情 
		
		
		public static final String URL_OTHERINFO=BASE_URL+"ixingji/sing/otherinfo.json";
		
		//爱歌比赛列表
		public static final String URL_CONTEST_LIST = BASE_URL + "ixingji/contest/allbp.json";
		public static final String URL_GETGAMELIST = BASE_URL + "ixingji/contest/gets.json";
		public static final String URL_GAME_SINGERRANK= BASE_URL + "ixingji/contest/monthrank.json";
		public static final String URL_GAME_SONGSRANK = BASE_URL + "ixingji/contest/weekrank.json";
		public static final String URL_GETGAMENEWSINGS = BASE_URL + "ixingji/contest/newsings.json";
		
		public static final String URL_GAME_DETAIL = BASE_URL + "ixingji/contest/detail.json";
		public static final String URL_GETGAMEFOLLOWNEWSINGS= BASE_URL + "ixingji/icontest/fnewsings.json";
		public static final String URL_FOLLOW_GAME = BASE_URL + "ixingji/icontest/follow.json";
		public static final String URL_UNFOLLOW_GAME = BASE_URL + "ixingji/icontest/unfollow.json";
		public static final String GETDEFAULTGAME = BASE_URL + "ixingji/icontest/getdefault.json";
		public static final String GETOPTIONGAMES = BASE_URL + "ixingji/contest/options.json";
		
		//    篇详情里提问
		public static final String  URL_ASK = BASE_URL + "ixingji/isquestion/save.json";
		//    篇详情里推荐
		public static final String URL_RECOMMENDSONGS = BASE_URL + "/ixingji/sing/recommendsongs.json";
		//    篇头部提问
		public static final String URL_QUESTION_UP = BASE_URL + "ixingji/isquestion/up.json";
		//    获取歌曲详情中的热点问题
		public static final String URL_QUESTION_GET = BASE_URL + "ixingji/squestion/get.json";
		//    他人已答疑问
		public static final String URL_RECOMMEND_LEARN = BASE_URL + "ixingji/squestion/dones.json";
		//    未解决疑问
		public static final String URL_UNRESOLVED_QUESTION = BASE_URL + "ixingji/squestion/doings.json";
		//    提问里的所有问题
		public static final String URL_SING_TOPIC_LIST = BASE_URL + "ixingji/squestion/topics.json";
		//    提问中的更多问题
		public static final String URL_SING_TOPIC_DETAIL = BASE_URL + "ixingji/squestion/topicdetail.json";
		//相似问题列表
		public static final String URL_SAME_ASK=BASE_URL + "ixingji/isquestion/same.json";
		
		public static final String URL_THANKS_REC=BASE_URL + "/ixingji/ising/thanks.json";

		
		public static final String GETFOLLOW=BASE_URL+"ixingji/ifollow/getfolloweds.json";
		public static final String GETCONTRIBUTOR=BASE_URL+"ixingji/sing/contributors.json";
		public static final String FOLLOW=BASE_URL+"ixingji/ifollow/save.json";
		public static final String CANCLE_FOLLOW=BASE_URL+"ixingji/ifollow/remove.json";
		public static final String PLAYADDITION=BASE_URL+"ixingji/sing/playaddition.json";

		public static final String URL_COMMENT_LIST = BASE_URL + "ixingji/sing/commentlist.json";

		/**
		 * These two paths sit outside the ixingji prefix that most other endpoints use.
		 */
		public static final String URL_DELCOMMENT = BASE_URL + "icomment/delcomment.json";
		public static final String URL_UPCOMMENT = BASE_URL + "icomment/up.json";

		public static final String URL_SEARCH_FRIENDS=BASE_URL+"ixingji/sing/searchuser.json";

		/* emoji */
		public static final String GETEMOJIPCK=BASE_URL+"ixingji/iaimoji/gets.json";
		public static final String GETEMOJIPCKDETAIL=BASE_URL+"ixingji/iaimoji/getlist.json";

		/* ksing */
		public static final String URL_HOTSINGER_RANK=BASE_URL+"ixingji/sing/hotsingers.json";
		public static final String URL_HOTSONGS_RANK=BASE_URL+"ixingji/sing/hots.json";
		public static final String URL_NEWSINGER_RANK=BASE_URL+"ixingji/sing/newsingers.json";

		public static final String URL_CREATE_GAME_APPLY=BASE_URL+"ixingji/contest/advice.json";

		/* delete song */
		public static final String URL_DELETE_SONG=BASE_URL+"ixingji/ising/delsing.json";

		public static final String GETFAVORITES=BASE_URL+"ixingji/sing/favoritesings.json";
		public static final String GETFOLLOWING=BASE_URL+"ixingji/ifollow/getfollowings.json";
		public static final String REPORT=BASE_URL+"ixingji/ireport/report.json";

		/**
		 * Plain int codes with gaps between them (11, 30, 58, 149), so a new type must take an
		 * unused value.
		 */
		public static final int CTYPE_TIMELINE=58;
		public static final int CTYPE_COMMENT=11;
		public static final int CTYPE_PHOTO_BIG=30;
		public static final int CTYPE_MUSIC=149;
}
