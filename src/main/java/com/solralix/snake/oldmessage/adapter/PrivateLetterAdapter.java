/*
 * Shows one row per conversation from a list of UserLetters: the nickname, a preview and the age
 * of the first stored letter, and an unread marker. Unread state is read from the static
 * PrivateLetterFragment.letterMap, keyed by user id. Tapping a row clears that key, broadcasts
 * "new_string" and opens ChatActivity. A long press stores the selection in
 * PrivateLetterFragment's static fields and then opens the fragment's context menu. setLetters
 * only swaps the list reference.
 */
package com.solralix.snake.oldmessage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.oldmessage.ChatActivity;
import com.solralix.snake.oldmessage.fragment.PrivateLetterFragment;
import com.solralix.snake.oldmessage.oldentity.ArrayList;
import com.solralix.snake.oldmessage.oldentity.UserLetters;
import com.solralix.snake.utils.TimeUtil;

public class PrivateLetterAdapter extends BaseAdapter {
	private ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	LayoutInflater inflater;
	Fragment activity;

	public PrivateLetterAdapter(Fragment activity) {
		this.inflater = (LayoutInflater) activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}

	public void setLetters(ArrayList<UserLetters> letters) {
		this.letters = letters;
	}

	public ArrayList<UserLetters> getLetters() {
		return letters;
	}

	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public Object getItem(int position) {
		return letters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserLetters letter = letters.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.private_letter_item, null);
			holder = new Holder();
			holder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.letterNew = (ImageView) convertView.findViewById(R.id.letter_new);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Every row gets the placeholder head image; no user picture is loaded here.
		holder.headImage.setImageResource(R.drawable.head_face_bg);
		// Listeners are reattached on every bind so that a recycled row acts on its current
		// position. Registering, opening and unregistering in one step limits the context menu to
		// this view and this press.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				PrivateLetterFragment.selectUserInfo = letters.get(position).getInfo();
				PrivateLetterFragment.selectItem = position;
				activity.registerForContextMenu(v);
				activity.getActivity().openContextMenu(v);
				activity.unregisterForContextMenu(v);
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing the id clears the unread state that the letterMap check below reads.
				PrivateLetterFragment.letterMap.remove(letters.get(position).getInfo().getId());
				Intent intent = new Intent(activity.getActivity(), ChatActivity.class);
				intent.putExtra("userinfo", letters.get(position).getInfo());
				activity.getActivity().sendBroadcast(new Intent("new_string"));
				activity.getActivity().startActivity(intent);
			}
		});
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getInfo().getNickname(),activity.getActivity());
		holder.name.setText(html, TextView.BufferType.SPANNABLE);
		// The preview uses only the first letter, so each UserLetters needs at least one entry.
		// Ctype 0 is parsed by ParseMsgUtil like the nickname; 300, 400 and 11000 show bracketed
		// picture, voice and emoji labels.
		if(letter.getLetters().get(0).getCtype()==0){
			html = ParseMsgUtil.convetToHtml(letter.getLetters().get(0).getContent(),activity.getActivity());
			holder.content.setText(html, TextView.BufferType.SPANNABLE);
		}
		else if(letter.getLetters().get(0).getCtype()==300)
			holder.content.setText("["+SolraLixSnakeApp.app.getString(R.string.pic)+"]");
		else if(letter.getLetters().get(0).getCtype()==400)
			holder.content.setText("["+SolraLixSnakeApp.app.getString(R.string.voice)+"]");
		else if(letter.getLetters().get(0).getCtype()==11000){
			holder.content.setText("["+SolraLixSnakeApp.app.getString(R.string.emoji)+"]");
		}
		
		// getTime must be a numeric string; any other text throws NumberFormatException.
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(letter.getLetters().get(0).getTime())));
		// Unread rows get the badge and red preview text; the else branch restores the grey so
		// recycled rows do not keep the red.
		if (PrivateLetterFragment.letterMap.containsKey(letter.getInfo().getId())) {
			holder.letterNew.setVisibility(View.VISIBLE);
			holder.content.setTextColor(Color.RED);
		}else {
			holder.letterNew.setVisibility(View.GONE);
			holder.content.setTextColor(Color.parseColor("#848381"));
		}
		return convertView;
	}

	class Holder {
		ImageView headImage;
		TextView name;
		TextView content;
		TextView time;
		ImageView letterNew;
	}
}
