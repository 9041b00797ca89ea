/*
 * Plays one sung recording from a list and shows its lyrics, album slideshow, singer profile,
 * counts, hot comments and contributor row. newInstance sets the current item and the list;
 * onCreateView calls initSing, which stops the shared StreamingMediaPlayer, starts it on the
 * item's "400-100" media URL, loads lyrics, and requests the play-addition data. The response to
 * that request fills playAddition and drives updateViews, updateCommentView and
 * updateChallengeView, so most controls read playAddition only after it arrives. A Handler polls
 * the player every 30 ms to move the seek bar, and local broadcasts drive auto-advance, comment
 * voice buttons and the remaining flower count. Follow, flower, favorite and recommend actions
 * each send a Volley GET tagged with mRequestGroup and change playAddition and the views only when
 * the reply has status 200.
 */
package com.solralix.snake.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.CommentActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.JoinGameActivity;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.ShareActivity;
import com.solralix.snake.StubActivity;
import com.solralix.snake.adapter.PlayAlbumAdapter;
import com.solralix.snake.adapter.PlaylistAdapter;
import com.solralix.snake.entity.Contributor;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.LevelModel;
import com.solralix.snake.entity.MediaDetail;
import com.solralix.snake.entity.MediaFormat;
import com.solralix.snake.entity.PlayAddition;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.SongLrc;
import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.entity.db.FavSingsModel;
import com.solralix.snake.oldmessage.ChatActivity;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.PathUtil;
import com.solralix.snake.utils.PlayFragmentUtils;
import com.solralix.snake.utils.SNSUtil;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.StreamCommentPlayer;
import com.solralix.snake.utils.StreamingMediaPlayer;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.solralix.snake.utils.dLog;
import com.solralix.snake.widget.LrcView;
import com.solralix.widget.PlayAudioButton;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayFragment extends BaseFragment {

	private static final String TAG="playfragment";
	/**
	 * Delay in milliseconds between seek bar polls in musicProgressHandler; 30 ms gives roughly 33
	 * updates a second.
	 */
	private static final int PROGRESS_TIMER = 30;
	/**
	 * Local broadcast action whose int extra "rest" is added by updateStatusReveiver to
	 * playAddition's remaining flower count.
	 */
	public static final String UPDATE_SHARE_ACTION="com.solralix.snake.share.action";
	
	private View recommendLayout;
	private View forwardLayout;
	private View flowerLayout;
	private View flowerAnimIcon;
	private View controlLayout;
	private View playlistLayout;
	private TextView flowerHintTextView;
	private ViewGroup commentLayout;
	private ViewGroup contributorsLayout;
	private View photosLayout;
	private View commentParentLayout;
	
	private ListView playlistView;
	private ViewPager viewPager;
	private SeekBar seekBar;
	private LrcView lrcView;
	private TextView title;
	private TextView time;
	private TextView playCount;
	private TextView commentCount;
	private TextView forwardCount;
	private TextView fansCount;
	private ImageView ctrl_play;
	private ImageView ctrl_like;
	private ImageView ctrl_loop;
	private ImageView ctrl_prev;
	private ImageView ctrl_next;
	private ImageView headimage;
	private ImageView follow;
	private TextView hotCommentCount;
	private TextView contestName;
	private TextView intro;
	private TextView userName;
	private TextView userTitle;
	private TextView openSongList;
	private TextView challenge;
	private LinearLayout levelIconView;
	private View touchStub;
	
	private TextView likeTxtCount;
	private TextView recTxtCount;
	private TextView commentTxtCount;
	private TextView frwTxtCount;
	
	/**
	 * True when the next controlClick should slide the control layout in; controlClick flips it as
	 * soon as the animation starts, and showPlaylist forces it to false before calling
	 * controlClick.
	 */
	private boolean willshowcontrol = true;
	/**
	 * Pause/resume toggle used by ctrl_play once the player is not in state 0; starts true because
	 * initSing starts playback as soon as the view is built.
	 */
	private boolean playing=true;

	/**
	 * Loop modes read by playStateReceiver when playback ends: ALL moves to the next list item,
	 * wrapping to the first, and ONE restarts the same URL; ctrl_loop switches between the two.
	 */
	private final int LOOPMODE_ALL = 1;
	private final int LOOPMODE_ONE = 2;
	private int loopMode = LOOPMODE_ALL;

	/**
	 * Playlist given to newInstance; it feeds the PlaylistAdapter and the index search in nextSing
	 * and prevSing, and when null those two leave the current item unchanged.
	 */
	private ArrayList<SingModel> sings;
	/**
	 * Current item; initSing, nextSing and prevSing replace it, and every click handler and
	 * request builder reads it at the moment it runs.
	 */
	private SingModel sing;
	/**
	 * Stays null until the first play-addition reply is parsed; the follow button is hidden until
	 * then, and the flower, recommend and broadcast handlers check for null before using it.
	 */
	private PlayAddition playAddition;
	
	private PlayAlbumAdapter playAlbumAdapter;
	/**
	 * Task currently scheduled on albumTimer, kept so onDestroyView can cancel it.
	 */
	private TimerTask albumTask;
	/**
	 * Fields are set directly rather than through an arguments Bundle, so both must be set here
	 * before onCreateView runs initSing(sing).
	 */
	public static PlayFragment newInstance(SingModel sing,ArrayList<SingModel> sings){
		PlayFragment fragment=new PlayFragment();
		fragment.sing=sing;
		fragment.sings=sings;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime, from onCreate to onDestroy, so rest updates
		// still reach playAddition while the view is torn down and rebuilt.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(updateStatusReveiver, new IntentFilter(UPDATE_SHARE_ACTION));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(updateStatusReveiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.music_play_fragment, null);
		controlLayout=view.findViewById(R.id.control_layout);
		seekBar=(SeekBar) view.findViewById(R.id.progress);
		// Looked up here as well as in onViewCreated because initSing, called below, loads lyrics
		// into lrcView before onViewCreated runs.
		lrcView=(LrcView) view.findViewById(R.id.lrc);
		
		// Needed before initSing, which sets the favorite icon.
		ctrl_like=(ImageView) view.findViewById(R.id.ctrl_like);
		
		viewPager=(ViewPager) view.findViewById(R.id.viewpager);
		// An ACTION_UP on the album pager toggles the control bar; returning true consumes every
		// event passed to this listener.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP)controlClick();
				return true;
			}
		});
		
		// Starts playback and the lyric and addition requests; the addition reply arrives later,
		// after onViewCreated has found the views that updateViews fills.
		initSing(sing);
		
		// One message is enough to start polling because handleMessage schedules the next one
		// itself; the seek bar listener removes and re-sends it around a drag.
		musicProgressHandler.sendEmptyMessage(0);
		// Registered here and unregistered in onDestroyView, so each view lifetime holds exactly
		// one registration.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(playStateReceiver, new IntentFilter("playstate"));
		return view;
	}

	/**
	 * Listens to the same "playstate" action as playStateReceiver but only while resumed, and
	 * drives the comment voice buttons: state 2 or 4 resets them all, and state 1 marks the button
	 * tagged with the file path as playing.
	 */
	private BroadcastReceiver audioStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", 0);
			String filepath = intent.getStringExtra("file");
			if (state==2||state==4) {
				resetCommentView();
			}else if (state==1) {
				// Buttons are found by tag, so each comment voice button must be tagged with the
				// exact path sent in the "file" extra; no match leaves the views unchanged.
				PlayAudioButton button = (PlayAudioButton) getView().findViewWithTag(filepath);
				if (button != null) {
					button.setBackgroundResource(R.drawable.playing_com);
					button.setPlayState(2);
				}
			}
		}
	};

	/**
	 * Walks only the direct children of commentLayout and restores the idle drawable on each
	 * content_voice button; rows without one are skipped.
	 */
	private void resetCommentView() {
			    int size=commentLayout.getChildCount(); 
			    for (int i = 0; i < size; i++) {
				   Button voice=(Button) commentLayout.getChildAt(i).findViewById(R.id.content_voice);
				   if (voice!=null) {
					voice.setBackgroundResource(R.drawable.play_comment);
				}
			}
	}

	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", -1);
			// Acts only on state 4 with viewid 0; the viewid extra defaults to -1, so a broadcast
			// without it is ignored.
			if (state == 4 && intent.getIntExtra("viewid", -1) == 0) {
				if (loopMode == LOOPMODE_ALL) {
					// nextSing only moves the sing field; initSing restarts playback and the
					// requests, and initUserView redraws the singer header.
					nextSing();
					initSing(sing);
					initUserView();
				} else if (loopMode == LOOPMODE_ONE) {
					// Looping one item restarts the same URL from position 0 without refetching
					// lyrics or addition data; if the "400-100" entry is absent, mediaFormat is
					// null and getUrl throws.
					MediaFormat mediaFormat = sing.getMediaEntity().getMediaDetails().get(0).getMediaInfoHashMap().get("400-100");
					String path=mediaFormat.getUrl();
					StreamingMediaPlayer.getInstance().setPlayfile(path);
					StreamingMediaPlayer.getInstance().startPlaying(path, false, 0);
				}
			}
		}
	};
	
	/**
	 * The field is set first because getSingAddition, the lyric lookup and the favorite check all
	 * read it.
	 */
	private void initSing(SingModel sing){
		this.sing=sing;
		// Asynchronous; its reply rebuilds the counts, comments and contributor views for
		// whichever item it was requested for.
		getSingAddition();
		// Local lyrics are used when the database has them; otherwise getAndInsertLrc fetches them
		// and stores them so the next visit finds them locally.
		Song song=checkLrc(sing);
		if (song==null) {
			getAndInsertLrc(sing);
		}else {
			lrcView.loadLrc(song.getLrc());
			lrcView.setSingleLine(true);
			lrcView.beginLrcPlay();
			lrcView.setProgressable(lrcProgressable);
		}
		// The favorite icon is only refreshed for a logged-in user with a non-blank id; otherwise
		// it keeps whatever it showed before.
		if (SolraLixSnakeApp.user!=null&&SolraLixSnakeApp.user.getId()!=null&&SolraLixSnakeApp.user.getId().trim().length()>0) {
			FavSingsModel favModel=FavSingsModel.getFavBySid(sing.getId());
			if (favModel!=null) {
				ctrl_like.setImageResource(R.drawable.fav);
			}else {
				ctrl_like.setImageResource(R.drawable.un_fav);
			}
		}
		// Stopping first ends the previous stream, and setPlayfile records the new path, which the
		// progress handler and lyric timestamp compare against before reading a position.
		StreamingMediaPlayer.getInstance().stopPlaying();
		MediaFormat mediaFormat = sing.getMediaEntity().getMediaDetails().get(0).getMediaInfoHashMap().get("400-100");
		String path = mediaFormat.getUrl();
		StreamingMediaPlayer.getInstance().setPlayfile(path);
		StreamingMediaPlayer.getInstance().startPlaying(path, false, 0);
	}
	
	/**
	 * Returns the stored song with its lyrics and score filled in, or null when sing is null, no
	 * lyric row exists, or any lookup throws, including when getSongById finds no song.
	 */
	private Song checkLrc(SingModel sing){
		if (sing==null) {
			return null;
		}
		
		Song song=null;
		try {
			song = MusicDataBaseUtils.getSongById(String.valueOf(sing.getSongId()));
			SongLrc lrc = MusicDataBaseUtils.getLrc(SolraLixSnakeApp.app,
					song.getSongId());
			if (lrc==null) 
				return null;
			else {
				song.setLrc(lrc.getLrc());
				song.setScore(lrc.getScore());
			}
		} catch (Exception e) {
			song=null;
		}
		return song;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so comment voice updates only apply while the
		// fragment is resumed and its view exists.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(audioStateReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(audioStateReceiver, new IntentFilter("playstate"));
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		title=(TextView) view.findViewById(R.id.title);
		openSongList=(TextView) view.findViewById(R.id.open_song_list);
		// One button toggles the playlist panel: visible slides it out through showCover, hidden
		// slides it in through showPlaylist.
		openSongList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (playlistLayout.getVisibility()==View.VISIBLE) {
					showCover();
				}else {
					showPlaylist();
				}
			}
		});
		lrcView=(LrcView) view.findViewById(R.id.lrc);
		
		follow=(ImageView) view.findViewById(R.id.follow);
		
		hotCommentCount=(TextView) view.findViewById(R.id.comment_count);
		commentLayout = (ViewGroup) view.findViewById(R.id.comment_layout);
		contestName = (TextView) view.findViewById(R.id.contest_name);
		
		playlistLayout=view.findViewById(R.id.playlist_layout);
		playlistView=(ListView) view.findViewById(R.id.playlist);
		// The header appears only when the static PlayActivity.sings list is non-empty and shows
		// that list's size, while the adapter below uses this fragment's own sings.
		if (PlayActivity.sings!=null&&PlayActivity.sings.size()>0){
			View headerView=LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.play_list_header, null);
			// Added as non-selectable, but it still counts as a position, which the item click
			// handler corrects for.
			playlistView.addHeaderView(headerView,null,false);
			
			TextView textView=(TextView) headerView.findViewById(R.id.header_text);
			textView.setText("共"+PlayActivity.sings.size()+"首歌");
		}
		
		playlistView.setAdapter(new PlaylistAdapter(sings));
		playlistView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Stops the parent from taking the gesture so the list scrolls itself; returning
				// false lets the ListView handle the event as usual.
				playlistView.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Positions include header rows, so the header count is subtracted: with one
				// header, tapping position 1 picks sings.get(0).
				SingModel sing=sings.get(i-playlistView.getHeaderViewsCount());
				initSing(sing);
				initUserView();
			}
		});
		
		flowerHintTextView=(TextView) view.findViewById(R.id.show_flower_layout);
		flowerLayout=view.findViewById(R.id.flower_layout);
		flowerAnimIcon=view.findViewById(R.id.flower_anim_icon);
		flowerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The action runs inside the innermost login callback; with no addition data yet
				// nothing happens, with 0 flowers left the hint is shown, and otherwise the
				// request is sent and the animation plays at once without waiting for the reply.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						LoginHelper.login(getActivity(), new View.OnClickListener() {
				
							@Override
							public void onClick(View v) {
								if (playAddition==null) {
									return;
								}
								if (playAddition.getRest()==0) {
									showFlowerHint();
								}else {
									doFlower();
									startRequestAnimation(flowerAnimIcon);
								}
								
							}
						});
					}
				});
			}
		});
		
		forwardLayout=view.findViewById(R.id.forward_layout);
		forwardLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Registering, opening and unregistering in one click shows the share menu on a
				// plain tap without leaving a long-press menu attached to the view.
				registerForContextMenu(view);
				getActivity().openContextMenu(view);
				unregisterForContextMenu(view);
			}
		});
		
		recommendLayout=view.findViewById(R.id.recommed_layout);
		recommendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// doRecommend returns early unless playAddition holds at least one user to
						// recommend to.
						doRecommend();
					}
				});
			}
		});
		
		likeTxtCount=(TextView) view.findViewById(R.id.flower_text);
		recTxtCount=(TextView) view.findViewById(R.id.rec_text);
		commentTxtCount=(TextView) view.findViewById(R.id.comment_text);
		frwTxtCount=(TextView) view.findViewById(R.id.frw_text);
		
		time=(TextView) view.findViewById(R.id.time);
		playCount=(TextView) view.findViewById(R.id.playcount);
		commentCount=(TextView) view.findViewById(R.id.commentcount);
		forwardCount=(TextView) view.findViewById(R.id.forwardcount);
		intro=(TextView) view.findViewById(R.id.sign);
		userName=(TextView) view.findViewById(R.id.nickname);
		userTitle=(TextView) view.findViewById(R.id.user_title);
		fansCount=(TextView) view.findViewById(R.id.fanscount);
		
		ctrl_play = (ImageView) view.findViewById(R.id.ctrl_play);
		
		headimage=(ImageView) view.findViewById(R.id.headimage);
		levelIconView = (LinearLayout) view.findViewById(R.id.user_level_icon);
		// Needs sing set and the title, name, level and avatar views found above.
		initUserView();
		photosLayout=view.findViewById(R.id.photos_layout);
		commentParentLayout=view.findViewById(R.id.parent_comment_layout);
		contributorsLayout=(ViewGroup) view.findViewById(R.id.contributors_layout);
	
		// In state 0 it starts the current URL from position 0 and any exception shows a failure
		// toast with the play icon; in any other state it pauses or resumes through the playing
		// flag.
		ctrl_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 0: 播放器处于停止状态
				if (StreamingMediaPlayer.getInstance().getPlayState()==0) {
					try {
						MediaFormat mediaFormat = sing.getMediaEntity().getMediaDetails().get(0).getMediaInfoHashMap().get("400-100");
						String path=mediaFormat.getUrl();
						StreamingMediaPlayer.getInstance().startPlaying(path, false, 0);
						StreamingMediaPlayer.getInstance().setPlayfile(path);
						ctrl_play.setImageResource(R.drawable.pause);
					} catch (Exception e) {
						e.printStackTrace();
						ctrl_play.setImageResource(R.drawable.play);
						Toast.makeText(SolraLixSnakeApp.app, "操作失败", Toast.LENGTH_SHORT).show();
					}
					
				}else {
					if (playing) {
						StreamingMediaPlayer.getInstance().pausePlaying(0);
						ctrl_play.setImageResource(R.drawable.play);
					}else {
						StreamingMediaPlayer.getInstance().resumePlaying(0);
						ctrl_play.setImageResource(R.drawable.pause);
					}
					playing=!playing;
				}
			}
		});

		ctrl_like=(ImageView) view.findViewById(R.id.ctrl_like);
		// The local FavSingsModel row decides the request: a row means unfavorite, no row means
		// favorite; doFavorite changes the row and icon only after a 200 reply.
		ctrl_like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (sing!=null) {
							FavSingsModel favModel=FavSingsModel.getFavBySid(sing.getId());
							if (favModel!=null) {
								doFavorite(true, sing.getId());
							}else {
								doFavorite(false, sing.getId());
							}
						}
					}
				});
			}
		});
		
		// Dragging stops polling and pauses the player; releasing seeks to the chosen percent,
		// e.g. duration 200000 ms at progress 25 gives seekTo(50000), then polling resumes.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				 MediaPlayer mPlayer=StreamingMediaPlayer.getInstance().getMediaPlayer();
				 // Checks the wrapper's isPlaying, since the MediaPlayer itself was paused in
				 // onStartTrackingTouch; the int product duration × progress stays in range for
				 // durations below about 21,474,836 ms.
				 if(mPlayer!=null&&StreamingMediaPlayer.getInstance().isPlaying()){
				  mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress() / 100);
				  mPlayer.start();
				  
				 }
				musicProgressHandler.sendEmptyMessage(0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				musicProgressHandler.removeMessages(0);
				MediaPlayer mPlayer=StreamingMediaPlayer.getInstance().getMediaPlayer();
				 if(mPlayer!=null&&mPlayer.isPlaying()){
				  mPlayer.pause();
				 }	
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		// Hidden until updateViews shows it, so the click handler below always has playAddition
		// set when it runs.
		follow.setVisibility(View.GONE);
		// After login: tapping one's own entry shows a dialog, a followed singer (1) opens a chat
		// with the singer's details, and anyone else triggers doFollow.
		follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(SolraLixSnakeApp.user.getId().equals(String.valueOf(sing.getSinger().getUid()))){
							 DialogMag.build1ButtonDialog(
										getActivity(), "提示",
										"您无时无刻不在关注自己", null).show();
						}else if (playAddition.getFollowed()==1) {
							Intent intent=new Intent(getActivity(),ChatActivity.class);
							UserInfo userInfo=new UserInfo();
							userInfo.setHmid(sing.getSinger().getHeadface());
							userInfo.setHeadface(String.valueOf(sing.getSinger().getHeadface()));
							userInfo.setId(String.valueOf(sing.getSinger().getUid()));
							userInfo.setNickname(sing.getSinger().getNick());
							intent.putExtra("userinfo", userInfo);
							startActivity(intent);
						}else {
							doFollow();
						}
					}
				});
			}
		});
		view.findViewById(R.id.go_comment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),CommentActivity.class);
				intent.putExtra("sing_id", sing.getId());
				startActivity(intent);
			}
		});
		
		challenge=(TextView) view.findViewById(R.id.chg_song);
		
		// Hides the challenge button when the logged-in user is the singer; this is checked once,
		// against the item shown when the view is created.
		if (SolraLixSnakeApp.user.getId().equals(String.valueOf(sing.getSinger().getUid()))) {
			challenge.setVisibility(View.GONE);
		}
		
		ctrl_loop = (ImageView) view.findViewById(R.id.ctrl_loop);
		ctrl_loop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (loopMode == LOOPMODE_ALL) {
					loopMode = LOOPMODE_ONE;
					ctrl_loop.setImageResource(R.drawable.oneloop);
				} else if (loopMode == LOOPMODE_ONE) {
					loopMode = LOOPMODE_ALL;
					ctrl_loop.setImageResource(R.drawable.loop);
				}
			}
		});

		ctrl_prev=(ImageView) view.findViewById(R.id.ctrl_prev);
		// Both buttons only move the sing field, then reload playback, lyrics, addition data and
		// the singer header for the new item.
		ctrl_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				prevSing();
				initSing(sing);
				initUserView();
			}
		});

		ctrl_next=(ImageView) view.findViewById(R.id.ctrl_next);
		ctrl_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				nextSing();
				initSing(sing);
				initUserView();
			}
		});
	}
	
	/**
	 * Builds the lyric URL from the locally stored song; a reply with an "attachment" object saves
	 * score and lyrics to the database and starts the LrcView, while a missing attachment or
	 * network error leaves lyrics unloaded.
	 */
	private void getAndInsertLrc(final SingModel sing){
		final Song song=MusicDataBaseUtils.getSongById(String.valueOf(sing.getSongId()));
		StringRequest myReq = new StringRequest(Request.Method.GET,
				PathUtil.getLrcUrl(song), 
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		                try {
		                	// optJSONObject returns null when "attachment" is missing or not an
		                	// object, which the null check below handles; unparseable text raises
		                	// JSONException and is only logged.
		                	JSONObject jsonObject=new JSONObject(response).optJSONObject("attachment");
		                	if (jsonObject!=null) {
								String score=jsonObject.optString("score");
			                	String lrc=jsonObject.optString("lrc");
			                	SongLrc songLrc=new SongLrc();
			                	songLrc.setScore(score);
			                	songLrc.setLrc(lrc);
			                	song.setLrc(lrc);
			                	song.setScore(score);
			                	MusicDataBaseUtils.insertLrc(SolraLixSnakeApp.app, song, songLrc);
			                	lrcView.loadLrc(lrc);
			            		lrcView.setSingleLine(true);
			            		lrcView.beginLrcPlay();
			            		lrcView.setProgressable(lrcProgressable);
							}
		                	
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        }, 
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	
		            }
		        });
		// Tagged with the inherited mRequestGroup, as every request in this class is.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * 用户信息
	 */
	private void initUserView(){
		
		// The title changes only when the song is found locally; otherwise the previous item's
		// title stays.
		Song song=MusicDataBaseUtils.getSongById(String.valueOf(sing.getSongId()));
		if (song!=null) {
			title.setText(sing.getName());
		}
		
		WidgetUtils.setEmojiText(userName, sing.getSinger().getNick());
		WidgetUtils.setUserGenderIcon(userName, sing.getSinger().getGender());

		// An unknown level shows the default title text and the level-1 icons.
		LevelModel lm = SolraLixSnakeApp.levelTitleMap.get(sing.getSinger().getLevel());
		if (lm != null) {
			userTitle.setText(lm.getLevelDetail());
			WidgetUtils.setUserLevelLayout(levelIconView, lm.getLevel());
		} else {
			userTitle.setText("无名小卒");
			WidgetUtils.setUserLevelLayout(levelIconView, 1);
		}
		
		// The listener is reattached on each call and reads sing when clicked, so it always opens
		// the current singer's homepage.
		headimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getActivity(),StubActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("uid", String.valueOf(sing.getSinger().getUid()));
				intent.putExtras(bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				startActivity(intent);
			}
		});
		Picasso.with(SolraLixSnakeApp.app).load(PathUtil.getPictureUrl(sing.getSinger().getHeadface(), 200, 200, 2, 80, "jpg")).placeholder(R.drawable.default_vis).into(headimage);
	
	}
	
	/**
	 * Slides the control layout in and makes it visible at the end, or slides it out and makes it
	 * invisible at the end; the flag flips at once, so a quick second tap reverses direction
	 * before the first animation finishes.
	 */
	private void controlClick() {
		if (willshowcontrol) {
			Animation animation = AnimationUtils.loadAnimation(
					SolraLixSnakeApp.app, R.anim.slide_in_from_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					controlLayout.setVisibility(View.VISIBLE);
				}
			});
			controlLayout.startAnimation(animation);
			willshowcontrol = false;
		} else {
			Animation animation = AnimationUtils.loadAnimation(
					SolraLixSnakeApp.app, R.anim.slide_out_to_bottom);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					controlLayout.setVisibility(View.INVISIBLE);
				}
			});
			controlLayout.startAnimation(animation);
			willshowcontrol = true;
		}
	}
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids are not in display order; onContextItemSelected dispatches on them, so an id
		// change here must be matched there.
		menu.add(0, 7, 0, R.string.sharetoapp);//分享到应用内
		menu.add(0, 1, 0, R.string.sharetosina);//分享到sina
		menu.add(0, 2, 0, R.string.sharetoqqspace);//分享到qqzone
		menu.add(0, 5, 0, R.string.sharetoqqweibo);//分享到qqweibo
		menu.add(0, 3, 0, R.string.sharetorenren);//分享到renren
		menu.add(0, 4, 0, R.string.sharetoweixin);//分享到weixin
		menu.add(0, 6, 0, R.string.sharetoweixinquan);//分享到weixinquan
		menu.add(0, 8, 0, "分享到QQ");//分享到qq
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		// Items 1, 2, 3 and 5 open ShareActivity with snsid 1, 3, 2 and 4; item 7 does the same
		// with 999 after login; items 4 and 6 send through SNSUtil directly, and item 8 builds a
		// share Bundle.
		switch (item.getItemId()) {
		case 1:
			intent=new Intent(getActivity(),ShareActivity.class);
			intent.putExtra("sing",sing);
			intent.putExtra("snsid", 1);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case 2:
			intent=new Intent(getActivity(),ShareActivity.class);
			intent.putExtra("sing",sing);
			intent.putExtra("snsid", 3);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case 3:
			intent=new Intent(getActivity(),ShareActivity.class);
			intent.putExtra("sing",sing);
			intent.putExtra("snsid", 2);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case 4:
			dLog.d("weixin", "send weixin to session");
	    	IWXAPI api=SNSUtil.regToWx(SolraLixSnakeApp.app);
	    	// Drawing cache is enabled just long enough to take the avatar bitmap as the message
	    	// thumbnail, then disabled again.
	    	headimage.setDrawingCacheEnabled(true);
	    	if (SNSUtil.sendMusicWeixinMsg(api, sing, Util.bmpToByteArray(headimage.getDrawingCache(), true), 0)) {
	    		 Toast.makeText(SolraLixSnakeApp.app, "发送成功", Toast.LENGTH_LONG).show();
			}else {
				 Toast.makeText(SolraLixSnakeApp.app, "发送失败", Toast.LENGTH_LONG).show();
			}
	    	headimage.setDrawingCacheEnabled(false);
			break;
			
		case 5:
			intent=new Intent(getActivity(),ShareActivity.class);
			intent.putExtra("sing",sing);
			intent.putExtra("snsid", 4);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case 6:
			dLog.d("weixin", "send weixin to timeline");
	    	IWXAPI api1=SNSUtil.regToWx(SolraLixSnakeApp.app);
	    	headimage.setDrawingCacheEnabled(true);
	    	if (SNSUtil.sendWebWeixinMsg(api1, sing, Util.bmpToByteArray(headimage.getDrawingCache(), true), 1)) {
	    		 Toast.makeText(SolraLixSnakeApp.app, "发送成功", Toast.LENGTH_LONG).show();
			}else {
				 Toast.makeText(SolraLixSnakeApp.app, "发送失败", Toast.LENGTH_LONG).show();
			}
	    	headimage.setDrawingCacheEnabled(false);
			break;
		case 7:
			LoginHelper.login(getActivity(), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),ShareActivity.class);
					intent.putExtra("sing",sing);
					intent.putExtra("snsid", 999);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);	
				}
			});
			break;
		case 8:
			dLog.d("weixin", "send qq");
			IUiListener shareListener = new IUiListener() {

				@Override
				public void onCancel() {

				}

				@Override
				public void onComplete(Object jsonObject) {

				}

				@Override
				public void onError(UiError uiError) {

				}

			};
			Bundle bundle = new Bundle();
			// The title comes from the locally stored song, and the target and site URLs combine
			// the sing id with the current user id.
			bundle.putString("title", MusicDataBaseUtils.getSongById(String.valueOf(sing.getSongId())).getSongName());
			bundle.putString("imageUrl", PathUtil.getPictureUrl(sing.getSinger().getHeadface(), 100, 100, 2, 80, "jpg"));
			bundle.putString("targetUrl","http://www.singapp.example/sing/s/"+sing.getId()+ "/" +SolraLixSnakeApp.user.getId()+"/s.html"); 
			bundle.putString("summary", sing.getFeeling());
			bundle.putString("site", "http://www.singapp.example/sing/s/"+sing.getId()+ "/" +SolraLixSnakeApp.user.getId()+"/s.html");
			SNSUtil.shareToQQ(getActivity(), bundle, shareListener);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Updates the bar only while the player is playing a file whose recorded path matches the
	 * current item's URL, ignoring case, so another stream does not move it; then it schedules
	 * itself again, whether or not it updated.
	 */
	private Handler musicProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MediaPlayer mPlayer = StreamingMediaPlayer.getInstance().getMediaPlayer();
			MediaFormat mediaFormat = sing.getMediaEntity().getMediaDetails().get(0).getMediaInfoHashMap().get("400-100");
			String musicpath=mediaFormat.getUrl();
			if(mPlayer!=null&&mPlayer.isPlaying()&&musicpath.equalsIgnoreCase(StreamingMediaPlayer.getInstance().getPlayfile())){  
				int position= mPlayer.getCurrentPosition();
				int duration = mPlayer.getDuration();
				// Percent of the track played, e.g. position 45000 ms of 180000 ms gives 45000 ×
				// 100 / 180000 = 25.
				int progress=position * 100 / duration;
				seekBar.setProgress(progress);
			}
			   
			sendEmptyMessageDelayed(0, PROGRESS_TIMER);
		}
	};
	
	/**
	 * LrcView asks this for the playback position in milliseconds; it gives 0 when the player is
	 * not playing this item's file or when the lookup throws.
	 */
	private LrcView.Progressable lrcProgressable=new LrcView.Progressable() {
		
		@Override
		public long getTimestamp() {
			
			long position=0;
			try {
				MediaPlayer mPlayer = StreamingMediaPlayer.getInstance().getMediaPlayer();
				MediaFormat mediaFormat = sing.getMediaEntity().getMediaDetails().get(0).getMediaInfoHashMap().get("400-100");
				String musicpath=mediaFormat.getUrl();
				if(mPlayer!=null&&mPlayer.isPlaying()&&musicpath.equalsIgnoreCase(StreamingMediaPlayer.getInstance().getPlayfile())){  
					
				     position= mPlayer.getCurrentPosition();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return position;
		}
	};
	
	/**
	 * Sets the layout visible first so the slide-out is seen, then hides it with GONE when the
	 * animation ends.
	 */
	private void showCover(){
		Animation animation=AnimationUtils.loadAnimation(SolraLixSnakeApp.app, R.anim.slide_out_left);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				playlistLayout.setVisibility(View.GONE);
			}
		});
		playlistLayout.setVisibility(View.VISIBLE);
		playlistLayout.startAnimation(animation);
	}
	
	/**
	 * After sliding the playlist in, forcing willshowcontrol to false makes controlClick take its
	 * hide branch, so the control bar slides away and the flag ends up true.
	 */
	private void showPlaylist(){
		Animation animation=AnimationUtils.loadAnimation(SolraLixSnakeApp.app, R.anim.slide_in_left);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				playlistLayout.setVisibility(View.VISIBLE);
			}
		});
		playlistLayout.setVisibility(View.VISIBLE);
		playlistLayout.startAnimation(animation);
		willshowcontrol=false;
		controlClick();
	}
	
	/**
	 * Counts below 1 hide the view; e.g. 12 shows "12" followed by the count suffix.
	 */
	private void showView(TextView tv,int count){
		if(count<1){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(count+"次");
		}
	}
	
	/**
	 * Matches by id and keeps the last matching index; a null list or no match leaves sing
	 * unchanged. The index wraps: with 5 items, index 4 becomes (4 + 1) % 5 = 0.
	 */
	private void nextSing(){
		if (sings != null) {
			int index=-1;
			for (int i = 0; i < sings.size(); i++) {
				SingModel one = sings.get(i);
				if (one.getId() == sing.getId()) {
					index = i;
				}
			}
			if (index==-1) {
				return;
			}
			
			index=(index+1)%sings.size();
			sing=sings.get(index);
		}else {
			return;
		}
	}
	
	/**
	 * The first item does not wrap: index 0 stays on item 0, and any other index moves back one,
	 * where the modulo has no effect because index − 1 is already in range.
	 */
	private void prevSing(){
		if (sings != null) {
			int index=-1;
			for (int i = 0; i < sings.size(); i++) {
				SingModel one = sings.get(i);
				if (one.getId() == sing.getId()) {
					index = i;
				}
			}
			if (index==-1) {
				return;
			}
			
			if (index==0) {
				sing=sings.get(0);
			}else {
				index=(index-1)%sings.size();
				sing=sings.get(index);
			}
			
		}else {
			return;
		}
	}
	
	/**
	 * Runs on each addition reply and rebuilds every view that depends on playAddition; the views
	 * used here are found in onViewCreated, which has run by the time a reply arrives.
	 */
	private void updateViews() {

		playAlbumAdapter=new PlayAlbumAdapter(playAddition.getAlbumMids());
		viewPager.setAdapter(playAlbumAdapter);
		
		// A cancelled java.util.Timer cannot schedule again, so the old one is cancelled and
		// replaced before the new slideshow task starts.
		albumTimer.cancel();
		albumTimer = new Timer();
		albumTask=new AlbumTask();
		// Starts at once and moves the album pager one page every 3000 ms through AlbumTask.
		albumTimer.schedule(albumTask, 0, 3000);

		time.setText(TimeUtil.getBeforeTimeStr(sing.getCreateTime()));
		showView(playCount, playAddition.getViewCount());
		showView(commentCount, playAddition.getCommentCount());
		showView(forwardCount, playAddition.getInnershareCount());
		// Unlike the counts above, the fan count is shown even when it is 0.
		fansCount.setText(String.valueOf(playAddition.getFollowMeCount())+"个粉丝");
		
		// Each action label shows its count in parentheses only when the count is positive, e.g. a
		// count of 3 gives the label text followed by "(3)".
		if (playAddition.getWinCount()>0) {
			likeTxtCount.setText("米花"+"("+playAddition.getWinCount()+")");
		}else {
			likeTxtCount.setText("米花");
		}
		if (playAddition.getRecommendCount()>0) {
			recTxtCount.setText("推荐"+"("+playAddition.getRecommendCount()+")");
		}else {
			recTxtCount.setText("推荐");
		}
		if (playAddition.getCommentCount()>0) {
			commentTxtCount.setText("评论"+"("+playAddition.getCommentCount()+")");
		}else {
			commentTxtCount.setText("评论");
		}
		if (playAddition.getInnershareCount()>0) {
			frwTxtCount.setText("转发"+"("+playAddition.getInnershareCount()+")");
		}else {
			frwTxtCount.setText("转发");
		}
		
		// A blank or whitespace-only feeling hides the intro instead of showing an empty line.
		if(playAddition.getFeeling()!=null&&!playAddition.getFeeling().trim().equals("")){
			intro.setVisibility(View.VISIBLE);
			ParseMsgUtil.setTextViewEmoji(playAddition.getFeeling(), intro);
		}else {
			intro.setVisibility(View.GONE);
		}
		follow.setVisibility(View.VISIBLE);
		// 0 shows the follow icon; any other value shows the message icon, which matches the click
		// handler opening a chat when followed is 1.
		if(playAddition.getFollowed()==0){
			follow.setImageResource(R.drawable.follow);
		}else {
			follow.setImageResource(R.drawable.p_letter_icon);
		}
		
		contestName.setText("正在参加\""+playAddition.getContestName()+"\"");
		// Reads playAddition and sing when clicked, so the contest id and sing id match the data
		// shown at that moment.
		challenge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),JoinGameActivity.class);
				GameModel gm = new GameModel();
				gm.setGameId(playAddition.getCid());
				gm.setgName(playAddition.getContestName());
				intent.putExtra("game_model", gm);
				intent.putExtra("chg_to_sid", sing.getId());
				startActivity(intent);
			}
		});
	}

	private void updateCommentView() {
		// Hands the hot comments and total comment count to PlayFragmentUtils, which fills
		// commentLayout and hotCommentCount.
		PlayFragmentUtils.setHotCommentLayout(commentLayout,hotCommentCount,getLayoutInflater(null),playAddition.getHotComments(),playAddition.getCommentCount());
	}
	
	/**
	 * Clears the row, adds one tile for each challenge entry with the challenger icon, then
	 * updateContributorView appends contributor tiles after them.
	 */
	private void updateChallengeView() {
		contributorsLayout.removeAllViews();
		LayoutInflater inflater=getLayoutInflater(null);
		int count=0;
		for(final SingModel one:playAddition.getChgSings()){
			if (count>=5) {
				break;
			}
			View view=inflater.inflate(R.layout.contributor_item, null);
			ImageView head=(ImageView) view.findViewById(R.id.contributor_head);
			TextView title=(TextView) view.findViewById(R.id.contributor_title);
			WidgetUtils.setEmojiText(title, one.getSinger().getNick());
			
			ImageView icon=(ImageView) view.findViewById(R.id.image_icon);
			icon.setImageResource(R.drawable.chg_man_icon);
		
			// The cast requires image_icon to sit directly in a FrameLayout inside
			// contributor_item; challengers get margins 5 and 8, contributors a left margin of 0.
			FrameLayout.LayoutParams fl=(android.widget.FrameLayout.LayoutParams) icon.getLayoutParams();
			fl.leftMargin = 5;
			fl.topMargin = 8;
			icon.setLayoutParams(fl);
			
			Picasso.with(SolraLixSnakeApp.app).load(PathUtil.getPictureUrl(one.getSinger().getHeadface(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.default_vis).into(head);
			
			// Every tile uses weight 1 so the tiles share the row width equally.
			LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.weight = 1.0f;
			contributorsLayout.addView(view,lp);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String uid=""+String.valueOf(one.getSinger().getUid());
					Intent intent=new Intent(getActivity(),StubActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("uid", uid);
					intent.putExtras(bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			});
		}
		if (contributorsLayout.getChildCount()!=0) {
			contributorsLayout.setVisibility(View.VISIBLE);
		}
		updateContributorView();
	}
	
	/**
	 * Counting from the tiles already present caps the row at 5: with 2 challengers and 8
	 * contributors, 3 contributors are added and the loop stops at 5.
	 */
	private void updateContributorView() {
		LayoutInflater inflater=getLayoutInflater(null);
		int count=contributorsLayout.getChildCount();
		for(final Contributor one:playAddition.getContributs()){
			if (count>=5) {
				break;
			}
			View view=inflater.inflate(R.layout.contributor_item, null);
			ImageView head=(ImageView) view.findViewById(R.id.contributor_head);
			TextView title=(TextView) view.findViewById(R.id.contributor_title);
			WidgetUtils.setEmojiText(title, one.getUser().getNick());
			
			ImageView icon=(ImageView) view.findViewById(R.id.image_icon);
			icon.setImageResource(R.drawable.ctb_icon);
			FrameLayout.LayoutParams fl=(android.widget.FrameLayout.LayoutParams) icon.getLayoutParams();
			fl.leftMargin = 0;
			icon.setLayoutParams(fl);
			
			Picasso.with(SolraLixSnakeApp.app).load(PathUtil.getPictureUrl(one.getUser().getHeadface(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.default_vis).into(head);
			
			LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.weight = 1.0f;
			contributorsLayout.addView(view,lp);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String uid=String.valueOf(one.getUser().getUid());
					Intent intent=new Intent(getActivity(),StubActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("uid", uid);
					intent.putExtras(bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			});
			count++;
		}
		// Pads a non-empty row with invisible tiles up to 5 so weighted widths stay the same: 2
		// challengers and 1 contributor leave count 3, so 2 fillers are added. An empty row gets
		// no fillers.
		if (contributorsLayout.getChildCount()!=0) {
			for(int i=5;i>count;i--){
				View view=inflater.inflate(R.layout.contributor_item, null);
				LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.weight = 1.0f;
				view.setVisibility(View.INVISIBLE);
				contributorsLayout.addView(view,lp);
			}
		}
		
		if (contributorsLayout.getChildCount()!=0) {
			contributorsLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stops everything started for this view: the playstate receiver, both players, the album
	 * timer, the progress polling and the lyric playback, so nothing touches destroyed views
	 * afterwards.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(playStateReceiver);
		StreamingMediaPlayer.getInstance().stopPlaying();
		StreamCommentPlayer.getInstance().stopPlay();
		StreamCommentPlayer.getInstance().release();
		if (albumTask!=null) {
			albumTask.cancel();
		}
		albumTimer.cancel();
		musicProgressHandler.removeMessages(0);
		lrcView.stopLrcPlay();
		// Clearing the progressable stops LrcView from asking this fragment for player positions.
		lrcView.setProgressable(null);
	}
	
	/**
	 * Runs on the Timer thread, so the page change is posted to the pager to run on the UI thread;
	 * it advances one page and wraps, e.g. 4 pages at index 3 go to 0, and an empty adapter is
	 * skipped.
	 */
	private class AlbumTask extends TimerTask{

		@Override
		public void run() {
			viewPager.post(new Runnable() {
				
				@Override
				public void run() {
					int count=playAlbumAdapter.getCount();
					if (count==0) {
						return;
					}
					int cur=viewPager.getCurrentItem();
					cur=cur+1;
					cur=cur%count;
					viewPager.setCurrentItem(cur);
				}
			});
			
		}
		
	}
	/**
	 * Created with the fragment, so updateViews and onDestroyView always have a Timer to cancel,
	 * even before any slideshow started.
	 */
	private Timer albumTimer=new Timer();
	
	/**
	 * Needs a non-empty user id; the endpoint depends on the followed flag, but the follow button
	 * only calls this when followed is not 1. On status 200 the icon becomes the message icon and
	 * followed is set to 1.
	 */
	private void doFollow() {
		if (!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
			String url;
			if (playAddition.getFollowed()==1) {
				url="http://api.singapp.example/app/ifollow/remove.json";
			}else {
				url="http://api.singapp.example/app/ifollow/save.json";
			}
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token",SolraLixSnakeApp.user.getToke());
			paras.put("fuid",String.valueOf(sing.getSinger().getUid()));
			// ServerStub.buildURL turns paras into the final request URL, as in every request
			// builder in this class.
			url=ServerStub.buildURL(paras, url);
			StringRequest myReq = new StringRequest(Request.Method.GET,
					url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								try {
									JSONObject jsonObject=new JSONObject(response);
									if (jsonObject!=null&&jsonObject.optInt("status")==200) {
										follow.setImageResource(R.drawable.p_letter_icon);
										playAddition.setFollowed(1);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error != null)
								dLog.d("playfragment", "error:" + error.getMessage());
						}
					});

			myReq.setTag(mRequestGroup);
			SolraLixSnakeApp.queue.add(myReq);
		}
		
	}
	
	/**
	 * Parses the reply's "attachment" into a new PlayAddition, then redraws counts, comments and
	 * contributors; a missing attachment or empty reply leaves the previous data in place.
	 */
	private void getSingAddition() {
		if (sing!=null) {
			StringRequest myReq = new StringRequest(Request.Method.GET,
					getPlayAddingUrl(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response != null && !response.equals("")) {
								try {
									JSONObject jsonObject=new JSONObject(response).optJSONObject("attachment");
									if (jsonObject!=null) {
										playAddition=new PlayAddition();
										playAddition.fillThis(jsonObject);
										// Reset because the recommend target list has just been
										// replaced and the old index may be past its end.
										currentRecPos=0;
										updateViews();
										
										// With no hot comments the whole comment section is
										// hidden; otherwise it is shown and rebuilt.
										if(playAddition.getHotComments().size() == 0) {
											commentParentLayout.setVisibility(View.GONE);
										}else {
											commentParentLayout.setVisibility(View.VISIBLE);
											updateCommentView();
										}
										
										// The photos and contributor areas are hidden only when
										// both challengers and contributors are empty.
										if (playAddition.getChgSings().size()==0&&playAddition.getContributs().size()==0) {
											photosLayout.setVisibility(View.GONE);
											contributorsLayout.setVisibility(View.GONE);
										}else {
											photosLayout.setVisibility(View.VISIBLE);
											contributorsLayout.setVisibility(View.VISIBLE);
											updateChallengeView();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								dLog.d("playfragment", "Get SongsRanks exception");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (error != null)
								dLog.d("playfragment", "error:" + error.getMessage());
						}
					});

			myReq.setTag(mRequestGroup);
			SolraLixSnakeApp.queue.add(myReq);
		}
	}
	
	/**
	 * 去掉请求参数，避免把token写进日志
	 */
	private static String stripQuery(String url) {
		// Returns everything before the first '?', the whole string if there is none, and null for
		// null; e.g. "a/b.json?uid=1" becomes "a/b.json".
		if (url == null) {
			return null;
		}
		int query = url.indexOf('?');
		return query < 0 ? url : url.substring(0, query);
	}
	
	/**
	 * Reads the logged-in user's id and token and the current sing id; the remaining size and
	 * format parameters are fixed strings sent as they stand.
	 */
	private String getPlayAddingUrl(){
		String url = "http://api.singapp.example/app/sing/playaddition.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("singid", String.valueOf(sing.getId()));
		paras.put("nsize","10");
		paras.put("smtfs", "400-300,400-200,400-100");
		paras.put("crmtfs","400-300,400-200,400-100");
		paras.put("camtfs","300-0");
		paras.put("chgssize", "2");
		paras.put("cmtsize", "3");
		paras.put("crtbsize", "8");
		url = ServerStub.buildURL(paras, url);
		// Only the path is logged, through stripQuery.
		dLog.i("url_get", stripQuery(url));
		return url;
	}
	
	/**
	 * On status 200 with addition data present, the win count goes up by one locally, the label is
	 * redrawn and the server's remaining count is stored; any other status shows a failure toast.
	 */
	private void doFlower() {
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getFlowerUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							try {
								JSONObject jsonObject=new JSONObject(response);
								if (jsonObject.optInt("status")==200&&playAddition!=null) {
									JSONObject json=jsonObject.optJSONObject("attachment");
									// The stored rest is what the flower click checks next: when
									// it reaches 0, the hint is shown instead of sending another
									// request.
									int rest=json.optInt("rest");
									playAddition.setWinCount(playAddition.getWinCount()+1);
									likeTxtCount.setText("米花"+"("+playAddition.getWinCount()+")");
									playAddition.setRest(rest);
								}else {
									
									Toast.makeText(SolraLixSnakeApp.app, "操作失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							dLog.d("playfragment", "Get SongsRanks exception");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null)
							dLog.d("playfragment", "error:" + error.getMessage());
					}
				});

		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	private String getFlowerUrl(){
		String url = "http://api.singapp.example/app/ising/flower.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("singid", String.valueOf(sing.getId()));
		url = ServerStub.buildURL(paras, url);
		dLog.d("url_get", stripQuery(url));
		return url;
	}
	
	/**
	 * fav true means the sing is already a favorite, so the unfavorite endpoint is chosen; theid
	 * is taken from the current sing.
	 */
	private String getFavUrl(boolean fav,long sid) {
		String url;
		if (fav) {
			url="http://api.singapp.example/app/ising/unfavorite.json";
		}else {
			url="http://api.singapp.example/app/ising/favorite.json";
		}
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("theid", String.valueOf(sing.getId()));
		url = ServerStub.buildURL(paras, url);
		dLog.d("url_get", stripQuery(url));
		return url;
	}
	
	/**
	 * On status 200 the local FavSingsModel row and the icon are changed together: fav true
	 * deletes the row and shows un_fav, otherwise the row is inserted and fav shown; any other
	 * reply leaves both as they were.
	 */
	private void doFavorite(final boolean fav,final long sid){
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getFavUrl(fav,sid),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							try {
								JSONObject jsonObject=new JSONObject(response);
								if (jsonObject.optInt("status")==200) {
									if (fav) {	
										FavSingsModel.deleteFavBySid(sid);
										ctrl_like.setImageResource(R.drawable.un_fav);
									}else {
										FavSingsModel.insertFavs(sid);
										ctrl_like.setImageResource(R.drawable.fav);
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							dLog.d("playfragment", "Get SongsRanks exception");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null)
							dLog.d("playfragment", "error:" + error.getMessage());
					}
				});

		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	/**
	 * touid is the user at currentRecPos in the addition's user list; doRecommend checks the list
	 * is non-empty before building this.
	 */
	private String getRecommendUrl(){
		String url = "http://api.singapp.example/app/ising/recommend.json";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("singid", String.valueOf(sing.getId()));
		paras.put("nszie", "0");
		paras.put("touid",String.valueOf(playAddition.getUsers().get(currentRecPos).getUid()));
		url = ServerStub.buildURL(paras, url);
		dLog.d("url_get", stripQuery(url));
		return url;
	}
	
	/**
	 * On status 200 the count goes up, a popup names the user just recommended to, and
	 * currentRecPos moves on cyclically: with 3 users, position 2 goes back to 0, so repeated taps
	 * go to each user in turn.
	 */
	private void doRecommend(){
		if (playAddition==null||playAddition.getUsers()==null||playAddition.getUsers().size()<=0) {
			return;
		}
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getRecommendUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							try {
								JSONObject jsonObject=new JSONObject(response);
								if (jsonObject.optInt("status")==200) {
									if (playAddition!=null) {
										playAddition.setRecommendCount(playAddition.getRecommendCount()+1);
										recTxtCount.setText("推荐"+"("+playAddition.getRecommendCount()+")");
									}
									jsonObject=jsonObject.optJSONObject("attachment");
									// The popup uses the user at the current position, read before
									// the index moves on below.
									showRecommendView((ViewGroup) getView().findViewById(R.id.recommend_stub_layout), playAddition.getUsers().get(currentRecPos), sing);
									currentRecPos++;
									if (currentRecPos>=playAddition.getUsers().size()) {
										currentRecPos=0;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							dLog.d("playfragment", "Get SongsRanks exception");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null)
							dLog.d("playfragment", "error:" + error.getMessage());
					}
				});

		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * Index into playAddition.getUsers() for the next recommendation; getSingAddition resets it to
	 * 0 with each new reply.
	 */
	int currentRecPos = 0;
	
	/**
	 * Static, so it uses only its arguments: it replaces the parent's content with a fresh popup,
	 * fills the avatar and HTML message, shows the parent, hides it on tap, and hides it again
	 * after 5000 ms.
	 */
	public static void showRecommendView(final ViewGroup parent,UserModel userInfo,SingModel snapsing){
		String htmlString = "<HTML><font color='white'>您已成功推荐</font><font color='red'>《"+snapsing.getName()+"》</font><font color='white'>给</font><font color='red'>"+userInfo.getNick()+"</font><font color='white'>!</font></font><font color='red'></font></HTML>";
		parent.removeAllViews();
		// Always true after removeAllViews, so the popup is inflated anew on every call.
		if (parent.getChildCount() == 0) {
			View view = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.recommend_song_pop, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = 100;
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			parent.addView(view, lp);
			// Clicks on the popup itself are consumed here, so only taps outside it reach the
			// parent's hide listener.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clicked) {
					
				}
			});
			
		}
		
		  ImageView toUserImage = (ImageView) parent.findViewById(R.id.pop_recommend_to_headface);
		  
		  TextView recommendSongInfo = (TextView) parent.findViewById(R.id.pop_recommend_info);
		
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(userInfo.getHeadface(), 100, 100, 2, 70, "jpg")).placeholder(R.drawable.default_vis).error(R.drawable.default_vis).into(toUserImage);
		
		recommendSongInfo.setText(Html.fromHtml(
				htmlString));
		parent.setVisibility(View.VISIBLE);
		
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		parent.postDelayed(new Runnable() {
			@Override
			public void run() {
				parent.setVisibility(View.GONE);
			}
		}, 5000);
	}
	
	/**
	 * Adds the broadcast's "rest" extra, default 0, to the remaining flower count; broadcasts that
	 * arrive before the first addition reply are dropped.
	 */
	private BroadcastReceiver updateStatusReveiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(UPDATE_SHARE_ACTION)) {
					int rest=intent.getIntExtra("rest", 0);
					if(playAddition!=null){
						playAddition.setRest(playAddition.getRest()+rest);
					}
			}
		}
	};
	/**
	 * Plays four animations at once over 1000 ms: fade from 0.1 to 1, scale from 0.1 to 2 around
	 * the centre, a linear move right by screenwidth / 2 − 100 (440 px on a 1080 px screen), and
	 * an accelerating move up 400 px; the view is hidden when the set ends.
	 */
	public void startRequestAnimation(final View view) {
		 
		 // false keeps each child's own interpolator, so the horizontal move stays linear while
		 // the vertical one accelerates.
		 AnimationSet set = new AnimationSet(false); 
		 
		 TranslateAnimation translateAnimationX = new TranslateAnimation(
				    Animation.ABSOLUTE, 0f,
				    Animation.ABSOLUTE, SolraLixSnakeApp.screenwidth/2-100,
				    Animation.ABSOLUTE, 0f,
				    Animation.ABSOLUTE, 0f);
		 
		 translateAnimationX.setInterpolator(new LinearInterpolator());
		 
		 TranslateAnimation translateAnimationY = new TranslateAnimation(
				    Animation.ABSOLUTE, 0f,
				    Animation.ABSOLUTE, 0f,
				    Animation.ABSOLUTE, 0f,
				    Animation.ABSOLUTE, -400f);
		 
		 translateAnimationY.setInterpolator(new AccelerateInterpolator());
		
		 AlphaAnimation aani = new AlphaAnimation(0.1f, 1.0f);
		 ScaleAnimation sani=new ScaleAnimation(0.1f, 2.0f, 0.1f, 2.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		 
		 set.addAnimation(aani);
		 set.addAnimation(sani);
		 set.addAnimation(translateAnimationX);
		 set.addAnimation(translateAnimationY);
		 set.setDuration(1000);
		 
		 set.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		 
		view.setVisibility(View.VISIBLE);
		view.setAnimation(set);
	 }
	
	 /**
	  * Shows the out-of-flowers hint as HTML; a tap hides it at once, and it hides itself after
	  * 4000 ms.
	  */
	 public void showFlowerHint(){
		 String htmlString = "<HTML><font color='white'>您今天的米花已经用完了,您还可以</font><font color='red'>\"推荐\"</font><font color='white'>其它人，让其它人送给TA</font></HTML>";
		 flowerHintTextView.setVisibility(View.VISIBLE);
		 if (flowerHintTextView!=null) {
			 flowerHintTextView.setText(Html.fromHtml(
						htmlString));
			 flowerHintTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
					}
				});
				flowerHintTextView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (flowerHintTextView!=null) {
							flowerHintTextView.setVisibility(View.GONE);
						}
						
					}
				}, 4000);
		}
		
	 }

	@Override
	public void startActivity(Intent intent) {
		// Every navigation from this fragment, including comments, chat, share, homepage and
		// contest screens, stops the shared player and resets the play icon and seek bar first.
		StreamingMediaPlayer.getInstance().stopPlaying();
		ctrl_play.setImageResource(R.drawable.play);
		seekBar.setProgress(0);
		super.startActivity(intent);
	}
}
