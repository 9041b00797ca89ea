/*
 * Runs the learn-to-sing flows through Phone.play scripts and checks lessons, topics, comments,
 * questions and sharing on the printed screens. The output is cut into one screen per command,
 * waits included, and seen asserts that each expected text appears. Steps that need an account go
 * through the login screen mid-script, and later screens reopen a page to check that the server
 * kept each change.
 */
package com.solralix.snake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;

/** The learn-to-sing jobs (L-a to L-f), each run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LearnJobsTest {

	/** Screen i is what the handset printed after the i-th command (0: the start). */
	private static List<String> screens(String printed) {
		// Index i is the output of the i-th command; the tests count waits when picking indices.
		return Arrays.asList(printed.split("\n> "));
	}

	/** Screens from..to joined: an answer from the server may show during the command or the wait after it. */
	private static String span(List<String> s, int from, int to) {
		// subList's upper bound is exclusive, hence to + 1.
		return String.join("\n> ", s.subList(from, to + 1));
	}

	private static void seen(String screen, String... texts) {
		for (String t : texts) {
			// The message carries the whole screen, so a failure shows what was printed.
			assertTrue(t + " in\n" + screen, screen.contains(t));
		}
	}

	@Test
	public void learnTabListsAnsweredLessonsAndOpensOne() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap learnsing_layout", "wait 1500",
				"tap \"唱歌时怎样用腹式呼吸？\"", "wait 500", "tap change_mode", "tap change_mode"));
		seen(s.get(3), "activity: HomeActivity [LearnFragment, LearnSingRecFragment]",
				"TextView#question_title \"高音总是破音怎么办？\"", "TextView#video_times \"02:00\"", "TextView#flower_count \"41\"");
		// The lesson list shows answered lessons only, so a question still waiting for an answer
		// is absent.
		assertFalse(s.get(3), s.get(3).contains("换气的时候有杂音怎么办？"));
		seen(s.get(5), "activity: LearnDetailActivity [VideoDetailFragment]", "TextView#video_user \"评委李老师\"",
				"TextView#video_title \"唱歌时怎样用腹式呼吸？\"", "TextView#comment_count \"评论(2条)\"", "TextView \"学唱\"");
		// full screen hides the title bar, and the second tap brings it back
		assertFalse(s.get(6), s.get(6).contains("学唱"));
		seen(s.get(7), "TextView \"学唱\"");
	}

	@Test
	public void topicShowsItsSectionsAndOpensALesson() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap learnsing_layout", "tap learsing_spe", "wait 1500",
				"tap topic_image", "wait 1500", "tap \"唱歌前需要怎么开嗓？\"", "wait 500"));
		// Screen 4 follows the wait after opening the topics tab, where both topics are in view.
		seen(s.get(4), "activity: HomeActivity [LearnFragment, TopicListFragment]", "rows 0-1 of 2");
		seen(s.get(6), "activity: StubActivity [TopicDetailFragment]", "TextView#topic_intro \"打好基础，从呼吸开始。\"",
				"TextView#group_view_title \"呼吸\"", "TextView#question_title \"唱歌时怎样用腹式呼吸？\"");
		seen(s.get(8), "activity: LearnDetailActivity", "TextView#video_title \"唱歌前需要怎么开嗓？\"");
	}

	@Test
	public void lessonPlaysTakesLikeVoiceAndTextCommentsAndLeadsToSinging() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap learnsing_layout", "wait 1500", "tap \"唱歌前需要怎么开嗓？\"",
				"wait 1500", "tap flower_layout", "tap sina", "tap \"确定\"", "wait 1500",
				"tap record_info", "hold voice_comment_btn 2500", "tap submit_voice_commnet", "wait 1500",
				"tap go_comment", "type comment_content 谢谢老师", "tap submit_commnet", "wait 1500",
				"tap text_comment_content", "tap \"删除\"", "tap \"确定\"", "wait 1500",
				"back", "tap \"唱歌前需要怎么开嗓？\"", "wait 1500", "tap sing_layout"));
		seen(s.get(5), "ImageView#video_ctrl [image video_play]", "TextView#during \"00:03\"");
		// Screen 6 follows tapping flower_layout: liking asks for a login first.
		seen(s.get(6), "activity: LoginActivity");
		// Screen 9 follows the login at steps 7 to 9, and the like count includes the new like.
		seen(s.get(9), "activity: LearnDetailActivity", "TextView#flower_text \"喜欢(10)次\"");
		// Holding the voice button for 2500 ms records a take, after which its play and re-record
		// buttons show.
		seen(s.get(11), "ImageView#play_comment_btn", "ImageView#re_record");
		seen(span(s, 12, 13), "toast: \"评论成功\"");
		seen(s.get(17), ":谢谢老师\"");
		seen(span(s, 16, 17), "toast: \"评论成功\"");
		seen(span(s, 20, 21), "toast: \"删除成功!\"");
		// Screen 21 follows the delete and its confirmation, and the text comment is gone.
		assertFalse(s.get(21), s.get(21).contains("谢谢老师"));
		// Opened again: the voice comment is stored, the deleted text comment is gone.
		seen(s.get(24), "TextView#voice_comment_count \"练声作品(1)\"");
		assertFalse(s.get(24), s.get(24).contains("谢谢老师"));
		// sing_layout leads from the lesson to the song choice for singing.
		seen(s.get(25), "activity: JoinGameActivity");
	}

	@Test
	public void allQuestionsAsksAQuestionAndAsksTheSame() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap learnsing_layout", "wait 1500", "item android:list 4",
				"tap \"查看全部问题\"", "wait 1500", "tap waiting_answer_list", "tap ask_question",
				"type comment_content 怎么唱好假声？", "tap submit_commnet", "tap sina", "tap \"确定\"", "wait 1500",
				"back", "tap \"查看全部问题\"", "wait 1500", "tap waiting_answer_list", "tap same_ask_question", "wait 1500"));
		seen(s.get(6), "activity: StubActivity [AllLearnSingQuestionFragment, LearnSingRecFragment]",
				"TextView#question_title \"高音总是破音怎么办？\"");
		seen(s.get(7), "TextView#question_content \"换气的时候有杂音怎么办？\"", "TextView#same_ask_question \"6问\"");
		// Screen 10 follows submit_commnet: asking a question asks for a login first.
		seen(s.get(10), "activity: LoginActivity");
		seen(span(s, 12, 13), "toast: \"成功\"");
		// Reopened, the new question has no same-asks yet and shows the label text instead of a
		// count.
		seen(s.get(17), "TextView#question_content \"怎么唱好假声？\"", "TextView#same_ask_question \"同问\"");
		// One tap on same_ask_question raises the count to 1.
		seen(s.get(19), "TextView#same_ask_question \"1问\"");
		seen(span(s, 18, 19), "toast: \"成功\"");
	}

	@Test
	public void voiceCommentsOfALessonTakeAReplyAndAReport() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap learnsing_layout", "wait 1500", "tap \"高音总是破音怎么办？\"",
				"wait 1500", "tap \"查看全部练声作品>>\"", "wait 1500", "tap text_comment_content", "tap \"回复\"",
				"type comment_content 加油", "tap submit_commnet", "wait 1500", "item comment_list 2", "tap report_comment",
				"tap \"确定举报\"", "tap sina", "tap \"确定\"", "wait 1500", "back", "back", "tap \"高音总是破音怎么办？\"", "wait 1500",
				"item android:list 1"));
		seen(s.get(5), "TextView#voice_comment_count \"练声作品(3)\"", "TextView \"查看全部练声作品>>\"");
		// Screen 7 is the full voice-comment list opened from the lesson.
		seen(s.get(7), "activity: StubActivity [CommentFragment]", "rows 0-2 of 3", "TextView#text_comment_content \"阿哲:\"");
		seen(span(s, 11, 12), "toast: \"评论成功\"");
		// Screen 14 follows report_comment on the third row: the report dialog is open.
		seen(s.get(14), "DialogTitle#android:alertTitle \"举报\"");
		seen(s.get(18), "activity: StubActivity [CommentFragment]");
		// The report goes through after the login at steps 16 and 17.
		seen(span(s, 17, 18), "toast: \"成功\"");
		// The reply is one of the lesson's text comments now.
		seen(s.get(23), ":加油\"", "TextView#to_user \"回复:晴天的歌\"");
	}

	@Test
	public void lessonSharedToSinaCountsTheShare() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap learnsing_layout", "wait 1500", "tap \"怎样练习才能不跑调？\"",
				"wait 1500", "tap forward_layout", "tap \"分享到新浪微博\"", "tap \"确定\"", "wait 1500", "tap share", "wait 1500",
				"back", "tap learsing_spe", "tap learnsing_rec", "wait 1500", "tap \"怎样练习才能不跑调？\"", "wait 500"));
		// Screen 7 follows choosing the share target: the share text is filled in, and a login
		// dialog is open on top.
		seen(s.get(7), "activity: LearnSingShareActivity", "EditText#content \"我发现了一个很棒的视频《怎样练习才能不跑调？》\"",
				"DialogTitle#android:alertTitle \"新浪微博登录\"");
		seen(s.get(11), "activity: LearnDetailActivity");
		// The share toast may print during the share tap or the wait after it.
		seen(span(s, 10, 11), "toast: \"分享成功，您获得了1朵米花!\"");
		// Switching to topics and back reloads the list, so the reopened lesson's forward count of
		// 1 comes from the server.
		seen(s.get(17), "TextView#frw_text \"转发(1)\"");
	}
}
