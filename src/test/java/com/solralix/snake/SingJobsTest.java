/*
 * Runs the sing tab, the song catalogue, accompaniment downloads, recording, local takes and
 * publishing by giving Phone.play a list of commands and splitting its printed output into one
 * screen per command. Tests check each screen for the views, toasts and activities it should show,
 * and also check what the run left behind: files under the record, music and base paths, the "idb"
 * and "effect" preferences, catalogue tables, EventBus progress events, posted notifications, and
 * fields read by reflection from the player of the last SingActivity created. Some tests prepare
 * state before the run, such as preferences or an empty recording file, so the app starts from it.
 */
package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.activeandroid.query.Select;
import com.solralix.snake.data.DownloadProgressEvent;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.SongLrc;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.PathUtil;
import com.solralix.snake.utils.Utils;

import de.greenrobot.event.EventBus;
import standin.phone.Phone;

/** The sing jobs (S1-S3, S5-S11, DB1, DB3), each run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SingJobsTest {

	/** Screen i is what the handset printed after the i-th command (0: the start). */
	private static List<String> screens(String printed) {
		// Splitting on each "\n> " makes index 0 the start and index i the output after command i;
		// play("wait 3000", "tap x") gives three screens.
		return Arrays.asList(printed.split("\n> "));
	}

	private static void seen(String screen, String... texts) {
		for (String t : texts) {
			// The message holds the whole screen, so a failure shows what was there instead.
			assertTrue(t + " in\n" + screen, screen.contains(t));
		}
	}

	private static String[] recordFiles() {
		String[] names = new File(Utils.getRecordPath()).list();
		// File.list gives null when the folder does not exist yet, which here counts as no
		// recordings.
		return names == null ? new String[0] : names;
	}

	@Test
	public void singTabSwitchesItsThreeTabsAndARecommendedSongOpensTheSinging() throws Exception {
		// Commands 1-8, so s.get(3) follows "wait 2000", s.get(4) "tap my_com", and s.get(8) the
		// tap on the recommended song.
		List<String> s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap my_com",
				"tap local_recorder_view", "tap select_song", "wait 1000", "tap \"星光下的约定\""));
		seen(s.get(3), "[SingHomeFragment, SelectSongsFragment]", "TextView#select_song \"点歌\"",
				"TextView#my_com \"我的伴奏\"", "TextView#local_recorder_view \"本地录音\"", "\"歌星点歌\"", "\"分类点歌\"",
				"TextView#song_name \"星光下的约定\"", "TextView#song_time \"03:35\"");
		seen(s.get(4), "[SingHomeFragment, AcommpanyFragment]", "XListView#my_accompany_listview");
		seen(s.get(5), "[SingHomeFragment, LocalRecordFragment]", "XListView#local_record_listview");
		seen(s.get(7), "[SingHomeFragment, SelectSongsFragment]", "TextView#song_name \"星光下的约定\"");
		seen(s.get(8), "activity: SingActivity", "TextView#music_title \"星光下的约定\"", "TextView#stop_record \"完成\"");
	}

	@Test
	public void catalogueIsDownloadedAndBrowsedByArtistAndCategoryAndAClipUnderASecondCannotPlay() throws Exception {
		// Sixteen commands: artist tag 2 with a singer and a short clip, three backs to Home, then
		// a category and a song in it.
		List<String> s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap star_select_songs",
				"item artst_tag_listview 2", "wait 1000", "tap \"程远\"", "wait 1000", "tap \"试音片段\"", "back", "back",
				"back", "tap cat_select_songs", "tap \"儿歌\"", "wait 1000", "tap \"纸飞机\""));
		seen(s.get(4), "activity: SelectSongsActivity [SelectSongsListFragment]", "TextView#title \"歌星点歌\"",
				"TextView#tag_name \"全部\"", "TextView#tag_name \"华语男歌手\"", "TextView#tag_name \"乐队组合\"");
		seen(s.get(6), "[SelectSongsListFragment, StarListFragment]", "TextView#staritem_catalog \"c\"",
				"TextView#staritem_nick \"程远\"", "TextView#staritem_nick \"周默\"", "SideBar#sideBar");
		// Artist tag 2 lists its own singers and leaves this one out.
		assertFalse(s.get(6), s.get(6).contains("\"苏晴\""));
		seen(s.get(8), "[SelectSongsListFragment, StarListFragment, SongsDetailListFragment]", "TextView#title \"程远\"",
				"\"远方的信\"", "\"纸飞机\"", "\"试音片段\"", "TextView#song_time \"0秒短歌\"");
		// The clip listed as "0秒短歌" does not open the singing screen: the toast appears and the
		// list stays.
		seen(s.get(9), "activity: SelectSongsActivity", "toast: \"无法播放\"");
		seen(s.get(12), "activity: HomeActivity");
		seen(s.get(13), "TextView#title \"分类点歌\"", "TextView#tag_name \"儿歌\"");
		seen(s.get(15), "TextView#title \"儿歌\"", "\"月亮船\"", "\"纸飞机\"", "\"试音片段\"");
		seen(s.get(16), "activity: SingActivity", "TextView#music_title \"纸飞机\"");

		// DB1/DB3: the catalogue of the server's version sits under the base path, and the version is kept.
		int version = RuntimeEnvironment.getApplication().getSharedPreferences("idb", Context.MODE_PRIVATE)
				.getInt("version", -1);
		// The version is stored as an int under "version" in "idb"; the default -1 would mean it
		// was never written.
		assertTrue("catalogue version " + version, version > 0);
		// The catalogue file is named after that version, so version 3 would be "3.idb" under the
		// base path.
		assertTrue(new File(Utils.getBaseFilePath(), version + ".idb").isFile());
		// The downloaded zip is not left next to the catalogue.
		assertFalse(new File(Utils.getBaseFilePath(), "music.zip").exists());
	}

	@Test
	public void anAccompanimentIsDownloadedListedInMyAccompanimentsAndDeleted() throws Exception {
		Progress progress = new Progress();
		// The subscriber is registered before the run so that it hears every progress event, and
		// removed in finally so that a failed run does not leave it on the default bus.
		EventBus.getDefault().register(progress);
		List<String> s;
		try {
			s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap download_accompany",
					"wait 1000", "tap my_com", "long \"星光下的约定\"", "tap del"));
		} finally {
			EventBus.getDefault().unregister(progress);
		}
		seen(s.get(4), "toast: \"已加入到我的伴奏列表中!\"");
		seen(s.get(6), "[SingHomeFragment, AcommpanyFragment]", "TextView#song_name \"星光下的约定\"",
				"TextView#singer_name \"林小川\"", "TextView#sing_button \"演唱\"");
		// While it downloaded, its Songs row said so and the list heard its progress; the row goes when done.
		assertTrue(progress.seen.toString(), progress.seen.indexOf("101 downloading ") == 0
				&& progress.seen.toString().endsWith("101 done 100;"));
		// The Songs table is empty once the download has finished.
		assertEquals(0, new Select().from(Song.class).execute().size());
		seen(s.get(7), "TextView#song_name \"星光下的约定\"", "TextView#del \"删除\"");
		assertFalse(s.get(8), s.get(8).contains("星光下的约定"));
		// The catalogue entry is read again after the delete to build the paths its accompaniment
		// and original would have.
		Song song = MusicDataBaseUtils.getSongById("101");
		assertFalse(new File(PathUtil.getAccompanyPath(song)).exists());
		assertFalse(new File(PathUtil.getOrigPath(song)).exists());
		// Deleting the tracks removes their files but keeps the music folder.
		assertTrue(new File(Utils.getMusicPath()).isDirectory());
	}

	/**
	 * EventBus delivers to a public onEvent method chosen by its event type, here
	 * DownloadProgressEvent.
	 */
	public static class Progress {
		final StringBuilder seen = new StringBuilder();

		public void onEvent(DownloadProgressEvent e) {
			// Each event adds "id state progress;", for example "101 downloading 40;" and finally
			// "101 done 100;".
			seen.append(e.song.getSongId()).append(e.song.isDownloading() ? " downloading " : " done ").append(e.progress)
					.append(';');
		}
	}

	@Test
	public void aTakeCountsDownShowsLyricsTogglesTheOriginalTunesStopsListensBackAndRecordsAgain() throws Exception {
		// Twenty commands: s.get(8) is 1.5 s into the countdown, s.get(9) is 3 s later, and
		// s.get(10)-s.get(13) are the original toggle, the tuning panel, one step of voice offset
		// and back.
		List<String> s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap cat_select_songs",
				"tap \"儿歌\"", "wait 1000", "tap \"月亮船\"", "wait 1500", "wait 3000", "tap orig_sing", "tap music_tuning",
				"tap music_move_voice_right", "back", "tap stop_record", "tap android:button1", "tap preview",
				"tap music_more", "tap music_record_again", "wait 4000", "back"));
		seen(s.get(8), "activity: SingActivity", "ImageView#num_count [image num_count]", "ImageView#count_1");
		seen(s.get(9), "TextView#music_time \"录制中 00:0", "TextView#total_score \"总得分:0分\"");
		// Once recording runs, the countdown is gone from the screen.
		assertFalse(s.get(9), s.get(9).contains("num_count"));
		seen(s.get(10), "TextView#orig_sing \"伴奏\"");
		seen(s.get(11), "LinearLayout#music_assistant_layout", "SeekBar#music_accompany_vol_seekbar 50/100",
				"SeekBar#music_mike_vol_seekbar 50/100", "SeekBar#music_accent_vol_seekbar 4/8");
		// One tap to the right moves the voice offset bar from its middle to 502/1000.
		seen(s.get(12), "TextView#music_movevoice_label \"人声向后移动2毫秒\"", "SeekBar#music_move_voice_seekbar 502/1000");
		assertFalse(s.get(13), s.get(13).contains("music_assistant_layout"));
		seen(s.get(13), "activity: SingActivity");
		// Finishing before the song ends asks for confirmation; button1 accepts it.
		seen(s.get(14), "TextView#android:message \"当前歌曲还没结束，确认要完成录制吗？\"");
		// the take plays back at once; the button stops it
		seen(s.get(15), "ImageView#preview [image stop_btn]", "TextView#save_local \"保存\"", "TextView#publish \"发布\"");
		// The preview button toggles, so the second tap shows the play image.
		seen(s.get(16), "ImageView#preview [image play_btn]");
		seen(s.get(17), "TextView#detail_report \"举报\"", "TextView#music_record_again \"重唱\"");
		// The retake restarts with the finish button and the original toggle set back.
		seen(s.get(19), "TextView#stop_record \"完成\"", "TextView#orig_sing \"原唱\"");

		// Leaving the take keeps its tuning in "effect"; the lyrics it showed were fetched with the tracks and kept in lrc.db.
		SongLrc lrc = MusicDataBaseUtils.getLrc(RuntimeEnvironment.getApplication(), 106);
		assertNotNull(lrc);
		// The lyrics row for id 106 holds both lyric text and a non-empty score.
		assertTrue(lrc.getLrc(), lrc.getLrc().contains("弯") && lrc.getScore().length() > 0);
		SharedPreferences effect = RuntimeEnvironment.getApplication().getSharedPreferences("effect", Context.MODE_PRIVATE);
		// The values kept match the tuning bars shown in s.get(11): 50/100 music and 4/8 pitch.
		assertEquals(50, effect.getInt("musicvolume", -1));
		assertEquals(4, effect.getInt("pitch", -1));
	}

	@Test
	public void aRetakeIsTunedAsTheBarsShow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are in place before the singing screen reads
		// them.
		app.getSharedPreferences("effect", Context.MODE_PRIVATE).edit().putInt("musicvolume", 30).putInt("micvolume", 70)
				.putInt("pitch", 6).putInt("reverb", 2).commit();
		final List<Activity> sings = new ArrayList<>();
		// Every activity created during the run is collected so the last one, the retake's singing
		// screen, can be inspected afterwards.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				sings.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		// Sixteen commands: s.get(9) is the tuning panel opened after 4.5 s of singing, and
		// s.get(16) the retake 4 s after it starts.
		List<String> s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap cat_select_songs",
				"tap \"儿歌\"", "wait 1000", "tap \"月亮船\"", "wait 4500", "tap music_tuning", "tap music_move_voice_right",
				"back", "tap stop_record", "tap android:button1", "tap music_more", "tap music_record_again", "wait 4000"));
		// The bars show the preloaded values: 30, 70, pitch 6 and reverb 2.
		seen(s.get(9), "SeekBar#music_accompany_vol_seekbar 30/100", "SeekBar#music_mike_vol_seekbar 70/100",
				"SeekBar#music_accent_vol_seekbar 6/8", "SeekBar#music_special_seekbar 2/4");
		seen(s.get(16), "TextView#music_time \"录制中 00:0");
		// the retake's new player plays the voice and the music as the bars stand
		Object preview = ReflectionHelpers.getField(sings.get(sings.size() - 1), "previewPlayer");
		// The tolerance of 0.001 allows for float rounding in these expected values.
		assertEquals(0.3f, (float) ReflectionHelpers.getField(preview, "musicVolume"), 0.001f);
		assertEquals(0.7f, (float) ReflectionHelpers.getField(preview, "recordVolume"), 0.001f);
		assertEquals(1.1224f, (float) ReflectionHelpers.getField(preview, "musicPitch"), 0.001f);
		assertEquals(450, (int) ReflectionHelpers.getField(preview, "reverbDelay"));
		// The offset matches the single tap on music_move_voice_right, which the previous test
		// shows as a 2 in the label.
		assertEquals(2, (int) ReflectionHelpers.getField(preview, "recordOffset"));
	}

	@Test
	public void aTakeIsSavedLocallyListedPlayedAndDeleted() throws Exception {
		// sung to the end of its 3 s accompaniment, the take stops by itself
		List<String> s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap \"星光下的约定\"",
				"wait 1000", "wait 4000", "tap save_local", "wait 3000",
				"tap local_recorder_view", "tap song_name", "long \"星光下的约定\""));
		// s.get(5) is 1 s into a take of the 3 s accompaniment, with the total time shown as
		// 00:03.
		seen(s.get(5), "TextView#music_time \"录制中 00:0", "/00:03\"");
		seen(s.get(6), "TextView#save_local \"保存\"");
		seen(s.get(8), "activity: HomeActivity");
		// A toast may be printed after the tap or after the wait that follows it, so both screens
		// are searched; other joined pairs in this class do the same.
		seen(s.get(7) + s.get(8), "toast: \"已保存到本地录音\"");
		String[] records = recordFiles();
		assertEquals(Arrays.toString(records), 1, records.length);
		// The saved take is a single .aac file whose name starts with song id 101.
		assertTrue(records[0], records[0].startsWith("101_") && records[0].endsWith(".aac"));
		seen(s.get(9), "[SingHomeFragment, LocalRecordFragment]", "TextView#song_name \"星光下的约定\"",
				"TextView#upload_record \"上传\"");
		// Tapping the row opens the listen bar and starts playback, so it shows the stop image.
		seen(s.get(10), "LinearLayout#listen_layout", "ImageView#play_btn [image stop_btn]", "TextView#play_time \"00:00/00:0");
		seen(s.get(11), "ImageView#delete_record");

		// upload is login-gated
		s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap local_recorder_view",
				"tap upload_record", "back", "long \"星光下的约定\"", "tap delete_record"));
		// Tapping upload as a guest opens login first.
		seen(s.get(5), "activity: LoginActivity");
		assertFalse(s.get(8), s.get(8).contains("星光下的约定"));
		// Deleting the row also removes the file from the record folder.
		assertEquals(0, recordFiles().length);
	}

	@Test
	public void anEmptyRecordingIsTooSmallToUpload() throws Exception {
		// A zero-byte file is put where the app keeps recordings, named with song id 101, so the
		// local list shows it as a take of that song.
		File empty = new File(Environment.getExternalStorageDirectory(), "ising/record/101_1700000000.aac");
		empty.getParentFile().mkdirs();
		empty.createNewFile();
		List<String> s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap local_recorder_view",
				"tap upload_record", "tap qq", "wait 1500"));
		seen(s.get(4), "TextView#song_name \"星光下的约定\"", "TextView#upload_record \"上传\"");
		seen(s.get(7), "activity: HomeActivity");
		// After the qq login the upload is refused as too small, and the publish screen never
		// opens.
		seen(s.get(6) + s.get(7), "toast: \"文件内容太小\"");
		assertFalse(s.get(7), s.get(7).contains("PublishActivity"));
	}

	@Test
	public void aTakeIsPublishedIntoTheChosenContestAndShowsOnTheSingersWall() throws Exception {
		// Twenty-three commands: login comes after publish, then a contest is chosen, text is
		// typed, one share target is toggled, and the profile is opened.
		List<String> s = screens(Phone.play("wait 3000", "tap sing_home_fragment", "wait 2000", "tap cat_select_songs",
				"tap \"流行\"", "wait 1000", "tap \"星光下的约定\"", "wait 1000", "tap stop_record", "tap android:button1",
				"tap publish", "wait 2000", "tap qq", "wait 1500", "tap play_game", "wait 1000",
				"tap \"北方大学校园好声音\"", "type felling 第一次发布", "tap tenxun", "tap upload", "wait 4000",
				"tap my_layout", "wait 2000"));
		seen(s.get(12), "activity: LoginActivity");
		seen(s.get(14), "activity: PublishActivity", "EditText#felling", "TextView#play_game \"星光周赛\"");
		seen(s.get(16), "[ChooseGameListFragment]", "TextView#title \"选择比赛\"", "\"民谣之夜\"");
		seen(s.get(17), "activity: PublishActivity", "TextView#play_game \"北方大学校园好声音\"");
		// Shared to QQ zone only (QQ weibo toggled off): the publish broadcast closed the catalogue too.
		seen(s.get(21), "activity: HomeActivity");
		seen(s.get(20) + s.get(21), "toast: \"分享成功，您获得了1朵米花!\"");
		assertFalse(s.get(21), s.get(21).contains("SelectSongsActivity"));
		// The singer's profile now counts one song, the one just published.
		seen(s.get(23), "[HomepageFragment]", "TextView#songs_counts \"(共1首歌曲", "TextView#song_name \"星光下的约定\"");

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification published = null;
		// Every posted notification is searched for the publish title, and the last match is kept.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if ("发布成功".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				published = n;
			}
		}
		assertNotNull(published);
		Intent open = shadowOf(published.contentIntent).getSavedIntent();
		// The notification's intent must resolve to an activity of the app, and that activity must
		// be HomeActivity.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
	}
}
