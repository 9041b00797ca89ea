/*
 * Lets the user publish a recorded song under a chosen game, with an optional cover photo and a
 * text, and then share it to bound social accounts. onCreate reads the song and recording from the
 * launching intent, loads per-user bind flags and registers a local receiver; onPostCreate wires
 * the views, picks a game and sets up the share toggles. Tapping upload runs publish() on a worker
 * thread, which reports progress through progressListener, while the final outcome arrives as a
 * PUBLISH_ACTION broadcast, after which share() may send the enabled channel ids to the server.
 * threeSnsIds is the shared record of which channels are on, and every Volley request carries
 * mRequestGroup so onDestroy can cancel them.
 */
package com.solralix.snake;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.entity.net.XFile;
import com.solralix.snake.fragments.ChooseGameListFragment;
import com.solralix.snake.fragments.PhotolistFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.NetUtil;
import com.solralix.snake.utils.PublishKtvCallable;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.UploadFileThread;
import com.solralix.snake.utils.dLog;
import com.solralix.snake.widget.ProgressWheel;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends LoginableActivity {
    public static final String TAG = "PublishActivity";
    /**
     * Request codes for onActivityResult: CHOOSEGAME for the game picker, CHOOSE_FONTCOVER for the
     * cover photo picker.
     */
    public static final int CHOOSEGAME = 333;
    public static final int CHOOSE_FONTCOVER = 555;
    /**
     * Local broadcast action handled by receiver; the intent carries a status extra, where 1 means
     * success, and the new singId.
     */
    public static final String PUBLISH_ACTION="com.ishe.snake.publish.action";
    View back,ok;
    ImageView zone,renren,sina,tengxun;
    private Song song;
    private XFile recordFile;
    /**
     * Tag placed on every Volley request this screen issues, so onDestroy can cancel them
     * together.
     */
    Object mRequestGroup = new Object();
    ImageView frontcovertImage;
    /**
     * Bind flags read from the user's SharedPreferences in onCreate; together with the user's own
     * isHas checks they decide whether a share button toggles its channel or starts a login.
     */
    boolean bindQQ,bindSina,bindRenren;
    Dialog progressDlg;
    /**
     * Receives the publish outcome after doPublish has shown the progress layout and the upload
     * button was disabled; both branches hide the progress views again.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(PUBLISH_ACTION)){
                int sindId=intent.getIntExtra("singId", 0);
                if(intent.getIntExtra("status", 0)==1){
                    // No share channel is enabled, so publishing ends here: listening screens get
                    // the publish-complete broadcast and the activity finishes. Otherwise share()
                    // takes over and finishes the activity itself.
                    if(getShareTypes().trim().length()==0){
                        Intent i=new Intent("com.solralix.intent.ktv.publish");
                        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(i);
                        Toast.makeText(SolraLixSnakeApp.app, "发布成功!", Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        share(String.valueOf(sindId));
                    }
                }else{
                    Toast.makeText(SolraLixSnakeApp.app, "发布失败!", Toast.LENGTH_SHORT).show();
                    // Re-enables the upload button disabled before doPublish, so the user can
                    // retry.
                    ok.setClickable(true);
                }
                findViewById(R.id.progress_layout).setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);

            }
        }
    };
    /**
     * Maps a share channel id to whether it is switched on; ids absent from the map count as off.
     * getShareTypes turns the true entries into the server's types parameter.
     */
    private Map<Integer, Boolean> threeSnsIds = new HashMap<Integer, Boolean>();
    /**
     * Photo id of the chosen cover; -1 means none was chosen, and publish() then uses the
     * constructor without a cover.
     */
    private long frontCovertHmid = -1;
    /**
     * Game the recording is published under; upload is refused while it is null. Set from the
     * app-wide current game, the default-game request or the picker result.
     */
    private GameModel game = null;
    private ProgressWheel progressWheel;
    private TextView progressText;
    private TextView playGame;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ktvpublish);
        song = (Song) getIntent().getSerializableExtra("song");
        recordFile = (XFile) getIntent().getSerializableExtra("record");
        // The preferences file is named after the user id, so bind flags are kept per account.
        SharedPreferences sp=SolraLixSnakeApp.app.getSharedPreferences(SolraLixSnakeApp.user.getId(), Context.MODE_PRIVATE);
        bindQQ=sp.getBoolean("qq_bind", false);
        bindSina=sp.getBoolean("sina_bind", false);
        bindRenren=sp.getBoolean("renren_bind", false);
        // Registered here and unregistered in onDestroy; the receiver touches views that are
        // looked up in onPostCreate.
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(receiver, new IntentFilter(PUBLISH_ACTION));
    }
    private EditText content;
    private long chgToSid;
    /**
     * Runs after onCreate, so the layout set there is ready for findViewById.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        content = (EditText) findViewById(R.id.felling);

        ok = findViewById(R.id.upload);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // LoginHelper.login is handed the inner listener; the game and network checks
                // happen inside it.
                LoginHelper.login(PublishActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (game == null) {
                            Toast.makeText(SolraLixSnakeApp.app, "请选择游戏", Toast.LENGTH_SHORT).show();
                        } else if (NetUtil.getInstance(SolraLixSnakeApp.app).checkNetwork()) {
                            // Disabled before the upload starts so repeated taps cannot start a
                            // second publish; only a failed PUBLISH_ACTION re-enables it.
                            ok.setClickable(false);
                            doPublish();
                        } else {
                            Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        playGame = (TextView) findViewById(R.id.play_game);
        playGame.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the game list inside StubActivity; the chosen game comes back in
                        // onActivityResult under CHOOSEGAME.
                        Intent intent = new Intent(PublishActivity.this, StubActivity.class);
                        intent.putExtra("bundle", new Bundle());
                        intent.putExtra("fragmentclass", ChooseGameListFragment.class);
                        startActivityForResult(intent, CHOOSEGAME);
                    }
                }
        );

        progressWheel = (ProgressWheel) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.progress_text);
        setAlbums();
        // A game already chosen elsewhere in the app takes precedence; only when none exists is
        // the server asked for a default.
        if(SolraLixSnakeApp.currentGameInfo!=null){
            game = SolraLixSnakeApp.currentGameInfo;
            playGame.setText(game.getgName());
        }
        if(game==null)
            getDefaultGame();

        // Read once here and passed to every PublishKtvCallable this screen builds.
        chgToSid = SolraLixSnakeApp.currentChgToSid;
        // initButtonClick must run before setShareButtons, because setupButton uses the ImageView
        // fields that initButtonClick assigns.
        initButtonClick();
        setShareButtons();

    }
    // sns ids: 1 sina, 2 renren, 3 qq zone, 4 qq
    private void setShareButtons(){
        // A QQ binding turns on both the QQ and the QQ zone channels, so both start switched on.
        if(bindQQ || SolraLixSnakeApp.user.isHasQQ()){
            setupButton(3);
            setupButton(4);
            threeSnsIds.put(3, true);
            threeSnsIds.put(4, true);
        }

        if(bindSina || SolraLixSnakeApp.user.isHasSina()){
            setupButton(1);
            threeSnsIds.put(1, true);

        }

        if(bindRenren || SolraLixSnakeApp.user.isHasRenren()){
            setupButton(2);
            threeSnsIds.put(2, true);

        }
    }
    /**
     * Shows the "on" image for a channel; an unknown id changes nothing.
     */
    private void setupButton(int snsid) {
        switch (snsid) {
            case 4:
                tengxun.setBackgroundResource(R.drawable.share_qq);
                break;
            case 2:
                renren.setBackgroundResource(R.drawable.share_renren);
                break;
            case 3:
                zone.setBackgroundResource(R.drawable.share_zone);
                break;
            case 1:
                sina.setBackgroundResource(R.drawable.share_sina);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the four share ImageViews and gives each a click handler: an unbound channel opens
     * the matching login, while a bound one flips its entry in threeSnsIds and swaps between its
     * on and off images. A channel with no map entry counts as off, so its first tap turns it on.
     */
    private void initButtonClick() {
        tengxun = (ImageView) findViewById(R.id.tenxun);

        if (!SolraLixSnakeApp.user.isHasQQ() && !bindQQ) {
            tengxun.setOnClickListener(qqLogin(false));
        } else {
            tengxun.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (threeSnsIds.containsKey(4) && threeSnsIds.get(4)) {
                        tengxun.setBackgroundResource(R.drawable.share_tenxun_close);
                        threeSnsIds.put(4, false);
                    } else {
                        tengxun.setBackgroundResource(R.drawable.share_qq);
                        threeSnsIds.put(4, true);
                    }
                }
            });
        }

        sina = (ImageView) findViewById(R.id.sina);
        if (!SolraLixSnakeApp.user.isHasSina() && !bindSina) {
            sina.setOnClickListener(sinaLogin(false));
        } else {
            sina.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (threeSnsIds.containsKey(1) && threeSnsIds.get(1)) {
                        sina.setBackgroundResource(R.drawable.share_sina_close);
                        threeSnsIds.put(1, false);
                    } else {
                        sina.setBackgroundResource(R.drawable.share_sina);
                        threeSnsIds.put(1, true);
                    }
                }
            });
        }

        renren = (ImageView) findViewById(R.id.renren);
        if (!SolraLixSnakeApp.user.isHasRenren() && !bindRenren) {
            renren.setOnClickListener(renrenLogin(false));
        } else {
            renren.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (threeSnsIds.containsKey(2) && threeSnsIds.get(2)) {
                        renren.setBackgroundResource(R.drawable.share_renren_close);
                        threeSnsIds.put(2, false);
                    } else {
                        renren.setBackgroundResource(R.drawable.share_renren);
                        threeSnsIds.put(2, true);
                    }
                }
            });
        }

        zone = (ImageView) findViewById(R.id.zone);
        if (bindQQ || SolraLixSnakeApp.user.isHasQQ()) {
            zone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (threeSnsIds.containsKey(3) && threeSnsIds.get(3)) {
                        zone.setBackgroundResource(R.drawable.share_zone_close);
                        threeSnsIds.put(3, false);
                    } else {
                        zone.setBackgroundResource(R.drawable.share_zone);
                        threeSnsIds.put(3, true);
                    }
                }
            });
        } else {
            // QQ zone has no login of its own; while QQ is unbound it opens the QQ login.
            zone.setOnClickListener(qqLogin(false));
        }
    }

    /**
     * The cover image opens the current user's photo list in selection mode; the picked photo id
     * returns under CHOOSE_FONTCOVER.
     */
    private void setAlbums() {
        frontcovertImage = (ImageView) findViewById(R.id.user_image);
        frontcovertImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PublishActivity.this, StubActivity.class);
                        intent.putExtra("fragmentclass", PhotolistFragment.class);
                        Bundle bundle = new Bundle();
                        UserModel user = new UserModel();
                        // The user id is parsed as a long, so a non-numeric id throws
                        // NumberFormatException here.
                        user.setUid(Long.parseLong(SolraLixSnakeApp.user.getId()));
                        user.setNick(SolraLixSnakeApp.user.getNickname());
                        bundle.putSerializable("touser", user);
                        bundle.putBoolean("select", true);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, CHOOSE_FONTCOVER);
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loginOk(int snsid, final AdminInfo adminInfo) {
        super.loginOk(snsid, adminInfo);
        initButtonClick();
        setupButton(snsid);
        threeSnsIds.put(snsid, true);
    }

    /**
     * Shows the progress layout, then uploads on a new thread because publish() blocks until the
     * upload ends. On success nothing happens here, since the PUBLISH_ACTION receiver ends the
     * flow; on failure an error is shown and the activity finishes.
     */
    private void doPublish() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (publish()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(SolraLixSnakeApp.app, "上传失败", Toast.LENGTH_LONG).show();

                            findViewById(R.id.progress_layout).setVisibility(View.GONE);

                            finish();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Count of channels from the last getShareTypes call; share() sends it with the share
     * broadcast and shows it in the success toast.
     */
    int shareChannel = 0;

    /**
     * Sends the enabled channel ids for the published song to the share endpoint, returning at
     * once when no channel is on. The dialog is dismissed on every reply, and every outcome except
     * a non-200 status also finishes the activity.
     */
    private void share(String singid) {

        String types = getShareTypes();
        if (types == null || types.trim().length() == 0) {
            return;
        }
        // The waiting dialog is built once and reused on later calls.
        if (progressDlg == null) {
            progressDlg = DialogMag.buildWaitingDialog(this,
                    "提示", "正在分享...");
        }
        progressDlg.show();
        HashMap<String, String> paras;
        String url;
        paras = new HashMap<String, String>();
        url = "http://apiv5.app.example/api/addshare.json";
        paras.put("spid", singid);
        paras.put("pid", Constants.PID);
        paras.put("content", content.getText().toString());
        paras.put("uid", SolraLixSnakeApp.user.getId());
        paras.put("token", SolraLixSnakeApp.user.getToke());
        paras.put("types", types);
        paras.put("ctype", "160");
        // ServerStub.buildURL builds the final GET URL from paras and the base url.
        url = ServerStub.buildURL(paras, url);
        dLog.d("url_get", url);
        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDlg.dismiss();
                        dLog.i("share", response);
                        if (response != null && !response.equals("")) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.optInt("status");
                                json =json.optJSONObject("attachment");
                                // Status 200 means success; whether an attachment object is
                                // present decides which success toast is shown.
                                if (status == 200) {
                                    if (json != null ) {
                                        int spikeNum =json.optInt("rest");
                                        Intent intent = new Intent("com.solralix.snake.share.action");
                                        intent.putExtra("rest",shareChannel);
                                        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
                                        Toast.makeText(SolraLixSnakeApp.app, "分享成功，您获得了" + shareChannel+ "朵米花!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SolraLixSnakeApp.app, "分享成功", Toast.LENGTH_SHORT).show();
                                    }
                                    // Sends the same publish-complete broadcast as the no-share
                                    // path in receiver before finishing.
                                    Intent i=new Intent("com.solralix.intent.ktv.publish");
                                    LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(i);
                                    finish();
                                } else {
                                    Toast.makeText(SolraLixSnakeApp.app, "分享失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDlg.dismiss();
                                Toast.makeText(SolraLixSnakeApp.app, "分享失败", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }else{
                            progressDlg.dismiss();
                            finish();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDlg.dismiss();
                Toast.makeText(SolraLixSnakeApp.app, "分享失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);

    }
    /**
     * Builds the upload task, with the cover id only when one was chosen, and runs it
     * synchronously on the calling thread. Any exception from call() is printed and reported as
     * false.
     */
    private boolean publish() {
        PublishKtvCallable one;
        if (frontCovertHmid != -1) {
            one = new PublishKtvCallable(song,
                    recordFile.getFullPath(), content.getText().toString(), frontCovertHmid, game.getGameId(), new WeakReference<UploadFileThread.UploadProgressListener>(progressListener), chgToSid);
        } else {
            one = new PublishKtvCallable(song,
                    recordFile.getFullPath(), content.getText().toString(), game.getGameId(), new WeakReference<UploadFileThread.UploadProgressListener>(progressListener), chgToSid);
        }

        boolean booleanValue = false;
        try {
            booleanValue = one.call();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return booleanValue;
    }

    /**
     * Receives upload progress as a percent on the upload thread and posts it to the UI thread.
     * The wheel takes degrees: 25% gives 25*360/100 = 90, and integer division rounds down, so 33%
     * gives 118.
     */
    private UploadFileThread.UploadProgressListener progressListener = new UploadFileThread.UploadProgressListener() {
        @Override
        public void onProgress(String file, final int progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressWheel.setProgress(progress * 360 / 100);
                    progressText.setText("正在上传\r\n" + progress + "%");
                }
            });
        }
    };

    /**
     * Asks the server for a default game when none is set. The reply's attachment object fills a
     * new GameModel whose name is then shown; a parse error clears game again, and an empty reply
     * leaves it unchanged.
     */
    private void getDefaultGame() {
        StringRequest myReq = new StringRequest(Request.Method.GET,

                "http://apiv5.app.example/api/icontest/getdefault.json"+"?uid="+SolraLixSnakeApp.user.getId()+"&token="+SolraLixSnakeApp.user.getToke(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.equals("")) {
                            try {

                                JSONObject json = new JSONObject(response).optJSONObject("attachment");
                                game = new GameModel();
                                game.fillThis(json);
                                playGame.setText(game.getgName());
                                playGame.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                game = null;
                                Toast.makeText(SolraLixSnakeApp.app, "获取默认游戏失败", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SolraLixSnakeApp.app, "获取默认游戏失败", Toast.LENGTH_SHORT).show();
            }
        });

        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);
    }
    /**
     * Builds the comma-separated list of enabled channel ids and counts them into shareChannel.
     * Every id is followed by a comma, so {1:true, 3:false, 4:true} gives "1,4," and shareChannel
     * 2, in HashMap iteration order. Id 999 is never included, and an empty map or all channels
     * off give an empty string.
     */
    private String getShareTypes() {
        shareChannel = 0;
        StringBuffer sb = new StringBuffer();
        Set<Integer> keys = threeSnsIds.keySet();
        Iterator<Integer> it = keys.iterator();
        Integer id;
        while (it.hasNext()) {
            id = it.next();
            if (threeSnsIds.get(id) && id.intValue() != 999) {
                sb = sb.append(id).append(",");
                shareChannel++;
            }
        }
        return sb.toString();
    }

    /**
     * Cancels pending Volley requests so their callbacks, which dismiss dialogs and finish the
     * activity, are not delivered after destruction, then unregisters the publish receiver.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestGroup != null) {
            SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
        }
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(receiver);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSEGAME){
            if(resultCode == RESULT_OK){
                game = (GameModel)data.getSerializableExtra("game");
                playGame.setText(game.getgName());
                playGame.setVisibility(View.VISIBLE);
            }
        }
        if (requestCode == CHOOSE_FONTCOVER){
            if(resultCode == RESULT_OK) {
                // A missing extra yields -1, which publish() treats as no cover.
                frontCovertHmid = data.getLongExtra("hmid", -1);
                // Loads a 150 by 150 preview of the picked photo, showing the default cover image
                // until it arrives.
                Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(frontCovertHmid, 150, 150, 2, 80, "jpg")).placeholder(R.drawable.set_frontcover).into(frontcovertImage);
            }
        }
    }


}
