/*
 * Builds a comment input panel with an emoji/sticker pager, a "page/total" indicator, one tab per
 * sticker, two buttons that open the image upload screen, and a button that opens or closes the
 * panel through LoginHelper.login. The pager, indicator, sticker adapter and tab row are static,
 * so they belong to the latest initInputView call, and setMotionChooserItemBack and MHandler read
 * them; both must run only after initInputView. Tapping a sticker tab swaps in the shared sticker
 * adapter and posts the sticker's items to MHandler, which refills the pager. EmojiAdapter
 * flattens a grouped emoji map into one list for a grid.
 */
package com.solralix.snake.oldmessage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.emoji.EmojiParser;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.UserUploadImageActivity;
import com.solralix.snake.oldmessage.emoji.EmojiViewPagerAdapter;
import com.solralix.snake.oldmessage.emoji.MotionViewPagerAdapter;
import com.solralix.snake.oldmessage.oldentity.MotionItem;
import com.solralix.snake.oldmessage.oldentity.Sticker;
import com.solralix.snake.oldmessage.oldservice.DownloadMotionThread;
import com.solralix.snake.utils.LoginHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class InputViewUtil {

	/**
	 * A second initInputView call on another view repoints every static field here at that view.
	 */
	static TextView indicator;
	static ViewPager vp;
	static MotionViewPagerAdapter adapter;
	static ViewGroup motionchooser;
	
	public static final String SEND_MOTION_ACTION = "com.solralix.action.motion.send";

	public static void initInputView(final Activity activity, final View inputView, final FragmentManager fm){
		initInputView(activity, inputView, fm, false);
	}
	/**
	 * Each call appends another full set of sticker tabs to motion_chooser and does not remove
	 * earlier children.
	 */
	public static void initInputView(final Activity activity, final View inputView, final FragmentManager fm, boolean canSendImg){
		vp = (ViewPager) inputView.findViewById(R.id.emoji_pager);
		vp.setAdapter(new EmojiViewPagerAdapter(fm, inputView.getContext()));
		indicator = (TextView) inputView.findViewById(R.id.indicator);
		
		final ImageView switcher = (ImageView) inputView.findViewById(R.id.emoji_switcher);
		inputView.findViewById(R.id.emoji_layout);
		final EditText comment_text = (EditText) inputView.findViewById(R.id.comment_text);
		
		// The keyboard is closed at setup so the panel starts with the text field unfocused.
		InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment_text.getWindowToken(), 0);
		
		final View emojichooser = inputView.findViewById(R.id.emoji_chooser);
		final View inputsel = inputView.findViewById(R.id.input_sel);
		final View imagechooser = inputView.findViewById(R.id.image_chooser);
		final View shootchooser = inputView.findViewById(R.id.shoot_chooser);
		final View motionlayout = inputView.findViewById(R.id.motion_layout);
		motionchooser = (ViewGroup)inputView.findViewById(R.id.motion_chooser);
		
		final View inputcontainer = inputView.findViewById(R.id.input_container);
		
		// canSendImg shows or hides both upload buttons together.
		if (canSendImg) {
			imagechooser.setVisibility(View.VISIBLE);
			shootchooser.setVisibility(View.VISIBLE);
		}else {
			imagechooser.setVisibility(View.GONE);
			shootchooser.setVisibility(View.GONE);
		}
		
		inputcontainer.setVisibility(View.GONE);
		inputView.findViewById(R.id.comment_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				motionlayout.setVisibility(View.GONE);
			}
		});
		// Tapping the text field hides the whole emoji/sticker panel.
		comment_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputcontainer.setVisibility(View.GONE);
			}
		});

		// The panel-open branch below also triggers this listener through performClick.
		emojichooser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputsel.setVisibility(View.GONE);
				motionlayout.setVisibility(View.VISIBLE);
			}
		});
		imagechooser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is started from the application context, which Android allows only
				// with FLAG_ACTIVITY_NEW_TASK; the "from" extra is 1 here and 2 for the shoot
				// button.
				Intent intent = new Intent(SolraLixSnakeApp.app,UserUploadImageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("from", 1);
				SolraLixSnakeApp.app.startActivity(intent);
			}
		});
		shootchooser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SolraLixSnakeApp.app,UserUploadImageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("from", 2);
				SolraLixSnakeApp.app.startActivity(intent);
			}
		});
		
		
		switcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The open/close toggle runs only when LoginHelper.login invokes this callback.
				LoginHelper.login(activity, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opening shows inputsel and hides motionlayout, but performClick on
						// emojichooser then hides inputsel and shows motionlayout, so the panel
						// opens on the emoji/sticker pages; a DownloadMotionThread is submitted on
						// every open.
						if (inputcontainer.getVisibility() != View.VISIBLE) {
							inputsel.setVisibility(View.VISIBLE);
							motionlayout.setVisibility(View.GONE);
							inputcontainer.setVisibility(View.VISIBLE);

							SolraLixSnakeApp.executorService.submit(new DownloadMotionThread());
							InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputView.findViewById(R.id.comment_text).getWindowToken(), 0);
							emojichooser.performClick();
						} else {
							inputcontainer.setVisibility(View.GONE);
							InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(inputView.findViewById(R.id.comment_text).getWindowToken(), 0);
						}
					}
				});
			}
		});
		// Pages are zero-based: with 3 pages the label starts at "1/3", and selecting position 2
		// shows "3/3".
		indicator.setText("1/"+vp.getAdapter().getCount());
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				indicator.setText(String.valueOf(position+1)+"/"+vp.getAdapter().getCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		final View emojimood = inputView.findViewById(R.id.emojimood);
		// Each tap builds a new EmojiViewPagerAdapter, so the pager returns to the emoji pages at
		// page 1.
		emojimood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emojimood.setTag(true);
				setMotionChooserItemBack();
				vp.setAdapter(new EmojiViewPagerAdapter(fm, inputView.getContext()));
				indicator.setText("1/"+vp.getAdapter().getCount());
			}
		});


		LayoutInflater inflater = (LayoutInflater) inputView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (final Sticker sticker : Sticker.stickers) {	
			View v = inflater.inflate(R.layout.mood_icon, null);
			// Each loop pass overwrites the static adapter, so once the loop ends every tab shares
			// the instance made on the last pass.
			adapter = new MotionViewPagerAdapter(fm, inputView.getContext());
			v.setBackgroundResource(R.drawable.bottom_line);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The true tag marks this tab so setMotionChooserItemBack paints it selected
					// and repaints the others.
					v.setTag(true);
					setMotionChooserItemBack();
					final ArrayList<MotionItem> mi = sticker.getItems();
					// When the pager already shows the sticker adapter, it is kept and only its
					// items change.
					if (!(vp.getAdapter() instanceof MotionViewPagerAdapter)) {
						vp.setAdapter(adapter);
					}
					// The Handler is bound to the looper of the thread running this click, so the
					// refill runs on a later pass of that loop.
					MHandler handler = new MHandler();
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putSerializable("items", mi);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			});
			ImageView icon_money = (ImageView) v.findViewById(R.id.icon_money);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			
			// icon_money appears only for stickers that Sticker.isItemAvailable rejects.
			if (Sticker.isItemAvailable(sticker.getAid())) {
				icon_money.setVisibility(View.GONE);
			}else {
				icon_money.setVisibility(View.VISIBLE);
			}
			
			Picasso.with(SolraLixSnakeApp.app).load(sticker.getCoverItem().getPicture().getPicUrl("300-350")).into(icon);
			motionchooser.addView(v);
		}
	}
	
	/**
	 * Only hides the panel container; keyboard, pager and tabs keep their state.
	 */
	public static void hide(final Activity activity, final View inputView, final FragmentManager fm) {
		final View inputcontainer = inputView.findViewById(R.id.input_container);
		inputcontainer.setVisibility(View.GONE);
	}
	public static boolean isShow(final Activity activity, final View inputView, final FragmentManager fm) {
		final View inputcontainer = inputView.findViewById(R.id.input_container);
		return inputcontainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * setTag(true) and the cast both box to the cached Boolean.TRUE, so == matches a tapped child,
	 * while null or false tags fall to the else branch. The true tag is cleared here, so each mark
	 * takes effect once.
	 */
	private static void setMotionChooserItemBack() {
		for (int i = 0; i < motionchooser.getChildCount(); i++) {
			if (motionchooser.getChildAt(i).getTag() == (Boolean)true) {
				motionchooser.getChildAt(i).setBackgroundResource(R.drawable.bottom_selected);
				motionchooser.getChildAt(i).setTag(false);
			}else{
				motionchooser.getChildAt(i).setBackgroundResource(R.drawable.bottom_line);
			}
		}
	}

	/**
	 * Runs on the looper it was created on and assumes initInputView has set the static adapter,
	 * vp and indicator.
	 */
	static class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.setItems((ArrayList<MotionItem>) msg.getData().getSerializable("items"));
			// Exceptions from refreshing or paging are discarded, and the indicator is reset
			// afterwards anyway.
			try {
				adapter.notifyDataSetChanged();
				vp.setCurrentItem(0);
			} catch (Exception e) {
			}
			indicator.setText("1/"+adapter.getCount());
		}
	}
	
	/**
	 * Shows every emoji code from EmojiParser's map as one flat list of image cells.
	 */
	public static class EmojiAdapter extends BaseAdapter{
		private ArrayList<String> allemos = new ArrayList<String>();
		private Context context;
		EmojiParser emojiParser;
		HashMap<String, ArrayList<String>> emos;
		
		EmojiAdapter(Context context){
			this.context=context;
			emojiParser=EmojiParser.getInstance(context);
			emos = emojiParser.getEmoMap();
		}

		@Override
		public int getCount() {
			int count = 0;
			allemos.clear();
			for (ArrayList<String> value : emos.values()) {
				count += value.size();
				allemos.addAll(value);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return allemos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup paren) {
			// A recycled cell is reused as is; only its image changes.
			if (view==null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (ImageView)inflater.inflate(R.layout.emoji, null);
			}
			String emo = allemos.get(position);
			((ImageView)view).setImageResource(context.getResources().getIdentifier("emoji_"+emo, "drawable", "com.solralix.snake"));
			return view;
		}
		
	}
}
