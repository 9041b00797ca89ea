/*
 * Shows a user's profile page: a list header with two swipeable panels of profile data and menu
 * counts, above a pull-to-refresh list of that user's songs. The uid argument decides which
 * endpoints and controls are used; when it equals the signed-in account's id the page shows
 * settings, upload and face-edit controls, otherwise follow and private-letter controls. Volley
 * responses fill the user model and the items list, after which updateUserInfoView and the adapter
 * redraw. A picked image arrives as a local broadcast, and uploadImageId, set by whichever control
 * opened the picker, decides its follow-up request, while a login broadcast reloads both lists.
 */
package com.solralix.snake.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.HomeActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.UserUploadImageActivity;
import com.solralix.snake.adapter.HomepageHeaderAdapter;
import com.solralix.snake.adapter.MusicWallAdapter;
import com.solralix.snake.entity.LevelModel;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.entity.net.XFile;
import com.solralix.snake.oldmessage.ChatActivity;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.UploadFileThread;
import com.solralix.snake.utils.WidgetUtils;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 用户首页HEAD和tab头
 * <p/>
 */
public class HomepageFragment extends BaseFragment {

    /**
     * Action of the local broadcast that loginReceiver listens for; receiving it reloads the
     * profile and the first song page.
     */
    public static final String LOGIN_ACTION = "com.solralix.snake.loginaction";
    private XListView listView;
    /**
     * Replaced by a fresh instance on every successful profile response; the click listeners read
     * this field when tapped, not when created, so they always act on the latest profile.
     */
    private UserModel user = new UserModel();
    private TextView privateLetter;
    private TextView setting;
    /**
     * Set from each song-wall response as the server's total song count; compared with
     * items.size() to decide whether pull-to-load-more stays enabled.
     */
    private int count;
    private int totalViewCount;
    private TextView mWallHost;
    private MusicWallAdapter adapter;
    /**
     * Backing list shared with MusicWallAdapter; a refresh clears it and a load-more appends, so
     * its size doubles as the start offset of the next page.
     */
    private ArrayList<SingModel> items = new ArrayList<SingModel>();
    /**
     * Assigned only in updateUserInfoView, so until the first profile response arrives the
     * page-change listener returns early and leaves the indicator dots alone.
     */
    private ImageView headfaceBg;

    /**
     * Profile owner's id from the arguments; compared with the signed-in id for every ownership
     * check, and rewritten by loginReceiver when the host is HomeActivity.
     */
    private String uid;
    private TextView titleView;
    private ImageView uploadImage;
    private ImageView func;
    private View header;
    private View headview0;
    private View headview1;

    private TextView mMenuSelectSong;
    private TextView mMenuPhotos;
    private TextView mMenuGiftBox;
    private TextView mMenuFav;
    private TextView mMenuForword;
    private TextView mMenuFollow;
    private TextView mMenuFans;

    private TextView mSingCountView;

    private ImageView point1;
    private ImageView point2;
    private ViewPager viewPager;
    /**
     * Records which control opened UserUploadImageActivity, either R.id.upload_image or
     * R.id.user_image, so imageSelectedReceiver knows whether to add the picked image to the album
     * or set it as the head picture; it is 0 until either is tapped.
     */
    private int uploadImageId = 0;

    /**
     * Empty constructor that Android uses when it recreates the fragment, restoring the saved
     * arguments that onCreate reads.
     */
    public HomepageFragment() {
    }

    public HomepageFragment(Bundle b) {
        super();
        setArguments(b);
    }

    /**
     * Stores uid under the "uid" key that onCreate reads back, so this is the way to build a page
     * for a given user.
     */
    public static HomepageFragment newInstance(String uid) {
        Bundle b = new Bundle();
        b.putString("uid", uid);
        return new HomepageFragment(b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present with uid set; every URL builder and ownership check in this
        // class dereferences this value.
        uid = getArguments().getString("uid");

        // Registered here and removed only in onDestroy, so a picked image is still received while
        // the view is being recreated, as long as the fragment itself lives.
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(imageSelectedReceiver,
                new IntentFilter("com.solralix.snake.image.selected"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homepage_fragment, null);
        view.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);

        privateLetter = (TextView) view.findViewById(R.id.private_letter);
        privateLetter.setVisibility(View.GONE);
        setting = (TextView) view.findViewById(R.id.setting);
        titleView = (TextView) view.findViewById(R.id.title);
        listView = (XListView) view.findViewById(R.id.listview);
        // Load-more starts disabled and is turned on only once a song response shows fewer loaded
        // items than the server's total.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the profile and the songs from offset 0; the song response then
                // clears items before adding the new page.
                getUserDataByVolley(uid);
                getWallDataByVolley(uid, false, 0);
            }

            @Override
            public void onLoadMore() {
                // Passes the current item count as the start offset; for example, after a first
                // page of 21 songs the next request asks from 21.
                getWallDataByVolley(uid, true, items.size());

            }
        });

        // Added to the list as a header view, so it scrolls with the songs instead of staying
        // fixed above them.
        header = inflater.inflate(R.layout.homepage_header, null);
        point1 = (ImageView) header.findViewById(R.id.first);
        point2 = (ImageView) header.findViewById(R.id.second);

        mMenuSelectSong = (TextView) header.findViewById(R.id.go_select_songs);
        mMenuPhotos = (TextView) header.findViewById(R.id.go_pictrue);
        mMenuGiftBox = (TextView) header.findViewById(R.id.giftbox);

        mMenuFav = (TextView) header.findViewById(R.id.user_fav);
        mMenuForword = (TextView) header.findViewById(R.id.user_forward);
        mMenuFollow = (TextView) header.findViewById(R.id.user_follow);
        mMenuFans = (TextView) header.findViewById(R.id.user_fan);

        mSingCountView = (TextView) header.findViewById(R.id.songs_counts);
        mWallHost = (TextView) header.findViewById(R.id.songwall_host);


        viewPager = (ViewPager) header.findViewById(R.id.viewpager);
        ArrayList<View> views = new ArrayList<View>();

        headview0 = inflater.inflate(R.layout.header_back_0, null);
        headview1 = inflater.inflate(R.layout.header_back_1, null);
        views.add(headview0);
        views.add(headview1);
        // Two header panels: headview0 holds face, nick, level and the edit icon; headview1 holds
        // birthday, signature and location.
        HomepageHeaderAdapter homepageHeaderAdapter = new HomepageHeaderAdapter(views);
        viewPager.setAdapter(homepageHeaderAdapter);
        listView.addHeaderView(header);
        listView.setAdapter(adapter = new MusicWallAdapter(getActivity(), items));
        getUserDataByVolley(uid);
        getWallDataByVolley(uid, false, 0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // headfaceBg stays null until updateUserInfoView runs, so swiping before the
                // profile arrives changes neither the dots nor the background.
                if (point1 == null || point2 == null || headfaceBg == null) {
                    return;
                }
                if (i == 0) {
                    point1.setImageResource(R.drawable.select_page_icon);
                    point2.setImageResource(R.drawable.unselect_page_icon);
                    // Background at full opacity on the first panel and at 180 of 255 on the
                    // second.
                    headfaceBg.setAlpha(255);
                } else {
                    point1.setImageResource(R.drawable.unselect_page_icon);
                    point2.setImageResource(R.drawable.select_page_icon);
                    headfaceBg.setAlpha(180);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        uploadImage = (ImageView) header.findViewById(R.id.upload_image);
        func = (ImageView) header.findViewById(R.id.func);
        MusicDataBaseUtils.downloadMusicDB();

        // Registered per view and removed in onDestroyView, since its handler starts requests
        // whose responses update list and header views.
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(loginReceiver,
                new IntentFilter(LOGIN_ACTION));

        setShowIcons();
        return view;
    }

    /**
     * Configures the controls that depend only on whether uid is the signed-in account, then
     * requests the profile and the first song page.
     */
    private void setShowIcons() {
        if (this.uid.equals(SolraLixSnakeApp.user.getId())) {
            mWallHost.setText("我的歌曲墙");
        } else {
            mWallHost.setText("Ta的歌曲墙");
        }

        if (!this.uid.equalsIgnoreCase(SolraLixSnakeApp.user.getId())) {
            headview0.findViewById(R.id.modify_image_icon).setVisibility(View.GONE);
        } else {
            headview0.findViewById(R.id.modify_image_icon).setVisibility(View.VISIBLE);
        }

        if (this.uid.equalsIgnoreCase(SolraLixSnakeApp.user.getId())) {
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens SettingFragment inside StubActivity, which receives the fragment class
                    // and an empty bundle as intent extras.
                    Intent intent = new Intent(getActivity(), StubActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("fragmentclass", SettingFragment.class);
                    startActivity(intent);
                }
            });
        } else {
            setting.setVisibility(View.GONE);
        }
        getUserDataByVolley(this.uid);
        getWallDataByVolley(this.uid, false, 0);
    }

    /**
     * Redraws the whole header from the current user model after each profile response; every
     * listener is set again each time, and setOnClickListener replaces the previous one, so
     * repeated refreshes do not stack handlers.
     */
    private void updateUserInfoView() {
        if (!this.uid.equals(SolraLixSnakeApp.user.getId())) {
            // A visitor sees the private-letter button only when the profile reports a follow;
            // with getFollowed() of 0 it stays hidden until doFollow succeeds.
            if (user.getFollowed() != 0) {
                privateLetter.setVisibility(View.VISIBLE);
            }
            // Set whatever the state: a follow made here shows the button too (doFollow).
            privateLetter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    UserInfo userInfo = new UserInfo();
                    // The chat screen gets the profile's head picture id twice, as hmid and as its
                    // string form for headface.
                    userInfo.setHmid(user.getHeadface());
                    userInfo.setHeadface(String.valueOf(user.getHeadface()));
                    userInfo.setId(String.valueOf(user.getUid()));
                    userInfo.setNickname(user.getNick());
                    intent.putExtra("userinfo", userInfo);
                    startActivity(intent);
                }
            });
        }
        this.titleView.setText(user.getNick());
        ImageView headface = (ImageView) headview0.findViewById(R.id.user_image);
        Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(user.getHeadface(), 200, 200, 2, 80, "jpg"))
                .placeholder(R.drawable.default_vis).error(R.drawable.default_vis).into(headface);
        // Assigning the background here is what arms the page-change listener in onCreateView.
        headfaceBg = (ImageView) header.findViewById(R.id.user_image_bg);
        TextView nick = (TextView) headview0.findViewById(R.id.nick);
        nick.setText(user.getNick());
        WidgetUtils.setUserGenderIcon(nick, user.getGender());

        TextView userLevelDetail = (TextView) headview0.findViewById(R.id.user_title);
        // Looks up the display title by the user's level; a level missing from levelTitleMap falls
        // back to a fixed default title and also skips the level icon row further down.
        LevelModel lm = SolraLixSnakeApp.levelTitleMap.get(user.getLevel());
        if (lm != null) {
            userLevelDetail.setText(lm.getLevelDetail());
        } else {
            userLevelDetail.setText("无名小卒");
        }

        if (this.uid.equals(SolraLixSnakeApp.user.getId())) {
            // Only the owner can tap the face; the upload screen is opened through
            // LoginHelper.login with the action as callback, and uploadImageId is set first so the
            // later image broadcast is routed to the head-picture request.
            headface.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginHelper.login(getActivity(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadImageId = R.id.user_image;
                            Intent intent = new Intent(getActivity(), UserUploadImageActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            });
        }
        this.uploadImage = (ImageView) header.findViewById(R.id.upload_image);
        this.func = (ImageView) header.findViewById(R.id.func);
        // The owner gets the upload button and no follow button; a visitor gets the reverse.
        if (this.uid.equals(SolraLixSnakeApp.user.getId())) {
            this.uploadImage.setVisibility(View.VISIBLE);
            this.func.setVisibility(View.GONE);
            this.uploadImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadImageId = R.id.upload_image;
                    Intent intent = new Intent(getActivity(), UserUploadImageActivity.class);
                    startActivity(intent);
                }
            });

        } else {
            this.uploadImage.setVisibility(View.GONE);
            this.func.setVisibility(View.VISIBLE);
            // Icon mapping: followed 0 shows the follow icon, a mutual follow shows the mutual
            // icon, any other state shows the unfollow icon; doFollow applies the same mapping
            // after a change.
            if (user.getFollowed() == 0) {
                this.func.setImageResource(R.drawable.follow);
            } else if (user.getEachOther() == 1) {
                this.func.setImageResource(R.drawable.follow_eachother);
            } else {
                this.func.setImageResource(R.drawable.unfollow);
            }
            this.func.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginHelper.login(getActivity(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the state: an existing follow (1) sends a removal, any other
                            // value sends a follow, both passed through LoginHelper.login first.
                            if (1 == user.getFollowed()) {
                                doFollow(user, 0);
                            } else {
                                doFollow(user, 1);
                            }
                        }
                    });
                }
            });
        }

        // The level icon row is filled only when the level lookup above found an entry.
        if (lm != null)
            WidgetUtils.setUserLevelLayout((LinearLayout) headview0.findViewById(R.id.user_level_icon), lm.getLevel());
        // Each menu label gets its count in parentheses, for example the label followed by "(12)"
        // for 12 songs.
        mMenuSelectSong.setText(SolraLixSnakeApp.app.getResources().getString(R.string.select_song) + "("
                + user.getMySingCount() + ")");
        mMenuPhotos.setText(SolraLixSnakeApp.app.getResources().getString(R.string.picture) + "(" + user.getAlbumCount()
                + ")");
        mMenuGiftBox.setText(SolraLixSnakeApp.app.getResources().getString(R.string.giftbox) + "(" + user.getGiftCount()
                + ")");
        mMenuFav.setText(SolraLixSnakeApp.app.getResources().getString(R.string.fav) + "(" + user.getFavoriteCount()
                + ")");
        mMenuForword
                .setText(SolraLixSnakeApp.app.getResources().getString(R.string.forward) + "(" + user.getShareCount()
                        + ")");
        mMenuFollow.setText(SolraLixSnakeApp.app.getResources().getString(R.string.follow) + "("
                + user.getMyFollowCount() + ")");
        mMenuFans.setText(SolraLixSnakeApp.app.getResources().getString(R.string.fans) + "(" + user.getFollowMeCount()
                + ")");
        // Each menu opens its fragment inside StubActivity and passes the whole user model under
        // "touser"; the listener reads the field at tap time, so it passes whichever model is
        // current.
        mMenuForword.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StubActivity.class);
                intent.putExtra("fragmentclass", ForwardFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("touser", user);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        mMenuFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StubActivity.class);
                intent.putExtra("fragmentclass", FavsFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("touser", user);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        mMenuPhotos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StubActivity.class);
                intent.putExtra("fragmentclass", PhotolistFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("touser", user);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        mMenuFans.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StubActivity.class);
                intent.putExtra("fragmentclass", UserFansFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("touser", user);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        mMenuFollow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StubActivity.class);
                intent.putExtra("fragmentclass", UserFollowFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("touser", user);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        TextView brithday = (TextView) headview1.findViewById(R.id.brithday);
        // Decade label from the third digit of the birth year: "1995" gives "9" and so "90后"; a
        // year string that is not four characters long falls back to "10后".
        String year = TimeUtil.getYear(user.getBirthday());
        if (year.length() != 4) {
            year = "10后  ";
        } else {
            year = year.substring(2, 3) + "0后  ";
        }
        // Constellation name from the same birthday, with "座" appended after the decade label.
        String textStr = TimeUtil.getConstellation(user.getBirthday()) + "座";
        brithday.setText(year + textStr);

        TextView sign = (TextView) headview1.findViewById(R.id.sign);
        String signStr = user.getSign();
        // The signature is shown through the emoji-aware setter only when non-empty; otherwise its
        // row is removed from the layout.
        if (!TextUtils.isEmpty(signStr)) {
            sign.setVisibility(View.VISIBLE);
            WidgetUtils.setEmojiText(sign, signStr);
        } else {
            sign.setVisibility(View.GONE);
        }

        TextView userLocation = (TextView) headview1.findViewById(R.id.user_location);
        // School and address are joined with a single space before the emptiness check.
        String location = user.getSchool() + " " + user.getAddress();
        if (!TextUtils.isEmpty(location)) {
            userLocation.setVisibility(View.VISIBLE);
            userLocation.setText(location);
        } else {
            userLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter together with the view, and drops the login receiver because its
        // reloads touch views; imageSelectedReceiver stays registered until onDestroy.
        adapter.destoryAdapter();
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(loginReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(imageSelectedReceiver);
    }

    /**
     * Fetches the profile; a response without an "attachment" object leaves the current model and
     * views untouched, JSON errors are only printed, and network errors are ignored.
     */
    private void getUserDataByVolley(String uid) {
        StringRequest myReq = new StringRequest(Request.Method.GET, getUserInfoUrl(uid),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject = jsonObject.optJSONObject("attachment");
                            if (jsonObject != null) {
                                // A new model is built before filling so no field from the
                                // previous profile survives the refresh.
                                user = new UserModel();
                                user.fillThis(jsonObject);
                                updateUserInfoView();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley can cancel all requests sharing a tag; every request here uses the inherited
        // mRequestGroup tag.
        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);
    }

    /**
     * Header line reads, for count 21 and totalViewCount 300, "(共21首歌曲 300次收听)".
     */
    private void updateSongsCount(int count, int totalViewCount) {
        mSingCountView.setText("(共" + count + "首歌曲 " + totalViewCount + "次收听)");
    }

    /**
     * Fetches one page of songs from start; loadmore false replaces the list, true appends. The
     * spinners at both ends are stopped after a parsed response, a JSON error and a network error
     * alike.
     */
    private void getWallDataByVolley(String uid, final boolean loadmore, int start) {
        StringRequest myReq = new StringRequest(Request.Method.GET, getSingsUrl(uid, start),
                new Response.Listener<String>() {
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject = jsonObject.optJSONObject("attachment");
                            if (jsonObject != null) {
                                // optInt yields 0 for a missing key, so a response without these
                                // fields shows zero counts and disables load-more.
                                count = jsonObject.optInt("count");
                                totalViewCount = jsonObject.optInt("totalViewCount");
                                updateSongsCount(count, totalViewCount);
                                if (!loadmore) {
                                    // Clearing happens only after a valid attachment arrives, so a
                                    // failed refresh keeps the old songs on screen.
                                    items.clear();
                                }
                                JSONArray jsonArray = jsonObject.optJSONArray("sings");
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject oneObject = jsonArray.optJSONObject(i);
                                    SingModel one = new SingModel();
                                    one.fillThis(oneObject);
                                    items.add(one);
                                }
                                // Example: with count 50, pages of 21 songs give 21 then 42 items,
                                // both enabling load-more, and a last page of 8 reaches 50 and
                                // disables it.
                                if (items.size() < count) {
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        });
        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);
    }

    /**
     * Own profile uses the personal endpoint with the account's id; another user's uses the
     * other-info endpoint with touid plus the viewer's uid and token. Both ask for start 0 and
     * size 100.
     */
    private String getUserInfoUrl(String uid) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        if (uid.equals(SolraLixSnakeApp.user.getId())) {
            url = "http://apiv5.ixingji.com/ixingji/ising/myinfo.json";
            params.put("uid", SolraLixSnakeApp.user.getId());
            params.put("token", SolraLixSnakeApp.user.getToke());
            params.put("start", "0");
            params.put("size", "100");
            params.put("smtfs", "400-200,400-100");
        } else {
            url = "http://apiv5.ixingji.com/ixingji/sing/otherinfo.json";
            params.put("touid", uid);
            params.put("start", "0");
            params.put("size", "100");
            params.put("uid", SolraLixSnakeApp.user.getId());
            params.put("token", SolraLixSnakeApp.user.getToke());
            params.put("smtfs", "400-200,400-100");
        }
        // log only the endpoint, the full url carries the token
        String endpoint = url;
        url = Constants.buildURL(params, url);
        dLog.d("url_get", endpoint);
        return url;
    }

    /**
     * Builds the song-wall URL for pages of 21 songs from start; only the own-profile request
     * carries uid and token, while another user's wall is addressed by touid.
     */
    private String getSingsUrl(String uid, int start) {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        if (uid.equals(SolraLixSnakeApp.user.getId())) {
            url = "http://apiv5.ixingji.com/ixingji/ising/mysings.json";
            params.put("uid", SolraLixSnakeApp.user.getId());
            params.put("token", SolraLixSnakeApp.user.getToke());
            params.put("start", String.valueOf(start));
            params.put("size", "21");
            params.put("smtfs", "400-200,400-100");
        } else {
            url = "http://apiv5.ixingji.com/ixingji/sing/othersings.json";
            params.put("start", "0");
            params.put("start", String.valueOf(start));
            params.put("touid", uid);
            params.put("size", "21");
            params.put("smtfs", "400-200,400-100");
        }
        // log only the endpoint, the full url may carry the token
        String endpoint = url;
        url = Constants.buildURL(params, url);
        dLog.i("url_get", endpoint);
        return url;
    }

    /**
     * Handles an image picked in UserUploadImageActivity: shows a waiting dialog, uploads the file
     * off the main thread, then sends the album or head-picture request chosen by uploadImageId.
     */
    private BroadcastReceiver imageSelectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dLog.d("imagesel", "image selected");
            final XFile xFile = (XFile) intent.getSerializableExtra("file");
            Toast.makeText(SolraLixSnakeApp.app, "开始上传", Toast.LENGTH_LONG).show();
            final Dialog dialog = DialogMag.buildWaitingDialog(getActivity(), getString(R.string.prompt),
                    getString(R.string.waiting));
            dialog.show();
            // Shared failure path that shows a toast and closes the waiting dialog; the worker
            // thread posts it to the UI thread.
            final Runnable uploadFailed = new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(SolraLixSnakeApp.app, "上传失败", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            };
            // A separate thread is needed because future.get() blocks until the upload task on the
            // app's executor finishes.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Future<XFile> future = SolraLixSnakeApp.executorService.submit(new UploadFileThread(xFile, null));
                    try {
                        XFile f = future.get();
                        // An empty media id from the upload is treated as a failure and reported
                        // through uploadFailed.
                        if (!TextUtils.isEmpty(f.getMid())) {
                            if (HomepageFragment.this.uploadImageId == R.id.upload_image) {
                                // Adds the uploaded media id to the user's album; status 200 shows
                                // a success toast, and the dialog closes after any parsed response
                                // or network error.
                                StringRequest myReq = new StringRequest(
                                        Request.Method.GET,
                                        "http://apiv5.ixingji.com/ixingji/ising/addalbum.json?mids=" + f.getMid()
                                                + "&uid=" + SolraLixSnakeApp.user.getId() + "&token="
                                                + SolraLixSnakeApp.user.getToke(), new Response.Listener<String>() {
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.optInt("status") == 200) {
                                                getActivity().runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(SolraLixSnakeApp.app, "上传成功", Toast.LENGTH_LONG)
                                                                .show();
                                                    }
                                                });

                                            }
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    public void onErrorResponse(VolleyError error) {
                                        dialog.dismiss();
                                    }
                                });
                                myReq.setTag(mRequestGroup);
                                SolraLixSnakeApp.queue.add(myReq);
                            } else if (HomepageFragment.this.uploadImageId == R.id.user_image) {
                                // Sets the uploaded media id as the head picture; the id, uid and
                                // token are placed straight into the query string.
                                StringRequest myReq = new StringRequest(
                                        Request.Method.GET,
                                        "http://apiv5.ixingji.com/ixingji/ising/sethead.json?mid=" + f.getMid() + "&uid="
                                                + SolraLixSnakeApp.user.getId() + "&token="
                                                + SolraLixSnakeApp.user.getToke(), new Response.Listener<String>() {
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            if (jsonObject.optInt("status") == 200) {
                                                JSONArray midsArray = jsonObject.optJSONArray("attachment");
                                                // The new head id is the last element of the
                                                // attachment array; it updates this page's model and
                                                // the signed-in account, and the account is then
                                                // saved before the face image is reloaded.
                                                int mid = midsArray.optInt(midsArray.length() - 1);
                                                user.setHeadface(mid);
                                                SolraLixSnakeApp.user.setHmid(mid);
                                                SolraLixSnakeApp.saveAccount(SolraLixSnakeApp.accountsp,
                                                        SolraLixSnakeApp.user);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 更新用户信息
                                                        Picasso.with(SolraLixSnakeApp.app)
                                                                .load(Constants.getPictureUrl(user.getHeadface(), 150,
                                                                        150, 2, 70, "jpg"))
                                                                .placeholder(R.drawable.default_vis)
                                                                .error(R.drawable.default_vis)
                                                                .into((ImageView) headview0
                                                                        .findViewById(R.id.user_image));
                                                        Toast.makeText(SolraLixSnakeApp.app, "上传成功", Toast.LENGTH_LONG)
                                                                .show();
                                                    }
                                                });
                                            }
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    public void onErrorResponse(VolleyError error) {
                                        dialog.dismiss();
                                    }
                                });
                                myReq.setTag(mRequestGroup);
                                SolraLixSnakeApp.queue.add(myReq);
                            }
                        } else {
                            // Dialog and toast must be handled on the UI thread because this code
                            // runs on the worker thread.
                            getActivity().runOnUiThread(uploadFailed);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(uploadFailed);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(uploadFailed);
                    }
                }
            }).start();
        }
    };

    /**
     * Reacts to LOGIN_ACTION by reloading the profile and the first song page for the current uid.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Home's own tab follows the account; a profile opened for a user keeps that user.
            if (getActivity() instanceof HomeActivity) {
                uid = SolraLixSnakeApp.user.getId();
            }
            getUserDataByVolley(uid);
            getWallDataByVolley(uid, false, 0);
        }
    };

    /**
     * Sends a follow (1) or unfollow (0) for the given user and, on status 200, copies the
     * server's followed, eachOther and followedMe flags into this page's model before updating the
     * follow icon and private-letter button. Returns without a request when no account id is set.
     */
    private void doFollow(UserModel user, final int follow) {
        if (TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
            return;
        }
        String url;
        if (follow == 1) {
            url = "http://apiv5.ixingji.com/ixingji/ifollow/save.json";
        } else {
            url = "http://apiv5.ixingji.com/ixingji/ifollow/remove.json";
        }
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("uid", SolraLixSnakeApp.user.getId());
        paras.put("token", SolraLixSnakeApp.user.getToke());
        paras.put("fuid", String.valueOf(user.getUid()));
        // Built through ServerStub.buildURL, while the profile and song requests use
        // Constants.buildURL.
        url = ServerStub.buildURL(paras, url);
        StringRequest myReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                if (response == null || response.equals("")) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    if (jsonObject == null) {
                        return;
                    }
                    if (jsonObject.optInt("status") == 200) {
                        jsonObject = jsonObject.optJSONObject("attachment");
                        int eachother = jsonObject.optInt("eachOther");
                        int followed = jsonObject.optInt("followed");
                        int followme = jsonObject.optInt("followedMe");
                        // Writes into the page's own model rather than the parameter, so the next
                        // tap on the follow button reads the new state.
                        HomepageFragment.this.user.setFollowed(followed);
                        HomepageFragment.this.user.setEachOther(eachother);
                        HomepageFragment.this.user.setFollowedMe(followme);
                        if (follow == 1) {
                            if (eachother == 1) {
                                func.setImageResource(R.drawable.follow_eachother);
                            } else {
                                func.setImageResource(R.drawable.unfollow);
                            }
                            // After a follow the private-letter button appears; after an unfollow
                            // it becomes INVISIBLE, which keeps its space in the layout, unlike
                            // the initial GONE.
                            privateLetter.setVisibility(View.VISIBLE);
                        } else {
                            privateLetter.setVisibility(View.INVISIBLE);
                            func.setImageResource(R.drawable.follow);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        myReq.setTag(mRequestGroup);
        SolraLixSnakeApp.queue.add(myReq);
    }
}
