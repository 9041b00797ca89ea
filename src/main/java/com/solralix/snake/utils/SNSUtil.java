package com.solralix.snake.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.SingQuestion;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

/**
 * Sharing to WeChat (a chat when scene is 0, Moments when 1) and to QQ. Each shared item links to
 * its page on the web site, which carries the sharing user's id.
 */
public class SNSUtil {

	private static final String TAG = "sns";

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/** WeChat refuses a thumbnail larger than this. */
	private static final int MAX_THUMB_BYTES = 32 * 1024;
	private static final int THUMB_SIZE = 100;

	private static final String SITE = "http://www.singapp.example/";
	private static final String LEARN_SING_TITLE = "教你学唱歌";

	private static Tencent tencent;

	/**
	 * A WeChat API registered under the app's WeChat key.
	 */
	public static IWXAPI regToWx(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.WEIXINKEY, true);
		api.registerApp(Constants.WEIXINKEY);
		return api;
	}

	/**
	 * Shares a sing as music: its page, and its audio stream for WeChat's player.
	 */
	public static boolean sendMusicWeixinMsg(IWXAPI api, SingModel sing, byte[] thumb, int scene) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = singPageUrl(sing);
		music.musicDataUrl = sing.getMediaEntity().getMediaDetails().get(0).getMediaInfoHashMap()
				.get("400-100").getUrl();
		WXMediaMessage msg = new WXMediaMessage(music);
		msg.title = sing.getName();
		msg.description = sing.getSinger().getNick();
		return send(api, msg, thumb, scene, "music");
	}

	/**
	 * Shares a sing as its web page.
	 */
	public static boolean sendWebWeixinMsg(IWXAPI api, SingModel sing, byte[] thumb, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(singPageUrl(sing)));
		msg.title = sing.getName();
		msg.description = sing.getFeeling();
		return send(api, msg, thumb, scene, "webpage");
	}

	/**
	 * Shares a learn-to-sing question as its web page.
	 */
	public static boolean sendLearnSingWebWeixinMsg(IWXAPI api, SingQuestion question, byte[] thumb, int scene) {
		String url = SITE + "squestion/s/" + question.getId() + "/" + SolraLixSnakeApp.user.getId() + "/s.html";
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = LEARN_SING_TITLE;
		msg.description = question.getContent();
		return send(api, msg, thumb, scene, "webpage");
	}

	/**
	 * Shares to QQ the page that params describe ("title", "summary", "targetUrl", "imageUrl",
	 * "site"); listener hears QQ's answer.
	 */
	public static void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (tencent == null) {
			tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
		}
		tencent.shareToQQ(activity, params, listener);
	}

	private static String singPageUrl(SingModel sing) {
		return SITE + "sing/s/" + sing.getId() + "/" + SolraLixSnakeApp.user.getId() + "/s.html";
	}

	private static boolean send(IWXAPI api, WXMediaMessage msg, byte[] thumb, int scene, String type) {
		msg.thumbData = fitThumb(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		boolean sent = api.sendReq(req);
		dLog.d(TAG, "weixin " + type + " scene " + scene + " sent: " + sent);
		return sent;
	}

	/**
	 * thumb as it is when small enough, else scaled down to THUMB_SIZE square as JPEG; null stays
	 * null (the picture view had not been drawn).
	 */
	private static byte[] fitThumb(byte[] thumb) {
		if (thumb == null || thumb.length <= MAX_THUMB_BYTES) {
			return thumb;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		if (bmp == null) {
			return null;
		}
		Bitmap small = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		if (small != bmp) {
			bmp.recycle();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.compress(Bitmap.CompressFormat.JPEG, 85, out);
		small.recycle();
		return out.toByteArray();
	}
}
