/*
 * Lets a signed-in user share a sing question to third-party social channels, choosing which ones
 * first. onCreate reads the "snsid" extra and per-user bind flags, preselects that channel in
 * threeSnsIds, and wires each channel icon either to a login flow (when not linked) or to a toggle
 * of its entry in threeSnsIds. The share button joins the selected keys into a comma list and
 * sends a tagged Volley GET; on a 200 status it broadcasts the channel count and finishes.
 * loginOk, called back by the base class, stores the new account, selects that channel and rewires
 * the icons.
 */
package com.solralix.snake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.entity.SingAnswer;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnSingShareActivity extends LoginableActivity {
	ImageView back;
	ImageView singFrontCover;
	ImageView zone;
	ImageView tengxun;
	ImageView renren;
	ImageView sina;
	/**
	 * Channel id from the "snsid" extra, -1 when absent; 999 is skipped by setType and
	 * getShareTypes.
	 */
	private int shareType;
	private EditText content;
	private View share;
	/**
	 * Tag on every request sent here, so onDestroy can cancel them all and Volley will not deliver
	 * responses to a destroyed activity.
	 */
	private Object mRequestGroup = new Object();
	private SingQuestion question;
	Dialog progressDlg;
	/**
	 * Channel id to selected flag, keyed as the click handlers use it: 1 sina, 2 renren, 3 zone, 4
	 * tengxun. Deselected channels stay in the map with false.
	 */
	private Map<Integer,Boolean> threeSnsIds=new HashMap<Integer, Boolean>();
	boolean bindQQ;
	boolean bindSina;
	boolean bindRenren;
	/**
	 * Number of selected channels, recounted by getShareTypes before each request and reported in
	 * the broadcast and success toast.
	 */
	int shareChannels=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.share);
		shareType=getIntent().getIntExtra("snsid", -1);
		// Marks shareType selected for any id except 999; checkSNS then does the same only for ids
		// 1 to 4.
		setType();
		// Preferences file is named by the user id, so SolraLixSnakeApp.user must already be set
		// when this screen opens.
		SharedPreferences sp=SolraLixSnakeApp.app.getSharedPreferences(SolraLixSnakeApp.user.getId(), Context.MODE_PRIVATE);
		bindQQ=sp.getBoolean("qq_bind", false);
		bindSina=sp.getBoolean("sina_bind", false);
		bindRenren=sp.getBoolean("renren_bind", false);
		// The extra must be present: the default text below and the share click both dereference
		// question.
		question=(SingQuestion) getIntent().getSerializableExtra("sing");
		singFrontCover=(ImageView) findViewById(R.id.user_image);
		tengxun=(ImageView) findViewById(R.id.tenxun);
		sina=(ImageView) findViewById(R.id.sina);
		renren=(ImageView) findViewById(R.id.renren);
		zone=(ImageView) findViewById(R.id.zone);
		content=(EditText)findViewById(R.id.content);
		content.setText("我发现了一个很棒的视频《"+question.getContent()+"》");
		share=(TextView)findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(question.getId());
			}
		});
		SingAnswer sa = question.getAnswer();
		// Cover image is loaded only when the answer has a "300-200" media entry; otherwise the
		// layout's image stays.
		if (sa != null && sa.getMediaDetail() != null
				&& sa.getMediaDetail().getMediaInfoHashMap() != null
				&& sa.getMediaDetail()
						.getMediaInfoHashMap().get("300-200") != null) {
			String url=sa.getMediaDetail().getMediaInfoHashMap().get("300-200").getUrl();
			Picasso.with(SolraLixSnakeApp.app).load(url).placeholder(R.drawable.loadingimage).into(singFrontCover);
		}
		// Order matters: select the channel, paint its icon if linked, start a login if not
		// linked, then attach listeners.
		checkSNS(shareType);
		setupButton(shareType);
		initLogin(shareType);
		initButtonClick();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
		if(progressDlg!=null&&progressDlg.isShowing()){
			progressDlg.dismiss();
		}
		super.onDestroy();
	}
	private void setType(){
		if(shareType!=999){
			threeSnsIds.put(shareType, true);
		}
	}
	@SuppressWarnings("static-access")
	private void initButtonClick(){
		tengxun=(ImageView) findViewById(R.id.tenxun);
		if(!SolraLixSnakeApp.user.isHasQQ()&&!bindQQ){
			tengxun.setOnClickListener(qqLogin(false));
		}else {
			tengxun.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(threeSnsIds.containsKey(4)&&threeSnsIds.get(4)){
						tengxun.setBackgroundResource(R.drawable.share_tenxun_close);
						threeSnsIds.put(4, false);
					}else {
						tengxun.setBackgroundResource(R.drawable.share_qq);
						threeSnsIds.put(4, true);
					}
				}
			});
		}
		sina=(ImageView) findViewById(R.id.sina);
		if(!SolraLixSnakeApp.user.isHasSina()&&!bindSina){
			sina.setOnClickListener(sinaLogin(false));
		}else {
			sina.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(threeSnsIds.containsKey(1)&&threeSnsIds.get(1)){
						sina.setBackgroundResource(R.drawable.share_sina_close);
						threeSnsIds.put(1, false);
					}else {
						sina.setBackgroundResource(R.drawable.share_sina);
						threeSnsIds.put(1, true);
					}
				}
			});
		}
		renren=(ImageView) findViewById(R.id.renren);
		if(!SolraLixSnakeApp.user.isHasRenren()&&!bindRenren){
			renren.setOnClickListener(renrenLogin(false));
		}else {
			renren.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(threeSnsIds.containsKey(2)&&threeSnsIds.get(2)){
						renren.setBackgroundResource(R.drawable.share_renren_close);
						threeSnsIds.put(2, false);
					}else {
						renren.setBackgroundResource(R.drawable.share_renren);
						threeSnsIds.put(2, true);
					}
				}
			});
		}
		zone=(ImageView) findViewById(R.id.zone);
		if(!bindQQ&&!SolraLixSnakeApp.user.isHasQQ()){
			zone.setOnClickListener(qqLogin(false));
		}else {
			zone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(threeSnsIds.containsKey(3)&&threeSnsIds.get(3)){
						zone.setBackgroundResource(R.drawable.share_zone_close);
						threeSnsIds.put(3, false);
					}else {
						zone.setBackgroundResource(R.drawable.share_zone);
						threeSnsIds.put(3, true);
					}
				}
			});
		}
	}
	@Override
	protected void loginOk(int snsid, AdminInfo adminInfo) {
		SolraLixSnakeApp.user=adminInfo;
		SolraLixSnakeApp.saveAccount(SolraLixSnakeApp.accountsp, SolraLixSnakeApp.user);
		threeSnsIds.put(snsid, true);
		setupButton(snsid);
		initButtonClick();
	}
	private void share( final long singid){
		String sns=getShareTypes();
		// With no channel selected, only a toast is shown and no request is sent.
		if(sns==null||sns.trim().length()==0){
			Toast.makeText(SolraLixSnakeApp.app, "未选中任何第三方分享", Toast.LENGTH_SHORT).show();
			return;
		}
		// The waiting dialog is built once and reused on later attempts.
		if(progressDlg==null){
			progressDlg = DialogMag.buildWaitingDialog(LearnSingShareActivity.this,
					"提示", "请稍候!");
		}
		if(!progressDlg.isShowing()){
			progressDlg.show();
		}
		HashMap<String,String> paras=new HashMap<String, String>();
		String url="http://api.service.example/app/addxjshare.json";
		paras.put("spid", String.valueOf(singid));
		paras.put("pid", "124");
		paras.put("content", content.getText().toString());
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("types", sns);
		paras.put("ctype", "195");
		url=ServerStub.buildURL(paras, url);
		dLog.d("url_get",url );
		StringRequest myReq = new StringRequest(Request.Method.GET,url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				progressDlg.dismiss();
				dLog.i("share", response);
				if(response!=null&&!response.equals("")){
					JSONObject result;
					try {
						result = new JSONObject(response);
						int status=result.optInt("status");
						result=result.optJSONObject("attachment");
						// Status 200 with an attachment broadcasts shareChannels and shows the
						// reward toast; without one, a plain success toast. Both reset the count
						// and finish. Other statuses keep the screen open so the user can retry,
						// while a parse failure or empty body finishes it.
						if(status==200){
							if(result!=null){
								Intent intent=new Intent("com.solralix.snake.share.action");
								intent.putExtra("rest", shareChannels);
								LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
								Toast.makeText(SolraLixSnakeApp.app, "分享成功，您获得了"+shareChannels+"朵米花!", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(SolraLixSnakeApp.app, "分享成功", Toast.LENGTH_SHORT).show();
							}
							shareChannels=0;
							finish();
						}else {
							Toast.makeText(SolraLixSnakeApp.app, "分享失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SolraLixSnakeApp.app, "分享失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				}else {
					finish();
				}
			}},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDlg.dismiss();
					Toast.makeText(SolraLixSnakeApp.app, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue
						.add(myReq);
	}
	/**
	 * Builds the "types" value from selected keys in HashMap order, leaving a trailing comma.
	 * Example: {1:true, 3:false, 4:true} gives "1,4," and shareChannels 2.
	 */
	private String getShareTypes(){
		StringBuffer sb=new StringBuffer();
		shareChannels=0;
		Set<Integer> keys=threeSnsIds.keySet();
		Iterator<Integer> it=keys.iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			if(threeSnsIds.get(key)&&key.intValue()!=999){
				sb=sb.append(key).append(",");
				shareChannels++;
			}
		}
		return sb.toString();
	}
	/**
	 * Paints the selected icon for a channel only when the user record says it is linked; stored
	 * bind flags are not checked here.
	 */
	private void setupButton(int snsid){
		switch (snsid) {
		case 1:
			if(SolraLixSnakeApp.user!=null&&SolraLixSnakeApp.user.isHasSina()){
				sina.setBackgroundResource(R.drawable.share_sina);
			}
			break;
		case 2:
			if(SolraLixSnakeApp.user!=null&&SolraLixSnakeApp.user.isHasRenren()){
				renren.setBackgroundResource(R.drawable.share_renren);
			}
			
			break;
		case 3:
			if(SolraLixSnakeApp.user!=null&&SolraLixSnakeApp.user.isHasQQ()){
				zone.setBackgroundResource(R.drawable.share_zone);
			}
			break;
		case 4:
			if(SolraLixSnakeApp.user!=null&&SolraLixSnakeApp.user.isHasQQ()){
				tengxun.setBackgroundResource(R.drawable.share_qq);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * For an unlinked channel, calls the login listener directly with a null view so login starts
	 * as soon as the screen opens; ids 3 and 4 both use QQ.
	 */
	private void initLogin(int snsid){
		switch (snsid) {
		case 1:
			if(SolraLixSnakeApp.user!=null&&!SolraLixSnakeApp.user.isHasSina()){
				sinaLogin(false).onClick(null);
			}
			break;
		case 2:
			if(SolraLixSnakeApp.user!=null&&!SolraLixSnakeApp.user.isHasRenren()){
				renrenLogin(false).onClick(null);
			}
			break;
		case 3:
			if(SolraLixSnakeApp.user!=null&&!SolraLixSnakeApp.user.isHasQQ()){
				qqLogin(false).onClick(null);
			}
			break;
		case 4:
			if(SolraLixSnakeApp.user!=null&&!SolraLixSnakeApp.user.isHasQQ()){
				qqLogin(false).onClick(null);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Selects only ids 1 to 4; any other id leaves the map unchanged.
	 */
	private void checkSNS(int snsid){
		switch (snsid) {
		case 1:
			threeSnsIds.put(1, true);
			break;
		case 2:
			threeSnsIds.put(2, true);
			break;
		case 3:
			threeSnsIds.put(3, true);
			break;
		case 4:
			threeSnsIds.put(4, true);
			break;
		default:
			break;
		}
	}
}
