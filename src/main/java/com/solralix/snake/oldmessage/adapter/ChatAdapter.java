/*
 * Binds a list of UserLetters groups to chat rows, drawing only the first Letter of each group.
 * Rows whose letter has getMe() equal to 1 use the right-hand views, and all other rows use the
 * left-hand views. Within a side, the letter's ctype chooses the content: 0 shows text, 300 a
 * picture, 400 a voice button and 11000 a MotionItem image or GIF. Voice taps share one
 * StreamingMediaPlayer instance and are tracked through the played index and each letter's
 * isplayed flag, then redrawn with notifyDataSetChanged. Long presses go through openContextMenu,
 * which stores the chosen letter in public fields before opening the activity's context menu.
 */
package com.solralix.snake.oldmessage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.oldmessage.oldentity.ArrayList;
import com.solralix.snake.oldmessage.oldentity.Letter;
import com.solralix.snake.oldmessage.oldentity.MotionItem;
import com.solralix.snake.oldmessage.oldentity.Sticker;
import com.solralix.snake.oldmessage.oldentity.UserLetters;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.oldmessage.utils.LoadGifThumbFromNet;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.MediaUtils;
import com.solralix.snake.utils.StreamingMediaPlayer;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.widget.GIFView;
import com.squareup.picasso.Picasso;

/**
 * Every branch of getView must set the visibility of each view it can show, because ListView
 * reuses row views and a view left untouched keeps the state of whatever row used it before.
 */
public class ChatAdapter extends BaseAdapter {
	
	/**
	 * Holds the rows in display order; row n of the list is element n here. Starts empty, so
	 * getCount is 0 until setLetters is called.
	 */
	ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	/**
	 * Used as the Context for inflation and emoji parsing, as the launcher for big sticker
	 * pictures, and as the owner of the context menu.
	 */
	Activity context;
	/**
	 * Row index of the voice message last started from this adapter, or -1 if none has been
	 * started yet. Only setLetters resets it, so after a stop it still names the last row played.
	 */
	public int played = -1;
	/**
	 * Shared player returned by StreamingMediaPlayer.getInstance, so a stop issued here halts
	 * whatever that instance is playing.
	 */
	StreamingMediaPlayer audioStreamer;
	
	LayoutInflater inflater;
	/**
	 * Id that earns the admin badge, compared case-insensitively with each row's info id; when it
	 * is null no row shows the badge.
	 */
	String ftAdminId;

	/**
	 * With this constructor ftAdminId stays null and showOtherName stays false, so no admin badge
	 * and no nickname is ever shown.
	 */
	public ChatAdapter(Activity context) {
		this.context = context;
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ChatAdapter(Activity context, String ftAdminId) {
		this.context = context;
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ftAdminId = ftAdminId;
	}
	
	/**
	 * When true, left-hand rows show the sender's nickname above the message, parsed through
	 * ParseMsgUtil.
	 */
	private boolean showOtherName;
	
	public ChatAdapter(Activity context, String ftAdminId, boolean showOtherName) {
		this.context = context;
		audioStreamer = StreamingMediaPlayer.getInstance();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ftAdminId = ftAdminId;
		this.showOtherName = showOtherName;
	}

	/**
	 * The old played index refers to a row of the previous list, so it is reset to -1 and the next
	 * voice tap counts as a first play. The player itself is not stopped here.
	 */
	public void setLetters(ArrayList<UserLetters> letters) {
		this.letters = letters;
		played = -1;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so a caller that changes it must call
	 * notifyDataSetChanged afterwards.
	 */
	public ArrayList<UserLetters> getLetters() {
		return letters;
	}

	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public UserLetters getItem(int position) {
		return letters.get(position);
	}

	/**
	 * The id is simply the position, so it does not follow an item once the list is reordered or
	 * changed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Fetched before the recycling check because every branch below reads it, and the click
		// listeners capture it together with position.
		final UserLetters letter = letters.get(position);
		Holder holder;

		// A new row is inflated and its views are found once and cached in a Holder stored as the
		// view's tag. A recycled row reads its Holder back from that tag instead.
		if (view == null) {
			view = inflater.inflate(R.layout.chat_item, null);
			holder = new Holder();

			holder.leftHead = (ImageView) view.findViewById(R.id.opposite);
			holder.rightHead = (ImageView) view.findViewById(R.id.me_side);
			holder.leftWords = (TextView) view.findViewById(R.id.opposite_words);
			holder.rightWords = (TextView) view.findViewById(R.id.my_words);
			holder.leftVoice = (Button) view.findViewById(R.id.opposite_voice);
			holder.rightVoice = (Button) view.findViewById(R.id.my_voice);
			holder.rightBar = (ProgressBar) view.findViewById(R.id.my_uploading);
			holder.timeView = (TextView) view.findViewById(R.id.chat_time);
			holder.leftWordFail = (ImageView) view.findViewById(R.id.opposite_word_fail);
			holder.leftVoiceFail = (ImageView) view.findViewById(R.id.opposite_voice_fail);
			holder.rightVoiceFail = (ImageView) view.findViewById(R.id.my_voice_fail);
			holder.rightWordFail = (ImageView) view.findViewById(R.id.my_word_fail);
			holder.rightWordBar = (ProgressBar) view.findViewById(R.id.my_word_sending);
			holder.leftPic = (ImageView) view.findViewById(R.id.opposite_pic);
			holder.rightPic = (ImageView) view.findViewById(R.id.my_pic);
			holder.leftAdminView = (ImageView) view.findViewById(R.id.opposite_admin);
			holder.rightAdminView = (ImageView) view.findViewById(R.id.my_admin);
			holder.leftPicLayout = view.findViewById(R.id.opposite_pic_layout);
			holder.rightPicLayout = view.findViewById(R.id.my_pic_layout);
			holder.othernickname = (TextView) view.findViewById(R.id.other_nickname);
			holder.mygiftag = view.findViewById(R.id.my_gif_tag);
			holder.othergiftag = view.findViewById(R.id.opp_gif_tag);

			holder.leftGifImage = (ImageView) view.findViewById(R.id.opposite_gif_img);
			holder.leftGifView = (GIFView) view.findViewById(R.id.opposite_gif);
			holder.rightGifImage = (ImageView) view.findViewById(R.id.my_gif_img);
			holder.rightGifView = (GIFView) view.findViewById(R.id.my_gif);
			holder.leftGifLayout = view.findViewById(R.id.opposite_gif_layout);
			holder.rightGifLayout = view.findViewById(R.id.my_gif_layout);
			holder.leftBar = (ProgressBar) view.findViewById(R.id.opposite_uploading);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// These three views are hidden on every bind, since only some branches below turn them on
		// again.
		holder.mygiftag.setVisibility(View.GONE);
		holder.othergiftag.setVisibility(View.GONE);
		holder.othernickname.setVisibility(View.GONE);
		
		// A group with no letters leaves every other view as the recycled row left it. The group
		// at position - 1 must hold at least one letter, or the time comparison below throws.
		if (letter.getLetters().size() > 0) {
			// set the time
			if (position == 0) {
				holder.timeView.setText(TimeUtil.time2DateFormat(letter.getLetters().get(0).getTime()));
				holder.timeView.setVisibility(View.VISIBLE);
			} else {
				// Times are parsed as longs and split into fixed buckets of 180000. The header is
				// shown when this row's bucket differs from the previous row's. For example,
				// 360000 and 539999 both fall in bucket 2, so the header is hidden, while 540000
				// falls in bucket 3, so it is shown. Two nearby times that straddle a bucket
				// boundary therefore both get a header.
				if ((Long.parseLong(letter.getLetters().get(0).getTime()) / 180000) != (Long.parseLong(letters
						.get(position - 1).getLetters().get(0).getTime()) / 180000)) {
					holder.timeView.setText(TimeUtil.time2DateFormat(letter.getLetters().get(0).getTime()));
					holder.timeView.setVisibility(View.VISIBLE);
				} else {
					holder.timeView.setVisibility(View.GONE);
				}
			}

			// A value of 1 marks the current user's own message; any other value is drawn on the
			// left. The opposite head is made INVISIBLE rather than GONE, so its space is kept.
			if (letter.getLetters().get(0).getMe() == 1) {
				holder.leftHead.setVisibility(View.INVISIBLE);
				holder.leftWords.setVisibility(View.GONE);
				holder.leftVoice.setVisibility(View.GONE);
				holder.leftPicLayout.setVisibility(View.GONE);
				holder.leftAdminView.setVisibility(View.GONE);
				holder.leftGifLayout.setVisibility(View.GONE);
				holder.rightHead.setVisibility(View.VISIBLE);
				
				// The badge is shown when ftAdminId is set and equals the row's info id, ignoring
				// case.
				if (ftAdminId != null && ftAdminId.equalsIgnoreCase(letter.getInfo().getId())) {
					holder.rightAdminView.setVisibility(View.VISIBLE);
				} else {
					holder.rightAdminView.setVisibility(View.GONE);
				}

				
				// The own avatar is built from the info's hmid, while left-hand rows parse the
				// headface string as a long instead.
				Picasso.with(SolraLixSnakeApp.app)
				.load(Constants.getPictureUrl(letter.getInfo().getHmid(), 100, 100, 1, 80, "jpg"))
				.placeholder(R.drawable.default_vis)
				.into(holder.rightHead);

				if (letter.getLetters().get(0).getCtype() == 0) {
					holder.rightBar.setVisibility(View.GONE);
					holder.rightVoice.setVisibility(View.GONE);
					holder.rightPicLayout.setVisibility(View.GONE);
					holder.rightWords.setVisibility(View.VISIBLE);
					holder.rightVoiceFail.setVisibility(View.GONE);

					holder.rightGifLayout.setVisibility(View.GONE);
					
					// State 0 hides both the failure icon and the progress bar, 1 shows the
					// failure icon and 2 shows the sending bar. Any other value leaves both views
					// as the recycled row had them.
					switch (letter.getSendState()) {
					case 0:
						holder.rightWordFail.setVisibility(View.GONE);
						holder.rightWordBar.setVisibility(View.GONE);
						break;
					case 1:
						holder.rightWordFail.setVisibility(View.VISIBLE);
						holder.rightWordBar.setVisibility(View.GONE);
						break;
					case 2:
						holder.rightWordFail.setVisibility(View.GONE);
						holder.rightWordBar.setVisibility(View.VISIBLE);
						break;
					}

					// Converts the raw content into spannable text with emoji, which is why the
					// text is set with BufferType.SPANNABLE.
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getLetters().get(0)
							.getContent(), context);

					holder.rightWords.setText(html, BufferType.SPANNABLE);
					holder.rightWords.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
				} else {
					// Only states 0 and 1 are handled for non-text messages. State 2, for example,
					// leaves the failure icon as it was.
					switch (letter.getSendState()) {
					case 0:
						holder.rightVoiceFail.setVisibility(View.GONE);
						break;
					case 1:
						holder.rightVoiceFail.setVisibility(View.VISIBLE);
						break;
					}

					// Uploaded messages are drawn by their ctype. Messages still uploading show
					// rightBar and a preview, but only for pictures.
					if (letter.getLetters().get(0).isUploaded()) {
						holder.rightBar.setVisibility(View.GONE);
						if (letter.getLetters().get(0).getCtype() == 400) {
							holder.rightVoice.setVisibility(View.VISIBLE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							holder.rightVoice.setText(letter.getLetters().get(0).getMediaEntity().getTimes() + " \"");
							
							holder.rightVoice.setOnLongClickListener(new OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v, position);
									return true;
								}
							});

							// The isplayed flag is stored on the Letter model rather than in the
							// view, so a redraw after recycling still picks the pause background
							// for the row being played.
							if (letter.getLetters().get(0).isIsplayed()) {
								holder.rightVoice.setBackgroundResource(R.drawable.letter_voice_right_pause);
							} else {
								holder.rightVoice.setBackgroundResource(R.drawable.letter_voice_right);
							}

							holder.rightVoice.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Four cases decide the tap. With played at -1 this is the
									// first play, so it starts. A different row clears that row's
									// flag (when its index is still inside the list), moves played
									// here and starts. The same row restarts when the player is
									// neither playing nor preparing, and otherwise stops. For
									// example, tapping row 3 from -1 plays row 3, tapping it again
									// while it plays stops it, and tapping row 5 then clears row 3
									// and plays row 5.
									if (played == -1) {
										played = position;
										letter.getLetters().get(0).setIsplayed(true);
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity()
												.getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
									} else if (played != position && played != -1) {
										letter.getLetters().get(0).setIsplayed(true);
										// The bounds check stops a played index left from a list
										// that has since shrunk from throwing
										// IndexOutOfBoundsException.
										if (played < letters.size())
											letters.get(played).getLetters().get(0).setIsplayed(false);
										played = position;
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity()
												.getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
									} else if (!audioStreamer.isPlaying() && !audioStreamer.isPreparing()) {
										letter.getLetters().get(0).setIsplayed(true);
										audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity()
												.getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
									} else {
										audioStreamer.stopPlaying();
										letter.getLetters().get(0).setIsplayed(false);
									}

									// Redraws every visible row so the play and pause backgrounds
									// match the isplayed flags that were just changed.
									notifyDataSetChanged();
								}
							});
						} else if (letter.getLetters().get(0).getCtype() == 300) {
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightWords.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);

							holder.rightPic.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v, position);
									return true;
								}
							});
							
							try {
								XFile picfile = letter.getLetters().get(0).getPhotoFile();

								String suffix = picfile.getSuffix();

								// The GIF tag depends only on the file suffix, compared ignoring
								// case; the picture itself is still loaded as a still image.
								if (suffix.equalsIgnoreCase("gif"))
									holder.mygiftag.setVisibility(View.VISIBLE);
								else
									holder.mygiftag.setVisibility(View.GONE);
								
								String imgurl = picfile.getPicUrl("300-550");

								// Paths without an "http" prefix get a thumbnail generated from
								// local storage; remote ones load through Picasso.
								if(!imgurl.startsWith("http")) {
										// Local paths are turned into a thumbnail bitmap
										// synchronously on the UI thread.
										Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
										holder.rightPic.setImageBitmap(bitmap);
								} else {
									Picasso.with(SolraLixSnakeApp.app)
									.load(imgurl)
									.placeholder(R.drawable.loadingimage)
									.into(holder.rightPic);
								}
							} catch (Exception e) {

							}
							holder.rightPic.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
						} else if (letter.getLetters().get(0).getCtype() == 11000) {
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.VISIBLE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightWords.setVisibility(View.GONE);

							// Motion items draw from their own picture file rather than the
							// letter's photo file.
							final MotionItem item = letter.getLetters().get(0).getItem();

							String suffix = item.getPicture().getSuffix();

							// GIF suffixes are animated in the GIFView, with rightBar passed as
							// the loader's progress view. Other suffixes use the static image view
							// instead.
							if (suffix.equalsIgnoreCase("gif")) {
								holder.rightGifImage.setVisibility(View.GONE);
								LoadGifThumbFromNet.loadThumbFromNet(context, false, holder.rightGifView, null, item.getPicture(),
										holder.rightBar, new OnClickListener() {

									@Override
									public void onClick(View v) {
										// The large picture opens only when Sticker.isItemFree
										// accepts the item's aid.
										if(Sticker.isItemFree(item.getAid()))
											item.gotoBigPic(context);
									}
								});

								holder.rightGifView.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										openContextMenu(letter.getLetters().get(0), v, position);
										return true;
									}
								});
							} else {
								holder.rightGifImage.setVisibility(View.VISIBLE);
								holder.rightGifView.setVisibility(View.GONE);

								String imgurl = item.getPicture().getPicUrl("300-0");
								
								// Only a local path gets a bitmap here; an http URL leaves the
								// image view as it is.
								if(!imgurl.startsWith("http")) {
										Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
										holder.rightGifImage.setImageBitmap(bitmap);
								}

								holder.rightGifImage.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
								holder.rightGifImage.setOnLongClickListener(new OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										openContextMenu(letter.getLetters().get(0), v, position);
										return true;
									}
								});
							}
						}
					} else {
						// While the upload is pending the progress bar stays visible whatever the
						// ctype is.
						holder.rightBar.setVisibility(View.VISIBLE);
						switch (letter.getLetters().get(0).getCtype()) {
						case 300:
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightWords.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							holder.rightPic.setOnLongClickListener(new OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									openContextMenu(letter.getLetters().get(0), v, position);
									return true;
								}
							});
							
							// Any exception from reading the photo file, its suffix or its URL is
							// caught, so the row is still drawn without a new picture.
							try {
								XFile picfile = letter.getLetters().get(0).getPhotoFile();
								
								String suffix = picfile.getSuffix();
								
								if(suffix.equalsIgnoreCase("gif"))
									holder.mygiftag.setVisibility(View.VISIBLE);
								else 
									holder.mygiftag.setVisibility(View.GONE);
								
								// A different size key from the uploaded branch above, since this
								// preview is requested at its own size.
								String imgurl = picfile.getPicUrl("300-200");
								
								if(imgurl.startsWith("http")) {
									Picasso.with(SolraLixSnakeApp.app)
									.load(imgurl)
									.placeholder(R.drawable.loadingimage)
									.into(holder.rightPic);
									
								} else {
									Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
									holder.rightPic.setImageBitmap(bitmap);
								}
								holder.rightPic.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								
							}
							holder.rightPic.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
							});
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.VISIBLE);
							holder.rightGifLayout.setVisibility(View.GONE);
							
							break;
						// A pending upload of any other ctype shows only the progress bar and the
						// avatar.
						default:
							holder.rightVoice.setVisibility(View.GONE);
							holder.rightPicLayout.setVisibility(View.GONE);
							holder.rightGifLayout.setVisibility(View.GONE);
							break;
						}
					}
					
					// Runs for every non-text message, because some branches above, such as voice,
					// never hide the text views left by a recycled text row.
					holder.rightWords.setVisibility(View.GONE);
					holder.rightWordFail.setVisibility(View.GONE);
					holder.rightWordBar.setVisibility(View.GONE);
				}
			} else {
				// The nickname is parsed with the application context, unlike message bodies,
				// which use the activity.
				if (showOtherName) {
					holder.othernickname.setVisibility(View.VISIBLE);
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getInfo().getNickname(), SolraLixSnakeApp.app);
					holder.othernickname.setText(html, BufferType.SPANNABLE);
				} else {
					holder.othernickname.setVisibility(View.GONE);
				}
				holder.rightBar.setVisibility(View.GONE);
				holder.rightVoice.setVisibility(View.GONE);
				holder.rightWords.setVisibility(View.GONE);
				holder.rightGifLayout.setVisibility(View.GONE);
				holder.rightPicLayout.setVisibility(View.GONE);

				holder.rightHead.setVisibility(View.INVISIBLE);
				holder.rightAdminView.setVisibility(View.GONE);
				holder.rightVoiceFail.setVisibility(View.GONE);
				holder.rightWordFail.setVisibility(View.GONE);
				holder.rightWordBar.setVisibility(View.GONE);
				
				if (ftAdminId != null && ftAdminId.equalsIgnoreCase(letter.getInfo().getId())) {
					holder.leftAdminView.setVisibility(View.VISIBLE);
				} else {
					holder.leftAdminView.setVisibility(View.GONE);
				}
				holder.leftHead.setVisibility(View.VISIBLE);
				// The headface string must parse as a long, or Long.parseLong throws
				// NumberFormatException and the row cannot be drawn.
				Picasso.with(SolraLixSnakeApp.app)
				.load(Constants.getPictureUrl(Long.parseLong(letter.getInfo().getHeadface()), 100, 100, 1, 80, "jpg"))
				.placeholder(R.drawable.default_vis)
				.into(holder.leftHead);

				if (letter.getLetters().get(0).getCtype() == 0) {

					holder.leftVoice.setVisibility(View.GONE);
					holder.leftWords.setVisibility(View.VISIBLE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);

					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getLetters().get(0)
							.getContent(), context);

					holder.leftWords.setText(html, BufferType.SPANNABLE);

					holder.leftWords.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
				} else if (letter.getLetters().get(0).getCtype() == 11000) {
					holder.leftVoice.setVisibility(View.GONE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.VISIBLE);
					
					final MotionItem item = letter.getLetters().get(0).getItem();
					String suffix = item.getPicture().getSuffix();
					// Left-hand motion items follow the same GIF-or-static split as the right
					// side, except that the static picture is always loaded through Picasso.
					if (suffix.equalsIgnoreCase("gif")) {
						holder.leftGifImage.setVisibility(View.GONE);
						LoadGifThumbFromNet.loadThumbFromNet(context, false, holder.leftGifView, null, item.getPicture(),
								holder.leftBar, new OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								});
						holder.leftGifView.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								openContextMenu(letter.getLetters().get(0), v, position);
								return true;
							}
						});
					} else {
						holder.leftGifView.setVisibility(View.GONE);
						holder.leftGifImage.setVisibility(View.VISIBLE);
						Picasso.with(SolraLixSnakeApp.app)
						.load(item.getPicture().getPicUrl("300-0"))
						.placeholder(R.drawable.loadingimage)
						.into(holder.leftGifImage);
						
						holder.leftGifImage.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
						holder.leftGifImage.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								openContextMenu(letter.getLetters().get(0), v, position);
								return true;
							}
						});
					}
				} else if (letter.getLetters().get(0).getCtype() == 300) {

					holder.leftVoice.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.VISIBLE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);

					holder.leftPic.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
					// Throwable is caught here, so even an Error from reading the file or loading
					// it leaves the row drawn.
					try {
						XFile picfile = letter.getLetters().get(0).getPhotoFile();
						
						String suffix = picfile.getSuffix();
						if(suffix.equalsIgnoreCase("gif"))
							holder.othergiftag.setVisibility(View.VISIBLE);
						else 
							holder.othergiftag.setVisibility(View.GONE);
						Picasso.with(SolraLixSnakeApp.app)
						.load(picfile.getPicUrl("300-550"))
						.placeholder(R.drawable.loadingimage)
						.into(holder.leftPic);
					} catch (Throwable e) {

					}
					holder.leftPic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
				} else if (letter.getLetters().get(0).getCtype() == 400) {

					holder.leftVoice.setVisibility(View.VISIBLE);
					holder.leftWords.setVisibility(View.GONE);
					holder.leftPicLayout.setVisibility(View.GONE);
					holder.leftGifLayout.setVisibility(View.GONE);

					// The label is the media entity's times value followed by a space and a double
					// quote.
					holder.leftVoice.setText(letter.getLetters().get(0).getMediaEntity()
							.getTimes()
							+ " \"");

					if (letter.getLetters().get(0).isIsplayed()) {
						holder.leftVoice.setBackgroundResource(R.drawable.letter_voice_left_pause);
					} else {
						holder.leftVoice.setBackgroundResource(R.drawable.letter_voice_left);
					}

					// Follows the same four-case play/stop logic as the right-hand voice button,
					// sharing the played index, so starting one side clears the flag of whatever
					// row played last.
					holder.leftVoice.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (played == -1) {
								played = position;
								letter.getLetters().get(0).setIsplayed(true);
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity()
										.getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
							} else if (played != position && played != -1) {
								letter.getLetters().get(0).setIsplayed(true);
								if (played < letters.size())
									letters.get(played).getLetters().get(0).setIsplayed(false);
								played = position;
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity()
										.getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
							} else if (!audioStreamer.isPlaying() && !audioStreamer.isPreparing()) {
								letter.getLetters().get(0).setIsplayed(true);
								audioStreamer.startPlaying(letter.getLetters().get(0).getMediaEntity()
										.getMediaDetails().get(0).getPicUrl("400-300"), false, R.id.content_voice);
							} else {
								audioStreamer.stopPlaying();
								letter.getLetters().get(0).setIsplayed(false);
							}

							notifyDataSetChanged();
						}
					});

					holder.leftVoice.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							openContextMenu(letter.getLetters().get(0), v, position);
							return true;
						}
					});
				}

			}

			// Both heads get a fresh listener on every bind, so a recycled row never keeps a
			// listener captured for an earlier position.
			holder.leftHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			holder.rightHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		return view;
	}

	public void destory() {
	}
	
	/**
	 * These three fields are written only by openContextMenu and hold the long-pressed letter's
	 * id, its ctype and its row position, so the activity's context-menu code can read them
	 * through the getters.
	 */
	public int ids;
    public int letterType;
    public int letterChoose;

    
	public int getIds() {
		return ids;
	}

	public void setIds(int ids) {
		this.ids = ids;
	}

	public int getLetterType() {
		return letterType;
	}

	public void setLetterType(int letterType) {
		this.letterType = letterType;
	}

	public int getLetterChoose() {
		return letterChoose;
	}

	public void setLetterChoose(int letterChoose) {
		this.letterChoose = letterChoose;
	}

	/**
	 * Called from every long-click listener in getView with the row's first letter. The fields are
	 * stored before the menu opens so they are ready when the activity builds and handles it. The
	 * view is registered only long enough to open the menu, then unregistered, so it does not stay
	 * bound to the activity's context menu.
	 */
	public void openContextMenu(Letter letter, View v, int position) {
		ids = letter.getId();
		letterType = letter.getCtype();
		letterChoose = position;
		context.registerForContextMenu(v);
		context.openContextMenu(v);
		context.unregisterForContextMenu(v);
	}

	/**
	 * Caches the views found when a row is first inflated, so later binds of a recycled row avoid
	 * findViewById.
	 */
	class Holder {
		ImageView leftHead, rightHead, leftWordFail, leftVoiceFail, rightVoiceFail, rightWordFail, leftPic, rightPic, leftAdminView, rightAdminView;
		TextView leftWords, rightWords, timeView, othernickname;
		Button leftVoice, rightVoice;
		ProgressBar rightBar, rightWordBar, leftBar;
		View leftPicLayout, rightPicLayout, leftGifLayout, rightGifLayout, mygiftag, othergiftag;
		GIFView leftGifView, rightGifView;
		ImageView leftGifImage, rightGifImage;
	}

}
