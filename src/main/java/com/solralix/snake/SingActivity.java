/*
 * Runs one karaoke take for the Song passed in the intent: it has the backing track fetched by
 * QueueMusicDownload, counts the singer in, records the voice with KTVRecorder over that track,
 * and then lets the take be previewed and mixed through TWOAACPreview before it is kept on the
 * device or handed to PublishActivity. onFinish is the turning point. Only after a successful
 * download does it choose the count-in path by song type and attach the original-vocal, stop and
 * publish handlers. initMusicPlayer builds a fresh recorder and preview player that share one temp
 * WAV path, and the tuning bars act on whichever pair the fields hold at that moment. Several
 * main-thread Handlers drive the timers (elapsed time, preview position, lyric count-in,
 * backing-track fade-in), and onDestroy clears their queued messages.
 */
package com.solralix.snake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.solralix.ktv.KTVRecorder;
import com.solralix.ktv.KTVUtils;
import com.solralix.ktv.PlayStateListener;
import com.solralix.ktv.ProgressListener;
import com.solralix.snake.entity.Lrc;
import com.solralix.snake.entity.Row;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.net.XFile;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.NetUtil;
import com.solralix.snake.utils.PathUtil;
import com.solralix.snake.utils.QueueMusicDownload;
import com.solralix.snake.utils.UploadFileThread;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.dLog;
import com.solralix.snake.widget.LrcView;
import com.solralix.snake.widget.MusicTrackView;
import com.spoledge.aacdecoder.TWOAACPreview;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Acts as the listener for the recorder (onRecordStatusChanged), the preview player
 * (onPreviewStateChanged), the lyric view (getTimestamp) and the download queue (onFinish).
 */
public class SingActivity extends Activity implements KTVRecorder.RecordStatusListener, PlayStateListener,
		LrcView.Progressable, QueueMusicDownload.DownloadListener {
	private LrcView mLrcView;
	private TextView mRecordTime, mPreviewTime, mDownloadProgress ;
	private KTVRecorder mKTVRecorder;
	private TWOAACPreview previewPlayer;
	private ProgressBar mMusicDownloadProgress;
	private SeekBar mMusicPreviewProgress,mMicroPhoneSeek, mAcommpanySeek, mMusicEffectSeek;
	private SeekBar mMusicMoveSeek;
	private ImageView playMixMedia;
	private View mVoiceMoveLeft, mVoiceMoveRight;
	private TextView mVoiceMoveLabel, mOrigsing, mSaveLocal, mStopRecord, mSaveRecord, mSetMusicEffects;
	private Song mSong;
	private SeekBar mAccentSeek;
	private OnSeekBarChangeListener mAcommpanyListener, mMicroPhoneListener, mAccentListener, mMusicEffectListener;
	private boolean mOrigSingOn = false;
	/**
	 * Timestamp-named WAV file in the record temp directory. The recorder writes it and the
	 * preview player is built on the same path, so the two must always be created with this one
	 * name.
	 */
	private final String RECORD_FILE = String.valueOf(System.currentTimeMillis()) + "record.wav";
	/**
	 * The timestamp value is only an initializer. onCreate replaces it with PathUtil.genRecordPath
	 * for the song, and publishKTV saves the mix to that path.
	 */
	private String CONVERT_FILE = String.valueOf(System.currentTimeMillis()) + "convert.aac";
	private SharedPreferences musicEffectSp;
	/**
	 * Current tuning values in SeekBar units. Volumes are divided by 100 before they reach the
	 * players, pitch indexes the key table in initMusicEffect, and reverb picks one of the preset
	 * cases.
	 */
	private int musicVolume, micVolome, pitch, reverb;
	PopupWindow morePopupWindow;
	private View moreMenu;
	private Cursor cursor;
	View previewMusic;
	View musicLrcLayout;

	private MusicTrackView musicTrackView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.music_record);
		// The song must be present under "song": initSong, initMusicPlayer and onDestroy all
		// dereference it.
		mSong = (Song) this.getIntent().getSerializableExtra("song");
		CONVERT_FILE = PathUtil.genRecordPath(mSong);
		if (!KTVUtils.checkHeadphone(this)) {
			Toast.makeText(SolraLixSnakeApp.app,
					"插入耳机会有更好的效果哦!亲", Toast.LENGTH_SHORT).show();
		}
		// Only created here. The fetch starts in initSong, which runs from onPostCreate, and its
		// result comes back through onFinish.
		download = new QueueMusicDownload();
		// Registered for the whole life of the activity and unregistered first thing in onDestroy.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(mUploadProgressReceiver,
				new IntentFilter(UploadFileThread.UPLOAD_PROGRESS_ACTION));
	}

	protected void onStop() {
		super.onStop();
	};

	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(mUploadProgressReceiver);
		mLrcView.reset();
		// Removes every stored Song row whose songid matches this song, through ActiveAndroid.
		new Delete().from(Song.class).where("songid = ?", mSong.getSongId())
				.execute();
		download.cancel();
		if (previewPlayer != null && previewPlayer.isPlaying()) {
			previewPlayer.stop();
		}
		if (mKTVRecorder != null && mKTVRecorder.isRecording()) {
			mKTVRecorder.stop();
		}
		// Drops every message code each Handler uses, so no queued tick, countdown step or fade
		// step runs against views and players of a destroyed activity.
		this.mMusicPreviewProgressHandler.removeMessages(0);
		this.mMusicProgressHandler.removeMessages(0);
		this.mMusicPreviewProgressHandler.removeMessages(1);
		this.mMusicProgressHandler.removeMessages(1);
		countdownHandler.removeMessages(0);
		countdownHandler.removeMessages(1);
		countdownHandler.removeMessages(2);
		countdownHandler.removeMessages(3);
		countdownHandler.removeMessages(4);
		countdownHandler.removeMessages(5);
		handler.removeMessages(0);
		if (imageView != null) {
			imageView.removeCallbacks(snapCountDown);
		}
		mLrcView.stopLrcPlay();
		musicTrackView.destroy();
		// Stores the tuning once more, so the last bar positions survive even if a change was
		// never followed by a save.
		saveMusicEffectSp();
		
		if (cursor != null) {
			cursor.close();
		}
	};
	
	/**
	 * commit writes synchronously. It is called on every bar change, including the calls made by
	 * the restore in initMusicEffect.
	 */
	private void saveMusicEffectSp()
	{
		SharedPreferences.Editor editor=musicEffectSp.edit();
		
		editor.putInt("musicvolume", musicVolume);
		editor.putInt("micvolume", micVolome);
		editor.putInt("pitch", pitch);
		editor.putInt("reverb", reverb);
		
		editor.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, because initSong inside it needs mSong and download, which onCreate
		// has just set.
		initActivity();
		setResult(RESULT_OK);
	}

	private void initActivity() {
		mLrcView = (LrcView) findViewById(R.id.lrc);
		mLrcView.setLoadingTipText(null);
		mLrcView.setProgressable(null);
		mMusicDownloadProgress = (ProgressBar) findViewById(R.id.progress);
		mOrigsing = (TextView) findViewById(R.id.orig_sing);
		mSaveLocal = (TextView) findViewById(R.id.save_local);
		mSaveLocal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start a second mix. The local-save branch of
				// publishKTV enables it again just before finishing.
				mSaveLocal.setClickable(false);
				if (previewPlayer != null && previewPlayer.isPlaying()) {
					previewPlayer.stop();
				}
				// The 100 ms gap separates stopping the preview from starting the save. publishKTV
				// is skipped if no preview player was ever built.
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (previewPlayer != null) {
							publishKTV(false);
						}
					}
				}, 100);

			}
		});
		moreMenu = findViewById(R.id.music_more);
		moreMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreMenu(moreMenu);
			}
		});
		mSetMusicEffects = (TextView) findViewById(R.id.music_tuning);
		mSetMusicEffects.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the tuning panel. Its content is added by initMusicEffect, and a tap on
				// the surrounding layout or the back key hides it again.
				musicEffectLayout.setVisibility(View.VISIBLE);
			}
		});
		musicEffectLayout = (ViewGroup) findViewById(R.id.music_assistant_layout);
		musicEffectLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				musicEffectLayout.setVisibility(View.GONE);
			}
		});
		previewMusic = findViewById(R.id.preview_layout);
		 musicLrcLayout = findViewById(R.id.music_lrc_layout);
		mDownloadProgress = (TextView) findViewById(R.id.progress_txt);
		mRecordTime = (TextView) findViewById(R.id.music_time);
		mPreviewTime = (TextView) findViewById(R.id.preview_during);
		initRecordViews();
		// Replaces the earlier R.id.progress lookup, so from here on this field refers to the
		// music_download_progress bar.
		mMusicDownloadProgress = (ProgressBar) findViewById(R.id.music_download_progress);
		musicTrackView = (MusicTrackView) findViewById(R.id.music_track_view);
		// MusicTrackView posts its per-line scores to scoreHandler.
		musicTrackView.setmHandler(this.scoreHandler);
		setMusicTrackViewHeight();
		// Must be set before initMusicEffect reads the stored tuning and before any bar change
		// saves it.
		musicEffectSp=getSharedPreferences("effect", MODE_PRIVATE);
		
		initSong();
	}

	/**
	 * Starts a new take in the same activity. Both players are stopped first, the views and
	 * count-in digits are reset, and then type 0 songs get the animated count-in while any other
	 * type starts right away through tryInitEnd.
	 */
	private void recordAgain() {
		if (previewPlayer != null && previewPlayer.isPlaying()) {
			previewPlayer.stop();
		}
		if (mKTVRecorder != null && mKTVRecorder.isRecording()) {
			mKTVRecorder.stop();
		}
		goPreRecord();
		stopInvalidateViews();
		mOrigsing.setText("原唱");
		mOrigSingOn = false;
		reSetCountdownLayout();
		showScoreLayout();
		if (mSong.getType() == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					doNumCountDown();
				}
			});
		} else {
			tryInitEnd();
		}
	}

	ViewGroup countdownLayout, musicEffectLayout;

	/**
	 * Makes every count digit visible again and drops pending steps, so a countdown left from the
	 * previous take cannot hide digits of the new one.
	 */
	private void reSetCountdownLayout() {
		countdownLayout = (ViewGroup) findViewById(R.id.music_countdown_layout);
		countdownLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < countdownLayout.getChildCount(); i++) {
			countdownLayout.getChildAt(i).setVisibility(View.VISIBLE);
		}
		countdownHandler.removeMessages(0);
		countdownHandler.removeMessages(1);
		countdownHandler.removeMessages(2);
		countdownHandler.removeMessages(3);
		countdownHandler.removeMessages(4);
		countdownHandler.removeMessages(5);
	}

	ImageView imageView;

	private void doNumCountDown() {
		dLog.d("countdown", "doNumCountDown");
		mMusicDownloadProgress.setVisibility(View.INVISIBLE);
		imageView = (ImageView) findViewById(R.id.num_count);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.drawable.num_count);
		final AnimationDrawable animDrawable = (AnimationDrawable) imageView
				.getDrawable();
		// The posted runnable loads the lyrics and track views and starts the animation once the
		// view's queue runs.
		imageView.post(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dLog.i("nosing", "initmusicview");
						SingActivity.this.findViewById(R.id.progress_layout)
								.setVisibility(View.GONE);
						initMusicViews();
					}
				});
				animDrawable.start();
			}
		});
		// After 3000 ms snapCountDown builds the players and starts recording.
		imageView.postDelayed(snapCountDown, 3000);
	}

	/**
	 * Shared by doNumCountDown and onDestroy, which removes it from imageView. It creates the
	 * recorder/preview pair, starts recording 200 ms later and hands the new recorder to the track
	 * view.
	 */
	Runnable snapCountDown = new Runnable() {

		@Override
		public void run() {
			initMusicPlayer();
			SingActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					dLog.i("nosing", "startRecord");
					startRecord();
				}
			}, 200);
			musicTrackView.setmKTVRecorder(mKTVRecorder);
			imageView.setVisibility(View.GONE);
		}
	};

	/**
	 * The panel and its four listeners are built only once, when the layout is empty. Later calls
	 * reuse them, and because the listeners read the mKTVRecorder and previewPlayer fields each
	 * time they run, they always act on the newest pair.
	 */
	private void initMusicEffect() {
		if(musicEffectLayout.getChildCount()==0){
			View view = LayoutInflater.from(SingActivity.this).inflate(
					R.layout.music_tuning, null);
			mAcommpanySeek = (SeekBar) view
					.findViewById(R.id.music_accompany_vol_seekbar);
			mMicroPhoneSeek = (SeekBar) view
					.findViewById(R.id.music_mike_vol_seekbar);
			mAccentSeek = (SeekBar) view
					.findViewById(R.id.music_accent_vol_seekbar);
			mMusicEffectSeek = (SeekBar) view
					.findViewById(R.id.music_special_seekbar);
			mMusicMoveSeek = (SeekBar) view
					.findViewById(R.id.music_move_voice_seekbar);
			mVoiceMoveLeft = view.findViewById(R.id.music_move_voice_left);
			mVoiceMoveRight = view.findViewById(R.id.music_move_voice_right);
			mVoiceMoveLabel = (TextView) view
					.findViewById(R.id.music_movevoice_label);
			musicEffectLayout.addView(view);
			// swallow clicks so they don't reach the dismissing parent layout
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			

			mAcommpanySeek
					.setOnSeekBarChangeListener(mAcommpanyListener = new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Only drags by the user reach the recorder. The programmatic restore
							// below passes false, so it updates only previewPlayer.
							if (fromUser) {
								mKTVRecorder.setMusicVolume(progress
										* 1.0f / 100);
							}
							// Progress is scaled to a fraction, e.g. 50 becomes 0.5.
							previewPlayer.setMusicVolume(progress
									* 1.0f / 100);
							musicVolume=progress;
							saveMusicEffectSp();
						}
					});
			mMicroPhoneSeek
					.setOnSeekBarChangeListener(mMicroPhoneListener = new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							previewPlayer.setRecordVolume(progress
									* 1.0f / 100);
							micVolome=progress;
							saveMusicEffectSp();
						}
					});
			mAccentSeek
					.setOnSeekBarChangeListener(mAccentListener = new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Nine entries indexed directly by progress, rising through 1.0 at
							// index 4, which is the stored default. The bar's range must therefore
							// stay within 0–8.
							double[] keys = { 0.7937005259840998,
									0.8408964152537145, 0.8908987181403393,
									0.9438743126816935, 1.0,
									1.0594630943592953, 1.122462048309373,
									1.189207115002721, 1.2599210498948732 };
							mKTVRecorder.setMusicPitch((float) keys[progress]);
							previewPlayer.setMusicPitch((float) keys[progress]);
							pitch=progress;
							saveMusicEffectSp();
						}
					});
			mMusicEffectSeek
					.setOnSeekBarChangeListener(mMusicEffectListener = new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Each bar position selects a fixed argument pair for setRecordReverb,
							// and position 0 passes zeros. Any other position changes nothing but
							// is still stored.
							switch (progress) {
							case 0:
								previewPlayer.setRecordReverb(0, 0.0f);
								break;
							case 1:
								previewPlayer.setRecordReverb(290, 0.5f);
								break;
							case 2:
								previewPlayer.setRecordReverb(450, 0.4f);
								break;
							case 3:
								previewPlayer.setRecordReverb(920, 0.18f);
								break;
							case 4:
								previewPlayer.setRecordReverb(270, 0.56f);
							default:
								break;
							}
							reverb=progress;
							saveMusicEffectSp();
						}
					});
		}
		// Attached again on every call. It reacts only to user drags, because the two step buttons
		// call setMoveVoiceProgress themselves.
		mMusicMoveSeek
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					setMoveVoiceProgress();
				}
			}
		});
mVoiceMoveLeft.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		// Steps by 2 ms. SeekBar clamps the value at its ends, so repeated taps stop at the limit.
		mMusicMoveSeek.setProgress(mMusicMoveSeek.getProgress() - 2);
		setMoveVoiceProgress();
	}
});
mVoiceMoveRight.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		mMusicMoveSeek.setProgress(mMusicMoveSeek.getProgress() + 2);
		setMoveVoiceProgress();
	}
});
		// A stored volume of 0 is treated as unset and replaced by 50. The setProgress calls below
		// show the values, and the listeners above, called for each bar, apply them to this take's
		// recorder and previewPlayer and save them again. A bar that already shows its value, as
		// on a retake, fires no listener by itself.
		musicVolume=musicEffectSp.getInt("musicvolume", 50);
		if(musicVolume==0)
			musicVolume=50;
		micVolome=musicEffectSp.getInt("micvolume", 50);
		if(micVolome==0)
			micVolome=50;
		
		pitch=musicEffectSp.getInt("pitch", 4);
		reverb=musicEffectSp.getInt("reverb", 0);

		mMicroPhoneSeek.setProgress(micVolome);
		mAcommpanySeek.setProgress(musicVolume);
		mAccentSeek.setProgress(pitch);
		mMusicEffectSeek.setProgress(reverb);
		mMicroPhoneListener.onProgressChanged(mMicroPhoneSeek, mMicroPhoneSeek.getProgress(), false);
		mAcommpanyListener.onProgressChanged(mAcommpanySeek, mAcommpanySeek.getProgress(), false);
		mAccentListener.onProgressChanged(mAccentSeek, mAccentSeek.getProgress(), false);
		mMusicEffectListener.onProgressChanged(mMusicEffectSeek, mMusicEffectSeek.getProgress(), false);
		setMoveVoiceProgress();
		mKTVRecorder.setMusicVolume(musicVolume);
	}

	/**
	 * The bar's centre, 500, means no shift. Progress 620 gives +120, labelled as the voice moving
	 * 120 ms later. Progress 380 gives −120, labelled as 120 ms earlier. Exactly 500 shows the
	 * plain label and passes offset 0 to the preview player.
	 */
	private void setMoveVoiceProgress() {
		int progress = mMusicMoveSeek.getProgress();
		int value = progress - 500;
		if (value > 0) {
			mVoiceMoveLabel.setText("人声向后移动" + Math.abs(value) + "毫秒");
		} else if (value < 0) {
			mVoiceMoveLabel.setText("人声向前移动" + Math.abs(value) + "毫秒");
		} else {
			mVoiceMoveLabel.setText("移动人声");
		}
		previewPlayer.setRecordOffset(value);
	}

	private void setMusicTrackViewHeight() {
		ViewGroup.LayoutParams vlp = musicTrackView.getLayoutParams();
		// One sixth of the screen height, e.g. 1920 px gives 320 px.
		vlp.height = SolraLixSnakeApp.screenheight / 6;
		musicTrackView.setLayoutParams(vlp);
	}

	/**
	 * Same sequence as snapCountDown without the 3 s animation. The views are loaded on the UI
	 * thread, the players are built, and recording starts 200 ms later.
	 */
	private void tryInitEnd() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dLog.i("nosing", "initmusicview");
				SingActivity.this.findViewById(R.id.progress_layout)
						.setVisibility(View.GONE);
				initMusicViews();
			}
		});
		initMusicPlayer();
		getWindow().getDecorView().postDelayed(new Runnable() {

			@Override
			public void run() {
				dLog.i("nosing", "startRecord");
				startRecord();
			}
		}, 200);
		musicTrackView.setmKTVRecorder(mKTVRecorder);
	}

	private QueueMusicDownload download;

	private void initSong() {
		TextView title = (TextView) findViewById(R.id.music_title);
		title.setText(mSong.getSongName());
		// Stores the remote and local paths of the accompaniment and original tracks.
		musicPath = Song.getPath(mSong.getAaac());
		musicFile = PathUtil.getAccompanyPath(mSong);
		origPath = Song.getPath(mSong.getOaac());
		origFile = PathUtil.getOrigPath(mSong);
		musicTrackView.setmKTVRecorder(mKTVRecorder);
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		// Starts the fetch with this activity as listener and the progress bar for feedback.
		download.onGetSongInfo(mSong, this, mMusicDownloadProgress);
	}

	private void initMusicPlayer() {
		dLog.i("nosing", "initMusicPlayer in");
		// Any previous pair is stopped before it is replaced, so a retake never leaves the old
		// recorder or player running.
		if (mKTVRecorder != null && mKTVRecorder.isRecording()) {
			mKTVRecorder.stop();
		}
		if (previewPlayer != null && previewPlayer.isPlaying()) {
			previewPlayer.stop();
		}
		mKTVRecorder = new KTVRecorder();

		previewPlayer = new TWOAACPreview();
		previewPlayer.setPlayStateListener(this);

		// The recorder and the preview player are given the same three paths: accompaniment, temp
		// voice WAV and original track.
		mKTVRecorder.tonCreate(PathUtil.getAccompanyPath(mSong),
				Utils.getRecordTempPath() + "/" + RECORD_FILE, PathUtil.getOrigPath(mSong),
				this);

		previewPlayer.tonCreate(PathUtil.getAccompanyPath(mSong),
				Utils.getRecordTempPath() + "/" + RECORD_FILE,PathUtil.getOrigPath(mSong));

		// initMusicEffect touches views, so it is posted to the UI thread, and it applies the
		// stored tuning to the new pair.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initMusicEffect();
			}
		});
		dLog.i("nosing", "initMusicPlayer out");
	}

	private void initMusicViews() {
		mLrcView.loadLrc(mSong.getLrc());
		// The count-in is timed from the first lyric row, measured from when this method runs.
		musicTrackView.loadLrc(mSong.getLrc(), mSong.getScore());
		Lrc lrc = musicTrackView.getLrc();
		countdownLayout = (ViewGroup) findViewById(R.id.music_countdown_layout);
		if (lrc != null && lrc.getRows() != null && lrc.getRows().size() > 0) {
			Row row = lrc.getRows().get(0);
			// E.g. a first row at 8000 ms sends step 5 at 3000 ms, then steps 4, 3, 2 and 1 follow
			// at 4000, 5000, 6000 and 7000 ms.
			if (row.getStartTime() >= 5000) {
				countdownHandler.sendEmptyMessageDelayed(5,
						row.getStartTime() - 5000);
			} else {
				int beforeTime = row.getStartTime();
				// Shorter leads hide the extra digits at once. E.g. 2500 ms hides 4 and 5, then
				// step 3 runs at 1000 ms, 2 at 2000 ms and 1 at 3000 ms. A negative start time
				// matches no branch and schedules nothing.
				if (beforeTime < 1000 && beforeTime >= 0) {
					countdownHandler.sendEmptyMessageDelayed(1,
							row.getStartTime());
					countdownLayout.findViewById(R.id.count_2).setVisibility(
							View.GONE);
					countdownLayout.findViewById(R.id.count_3).setVisibility(
							View.GONE);
					countdownLayout.findViewById(R.id.count_4).setVisibility(
							View.GONE);
					countdownLayout.findViewById(R.id.count_5).setVisibility(
							View.GONE);
				} else if (beforeTime < 2000 && beforeTime >= 1000) {
					countdownLayout.findViewById(R.id.count_3).setVisibility(
							View.GONE);
					countdownLayout.findViewById(R.id.count_4).setVisibility(
							View.GONE);
					countdownLayout.findViewById(R.id.count_5).setVisibility(
							View.GONE);
					countdownHandler.sendEmptyMessageDelayed(2, 1000);
				} else if (beforeTime < 3000 && beforeTime >= 2000) {
					countdownLayout.findViewById(R.id.count_4).setVisibility(
							View.GONE);
					countdownLayout.findViewById(R.id.count_5).setVisibility(
							View.GONE);
					countdownHandler.sendEmptyMessageDelayed(3, 1000);
				} else if (beforeTime < 4000 && beforeTime >= 3000) {
					countdownLayout.findViewById(R.id.count_5).setVisibility(
							View.GONE);
					countdownHandler.sendEmptyMessageDelayed(4, 1000);
				} else if (beforeTime < 5000 && beforeTime >= 4000) {
					countdownHandler.sendEmptyMessageDelayed(5, 1000);
				}
			}

		} else {
			// With no lyric rows there is nothing to count into, so the digits are hidden.
			countdownLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The layout switch is posted to the UI thread, while doRecord runs on the calling thread.
	 */
	private void startRecord() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				goRecording();
			}
		});
		doRecord();
	}

	private void goRecording() {
		mSaveRecord.setVisibility(View.GONE);
		previewMusic.setVisibility(View.GONE);
		mSaveLocal.setVisibility(View.GONE);
		findViewById(R.id.music_track_layout).setVisibility(View.VISIBLE);
		mOrigsing.setVisibility(View.VISIBLE);
		mStopRecord.setVisibility(View.VISIBLE);
		musicLrcLayout.setVisibility(View.VISIBLE);
		musicTrackView.setVisibility(View.VISIBLE);
		mRecordTime.setVisibility(View.VISIBLE);
	}

	private void goRecorded() {
		mSaveRecord.setVisibility(View.VISIBLE);
		previewMusic.setVisibility(View.VISIBLE);
		mSaveLocal.setVisibility(View.VISIBLE);
		findViewById(R.id.music_track_layout).setVisibility(View.GONE);
		mOrigsing.setVisibility(View.GONE);
		mStopRecord.setVisibility(View.GONE);
		musicTrackView.setVisibility(View.GONE);
		mRecordTime.setVisibility(View.GONE);
		stopInvalidateViews();
		// Re-enables the stop button, which its click handler disables while the confirmation
		// dialog is open.
		mStopRecord.setClickable(true);
	}

	private void initRecordViews() {
		mStopRecord = (TextView) findViewById(R.id.stop_record);
		mSaveRecord = (TextView) findViewById(R.id.publish);
		playMixMedia = (ImageView) findViewById(R.id.preview);
		playMixMedia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				preview();
			}
		});
		mMusicPreviewProgress = (SeekBar) findViewById(R.id.progress);
		mMusicPreviewProgress
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Seeking works only while the preview plays. The target is duration ×
						// progress / 100, e.g. 180000 ms at 50 gives 90000 ms, shown as "01:30".
						if (fromUser) {
							if (previewPlayer != null
									&& previewPlayer.isPlaying()) {
								SimpleDateFormat formatter = new SimpleDateFormat(
										"mm:ss");
								// UTC keeps the mm:ss formatter from adding the local offset to
								// what is a duration, not a time of day.
								formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
								long during = (previewPlayer.getDuration()
										* progress / 100);
								previewPlayer.setTimestamp(during);
								mPreviewTime.setText(formatter.format(during)
										+ "/"
										+ formatter.format(previewPlayer
												.getDuration()));
							}
						}
					}
				});
		goPreRecord();
	}

	private void stopInvalidateViews() {
		mLrcView.stopLrcPlay();
		mLrcView.reset();
		musicTrackView.reset();
	}

	private void goPreRecord() {
		mRecordTime.setText("00:00");
		// Stops the elapsed-time ticks. Message 1 then zeroes start, so the next take's clock
		// starts again from 00:00.
		mMusicProgressHandler.removeMessages(0);
		mMusicProgressHandler.sendEmptyMessage(1);
	}

	/**
	 * Toggles the preview. Before playing, it copies the recorder's timing (record start, music
	 * start, stop and play time) so the mix lines up with what was recorded.
	 */
	private void preview() {
		if (previewPlayer != null && previewPlayer.isPlaying()) {
			previewPlayer.stop();
		} else {
			previewPlayer.setRecordStartTime(mKTVRecorder.getRecordStartTime());
			previewPlayer.setMusicStartTime(mKTVRecorder.getMusicStartTime());
			previewPlayer.setMusicStopTime(mKTVRecorder.getMusicStopTime());
			previewPlayer.setMusicPlayTime(mKTVRecorder.getMusicPlayTime());
			previewPlayer.playAsync();
		}
		// The button and the position ticks follow isPlaying as read right after the toggle.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (previewPlayer.isPlaying()) {
					playMixMedia.setImageResource(R.drawable.stop_btn);
					SingActivity.this.mMusicPreviewProgressHandler
							.sendEmptyMessage(0);
				} else {
					playMixMedia.setImageResource(R.drawable.play_btn);
				}
			}
		});
	}

	private void playPreviewCompletion() {
		playMixMedia.setImageResource(R.drawable.play_btn);
		mMusicPreviewProgress.setProgress(0);
	}

	/**
	 * Message 0 updates the recording clock and reschedules itself every 200 ms, whether or not
	 * recording is on, until removeMessages(0). Message 1 zeroes start.
	 */
	private Handler mMusicProgressHandler = new Handler() {
		private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		public long start, duration = -1;
		public String totalms = "";

		{
			start = 0;
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A start of 0 means the clock is not running, so the first tick stamps the
				// current time.
				if (start == 0) {
					start = System.currentTimeMillis();
				}
				if (mKTVRecorder.isRecording()) {

					String ms = formatter
							.format(System.currentTimeMillis() - start);
					// -1 marks "not fetched yet". The total is read from the recorder once and
					// reused by every later take of this activity.
					if (duration == -1) {
						duration = mKTVRecorder.getDuration();
						totalms = formatter.format(duration);
					}
					mRecordTime.setText(SolraLixSnakeApp.app
							.getString(R.string.music_recording)
							+ ms
							+ "/"
							+ totalms);
				}
				sendEmptyMessageDelayed(0, 200);
				break;
			case 1:
				start = 0;
				break;
			}
		}

	};

	/**
	 * Estimates the preview position by adding 200 ms to cur per tick instead of asking the
	 * player. E.g. a 240000 ms duration with cur at 60000 gives progress 25. Errors are ignored so
	 * the ticks keep going.
	 */
	private Handler mMusicPreviewProgressHandler = new Handler() {
		private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		long cur = 0;
		{
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				try {
					if (previewPlayer != null) {
						cur += 200;

						int progress = (int) (((float) cur * 1.0f / previewPlayer
								.getDuration()) * 100);
						mMusicPreviewProgress.setProgress(progress);
						mPreviewTime.setText(formatter.format(cur) + "/"
								+ formatter.format(previewPlayer.getDuration()));
					}
				} catch (Exception e) {
				}
				sendEmptyMessageDelayed(0, 200);
				break;
			// End of preview: zeroes cur and resets the button and the bar.
			case 1:
				cur = 0;
				playPreviewCompletion();
				break;
			}
		}

	};

	/**
	 * Starts the backing-track fade-in and calls record(). If the recorder reports that it is not
	 * recording afterwards, the take counts as over and the listen layout is shown, which is why
	 * the stop paths also call this.
	 */
	private void doRecord() {
		handler.sendEmptyMessage(0);
		if (mKTVRecorder != null) {
			mKTVRecorder.record();
			if (!mKTVRecorder.isRecording()) {
				showListenLayout();
			}
		}
	}

	/**
	 * Fades the backing track in. Each 40 ms tick adds 40 × musicVolume / 200000, and the target
	 * is musicVolume / 100, so for any nonzero volume it takes 50 ticks, about 2 s. E.g. with 50
	 * it adds 0.01 per tick up to 0.5.
	 */
	private Handler handler = new Handler() {
		public float nowvol = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			float increase = (float) (musicVolume * 1.0 / 200000.0);
			nowvol += 40 * increase;
			if (mKTVRecorder != null
					&& nowvol <= ((musicVolume * 1.0f) / 100.0f)) {
				mKTVRecorder.setMusicVolume(nowvol);
				sendEmptyMessageDelayed(0, 40);
				dLog.d("increase", String.valueOf(nowvol));
			} else {
				// Resets the level so the next fade starts from silence.
				nowvol = 0;
				removeMessages(0);
			}
		}

	};

	/**
	 * Reads an asset as text, drops lines that are blank after trimming and ends each kept line
	 * with CRLF. Any failure returns an empty string.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			Result = "";
			while ((line = bufReader.readLine()) != null)
				if (!line.trim().equals(""))
					Result += line + "\r\n";
		} catch (Exception e) {
			e.printStackTrace();
			Result = "";
		}
		return Result;
	}

	/**
	 * Code 1 restarts the track view, lyrics and clock. Code 2 stops the lyrics and clock. Code 4
	 * also ends the take through doRecord and switches to the recorded layout on the UI thread.
	 * Any other code is ignored.
	 */
	public void onRecordStatusChanged(int state) {
		if (state == 1) {
			musicTrackView.restart();
			musicTrackView.start();
			mLrcView.beginLrcPlay();
			mMusicProgressHandler.sendEmptyMessage(0);
		} else if (state == 2) {
			mLrcView.stopLrcPlay();
			mMusicProgressHandler.removeMessages(0);
		} else if (state == 4) {
			mLrcView.stopLrcPlay();
			mMusicProgressHandler.removeMessages(0);
			doRecord();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					goRecorded();
				}
			});
		}
	}

	/**
	 * Message N hides digit count_N and schedules N−1 one second later. Message 1 hides the last
	 * digit and ends the chain.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				countdownLayout.findViewById(R.id.count_1).setVisibility(
						View.GONE);
				break;
			case 2:
				countdownLayout.findViewById(R.id.count_2).setVisibility(
						View.GONE);
				countdownHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			case 3:
				countdownLayout.findViewById(R.id.count_3).setVisibility(
						View.GONE);
				countdownHandler.sendEmptyMessageDelayed(2, 1000);
				break;
			case 4:
				countdownLayout.findViewById(R.id.count_4).setVisibility(
						View.GONE);
				countdownHandler.sendEmptyMessageDelayed(3, 1000);
				break;
			case 5:
				countdownLayout.findViewById(R.id.count_5).setVisibility(
						View.GONE);
				countdownHandler.sendEmptyMessageDelayed(4, 1000);
				break;

			}
		}
	};
	Handler scoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Expects a Bundle with "unitscore" and "totalscore". Under 60 gets the keep-trying
			// hint, 60–89 the good hint (e.g. 75) and 90 or more the top hint.
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				int unitScore = bundle.getInt("unitscore");
				int totalScore = bundle.getInt("totalscore");
				String hintStr = "";
				if (unitScore < 60) {
					hintStr = "(继续努力!)";
				} else if (unitScore >= 60 && unitScore < 90) {
					hintStr = "(不错哦!)";
				} else {
					hintStr = "(太棒了!)";
				}
				TextView unitScoreView = (TextView) findViewById(R.id.unit_score);
				TextView totalScoreView = (TextView) findViewById(R.id.total_score);
				unitScoreView.setText("单句得分:" + unitScore + "分" + hintStr);
				totalScoreView.setText("总得分:" + totalScore + "分");
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// Back first closes the tuning panel and consumes the key. Otherwise it stops preview and
		// recording before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			View mMusicAssView = findViewById(R.id.music_assistant_layout);
			if (mMusicAssView.getVisibility() == View.VISIBLE) {
				mMusicAssView.setVisibility(View.GONE);
				back = true;
			} else {
				if (previewPlayer != null && previewPlayer.isPlaying()) {
					previewPlayer.stop();
				}
				if (mKTVRecorder != null && mKTVRecorder.isRecording()) {
					mKTVRecorder.stop();
				}
				back = super.onKeyDown(keyCode, event);
			}
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	public void onPreviewStateChanged(int state) {
		// Codes 3 and 4 end the preview: the ticks stop, message 1 resets the button and bar, and
		// the lyrics stop. Code 2 starts the lyrics.
		if (state == 3
				|| state == 4) {
			mMusicPreviewProgressHandler.removeMessages(0);
			mMusicPreviewProgressHandler.sendEmptyMessage(1);
			mLrcView.stopLrcPlay();
		} else if (state == 2) {
			mLrcView.beginLrcPlay();
		}

	}

	@Override
	public long getTimestamp() {
		// Gives the lyric view its time, and 0 until a recorder exists.
		if (mKTVRecorder != null) {
			return mKTVRecorder.getTimeStmap();
		}
		return 0;
	}

	/**
	 * Once a take ends, the preview starts playing at once and the score panel is hidden.
	 */
	private void showListenLayout() {
		preview();
		hideScoreLayout();
		mMusicProgressHandler.sendEmptyMessage(0);
	}

	boolean convert = false, origdownloaded = false;

	/**
	 * Shows a blocking progress overlay, then mixes on a new thread with previewPlayer.save. UI
	 * updates go through runOnUiThread. With publish false it saves and finishes; otherwise it
	 * goes through login to PublishActivity.
	 */
	private void publishKTV(final boolean publish) {
		final View view = findViewById(R.id.progress_layout);
		view.setVisibility(View.VISIBLE);
		mMusicDownloadProgress.setVisibility(View.VISIBLE);
		// swallow clicks on the progress overlay
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mMusicDownloadProgress.setProgress(0);
		mSaveRecord.setClickable(false);
		new Thread(new Runnable() {
			public void run() {
				System.out.println("fantang start");
				ProgressListener mixl = new ProgressListener() {
					private int lastProgress = -1;

					@Override
					public void onProgress(final int progress) {
						// Repeated values are skipped, so each distinct percentage posts only one
						// UI update.
						if (progress != lastProgress) {
							SingActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									// For an int progress this text is just the percentage: 37
									// gives 3700 / 100 = 37. The bar gets progress × 3.6, so 37
									// gives 133.
									mDownloadProgress.setText(
											(int) (progress * 100.0f) / 100
													+ "%\r\n正在合成");
									mMusicDownloadProgress
											.setProgress((int) (progress * 360.0f / 100.0f));
									dLog.d(
											"progress",
											"mix="
													+ (int) (progress * 360.0f / 100.0f));
								}
							});
							lastProgress = progress;
						}
					}

				};
				previewPlayer.setCombineProgressListener(mixl);
				previewPlayer.save(CONVERT_FILE);
				if (!publish) {
					SingActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mSaveLocal.setClickable(true);
							Toast.makeText(SolraLixSnakeApp.app, "已保存到本地录音", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
					
				} else {
					final XFile file = new XFile();
					file.setFullPath(CONVERT_FILE);
					SingActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Publishing requires login. The callback re-enables the publish
							// button and starts PublishActivity only if the mixed file is not
							// empty, and otherwise shows a too-small toast.
							LoginHelper.login(SingActivity.this,new OnClickListener() {
								
								@Override
								public void onClick(View view) {
									mSaveRecord.setClickable(true);
									if(new File(CONVERT_FILE).length()>0){
									Intent intent = new Intent(SingActivity.this,
											PublishActivity.class);
									intent.putExtra("song", mSong);
									intent.putExtra("record", file);
									startActivity(intent);
									finish();
									}else {
										Toast.makeText(SolraLixSnakeApp.app, "文件内容太小", Toast.LENGTH_SHORT).show();
									}
								}
							});
							
						}
					});

				}
				
			}
		}).start();

	}

	@Override
	public void onFinish(int result, Song s) {
		dLog.i("nosing", "result:" + result);
		// Only result 0 goes on. Type 1 songs start at once, type 0 songs get the animated
		// count-in, and the buttons below work only after this point.
		if (result == 0) {
			dLog.d("countdown", "finish");
			if (mSong.getType() == 1) {
				tryInitEnd();
			} else if (mSong.getType() == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						doNumCountDown();
					}
				});
			}
			mOrigsing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mOrigSingOn and the label flip together on each tap. recordAgain resets them to
					// false and "原唱".
					if (mOrigSingOn) {
						mOrigsing.setText("原唱");
					} else {
						mOrigsing.setText("伴奏");
					}
					mOrigSingOn = !mOrigSingOn;
					if (mKTVRecorder != null) {
						mKTVRecorder.triggerOrig();
					}
				}
			});
			mStopRecord.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled while the dialog is open. Cancel re-enables it, and confirming
					// reaches goRecorded, which re-enables it too.
					mStopRecord.setClickable(false);
					mSaveRecord.setClickable(true);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SingActivity.this);
					builder.setTitle(getString(R.string.prompt));
					builder.setMessage("当前歌曲还没结束，确认要完成录制吗？");
					builder.setCancelable(false);
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mStopRecord.setClickable(true);
									dialog.dismiss();
								}
							});
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming ends the take through doRecord, shows the
									// recorded layout and stops the clock ticks.
									doRecord();
									goRecorded();
									mMusicProgressHandler.removeMessages(0);
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();

				}
			});
			mSaveRecord.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSaveRecord.setClickable(false);
					// The network is checked before any mixing. After stopping the preview, the
					// save waits 1000 ms before publishKTV.
					if (NetUtil.getInstance(SolraLixSnakeApp.app)
							.checkNetwork()) {
						if (previewPlayer != null
								&& previewPlayer.isPlaying()) {
							previewPlayer.stop();
						}
						v.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (previewPlayer != null) {
									publishKTV(true);
								}
							}
						}, 1000);
					} else {
						mSaveRecord.setClickable(true);
						Toast.makeText(
								SolraLixSnakeApp.app,
								SolraLixSnakeApp.app.getResources().getString(
										R.string.network_exception),
								Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	}

	BroadcastReceiver mUploadProgressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
			// Integer arithmetic maps upload percent 0–100 onto bar values 70–100, e.g. 50 → 15 →
			// 85 and 33 → 9 → 79.
			progress = progress * 30 / 100;
			mMusicDownloadProgress.setProgress(progress + 70);
			dLog.d("upload", progress + "");
		}
	};

	String musicPath, origPath, musicFile, origFile;

	/**
	 * Clears the score texts for a new take. The values come back through scoreHandler.
	 */
	private void showScoreLayout() {
		findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
		TextView unitScoreView = (TextView) findViewById(R.id.unit_score);
		TextView totalScoreView = (TextView) findViewById(R.id.total_score);
		unitScoreView.setText("");
		totalScoreView.setText("总得分:0分");
	}

	private void hideScoreLayout() {
		findViewById(R.id.score_layout).setVisibility(View.GONE);
	}

	/**
	 * Each tap toggles the menu: with no popup it creates and shows one, and otherwise it
	 * dismisses it. Each action also dismisses and clears the field, so the next tap builds a
	 * fresh popup.
	 */
	private void showMoreMenu(View view) {
		LinearLayout layout = (LinearLayout) View.inflate(this,
				R.layout.more_menu_pop, null);
		if (morePopupWindow == null) {
			morePopupWindow = new PopupWindow(layout,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			morePopupWindow.showAsDropDown(view);
			morePopupWindow.setOutsideTouchable(true);
			layout.findViewById(R.id.detail_report)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogMag.showMusicReportDlg(
									String.valueOf(mSong.getSongId()), 58,
									SingActivity.this);
							morePopupWindow.dismiss();
							morePopupWindow=null;
						}
					});
			layout.findViewById(R.id.music_record_again)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							recordAgain();
							morePopupWindow.dismiss();
							morePopupWindow=null;
						}
					});
		} else {
			morePopupWindow.dismiss();
			morePopupWindow=null;
		}
	}

}
