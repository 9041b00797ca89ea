/*
 * Shows a list of stories, each row built from the story's song: cover picture, name, feeling
 * text, listen, comment and share counts, up to three comment previews and, for forwarded stories,
 * the forward note. Tapping a row hands the whole list of songs to PlayActivity through its static
 * sings field and starts it on the tapped song. The adapter keeps the list it was given and reads
 * it on every getView call.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.entity.StoryModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DynamicFansDetailListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<StoryModel> storys = new ArrayList<StoryModel>();

	public DynamicFansDetailListAdapter(Context mContext,
			LayoutInflater mInflater,ArrayList<StoryModel> storys) {
		this.mContext = mContext;
		this.mInflater = mInflater;
		this.storys = storys;
	}

	@Override
	public int getCount() {
		return storys.size();
	}

	@Override
	public Object getItem(int position) {
		return storys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Child views are looked up once per inflated row and cached in the Holder tag for
		// recycled rows.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.dynamic_fansdetail_listitem, null);
			holder = new Holder();
			holder.headface = (ImageView) convertView
					.findViewById(R.id.user_image);
			holder.songName = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.songIntro = (TextView) convertView.findViewById(R.id.intro);
			holder.listenCount = (TextView) convertView
					.findViewById(R.id.listen_times);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.comment_times);
			holder.forwardCount = (TextView) convertView
					.findViewById(R.id.forward_times);
			holder.gameName = (TextView) convertView
					.findViewById(R.id.game_name);
			holder.line = convertView.findViewById(R.id.line);
			holder.firstCommentLayout = convertView
					.findViewById(R.id.first_comment_layout);
			holder.secondCommentLayout = convertView
					.findViewById(R.id.second_comment_layout);
			holder.thirdCommentLayout = convertView
					.findViewById(R.id.third_comment_layout);
			holder.forwordContent = (TextView) convertView
					.findViewById(R.id.forward_content);
			holder.forwardLayout = convertView.findViewById(R.id.forward_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final StoryModel sm = storys.get(position);
		// The cover comes from the song's hmid through Constants.getPictureUrl, with a placeholder
		// shown while Picasso loads.
		Picasso.with(SolraLixSnakeApp.app)
		.load(Constants.getPictureUrl(sm.getSing().getHmid(), 150, 150, 2, 80,
						"jpg")).placeholder(R.drawable.loadingimage)
				.into(holder.headface);
		holder.songName.setText(sm.getSing().getName());
		holder.songIntro.setText(sm.getSing().getFeeling());
		WidgetUtils.setEmojiText(holder.songIntro, sm.getSing().getFeeling());
		// Each count is shown as the number followed by a fixed suffix.
		holder.listenCount.setText(String.valueOf(sm.getSing().getViewCount())
				+ "次");
		holder.commentCount.setText(String.valueOf(sm.getSing()
				.getCommentCount())
				+ "次");
		holder.forwardCount.setText(String.valueOf(sm.getSing().getShareCount())
				+ "次");
		// The game name is always hidden in this list.
		holder.gameName.setVisibility(View.GONE);
		// With at least one comment, WidgetUtils.setCommentLayout fills the three preview slots
		// from the list. With none, all three slots and the divider are hidden so a recycled row
		// shows no stale previews.
		if (sm.getComments().size() > 0) {
			holder.line.setVisibility(View.VISIBLE);
			WidgetUtils.setCommentLayout(holder.firstCommentLayout,
					holder.secondCommentLayout, holder.thirdCommentLayout,
					sm.getComments());
		} else {
			holder.firstCommentLayout.setVisibility(View.GONE);
			holder.secondCommentLayout.setVisibility(View.GONE);
			holder.thirdCommentLayout.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
		// Only type 2 stories show the forward block, rendered from HTML so the prefix and the
		// intro each get their own colour.
		if (sm.getType() == 2) {
			holder.forwardLayout.setVisibility(View.VISIBLE);
			holder.forwordContent.setText(Html.fromHtml(getForwardStr(sm)));
		} else {
			holder.forwardLayout.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list held by the static field is cleared before the field is replaced by a
				// fresh list of every song in row order, so the player receives the same order as
				// this list.
				if (PlayActivity.sings != null) {
					PlayActivity.sings.clear();
				}
				PlayActivity.sings = getSings();
				Intent intent = new Intent(mContext, PlayActivity.class);
				intent.putExtra("sing", sm.getSing());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Collects each story's song in list order; three stories give three songs at indices 0, 1 and
	 * 2.
	 */
	private ArrayList<SingModel> getSings() {
		ArrayList<SingModel> sings = new ArrayList<SingModel>();
		for (int i = 0; i < storys.size(); i++) {
			sings.add(storys.get(i).getSing());
		}
		return sings;
	}

	/**
	 * Wraps the story intro in font tags, a red prefix followed by grey text, for Html.fromHtml.
	 */
	private String getForwardStr(StoryModel sm) {
		String html = "<html><font color='#d9372a'>转发:</font>" + "<font color='#999999'>" + sm.getIntro()
				+ "</font></html>";
		return html;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	class Holder {
		ImageView headface;
		TextView songName;
		TextView songIntro;
		TextView listenCount;
		TextView commentCount;
		TextView forwardCount;
		TextView gameName;
		View firstCommentLayout;
		View secondCommentLayout;
		View thirdCommentLayout;
		View forwardLayout;
		TextView forwordContent;
		View line;
	}
}
