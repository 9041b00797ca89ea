/*
 * Binds a list of ForwardModel entries to song rows, reading each entry's SingModel for cover,
 * name, feeling text and counts. Up to three comment slots are filled through WidgetUtils, and
 * entries of type 2 also get a forward block. Tapping a row rebuilds the static PlayActivity.sings
 * from every entry's song and opens PlayActivity on the tapped one.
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
import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.ForwardModel;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ForwardlistAdapter  extends BaseAdapter {
	private Context mContext;
	private ArrayList<ForwardModel> items;
	public ForwardlistAdapter(ArrayList<ForwardModel> items,Context mContext) {
		super();
		this.items = items;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows from it.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// The inflater comes from the application object, not mContext, and rows are inflated
			// with no parent.
			LayoutInflater mInflater = (LayoutInflater) SolraLixSnakeApp.app
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.dynamic_fansdetail_listitem, null);
			holder = new Holder();
			holder.headface = (ImageView) convertView.findViewById(R.id.user_image);
			holder.songName = (TextView) convertView.findViewById(R.id.song_name);
			holder.songIntro = (TextView) convertView.findViewById(R.id.intro);
			holder.listenCount = (TextView) convertView.findViewById(R.id.listen_times);
			holder.commentCount = (TextView) convertView.findViewById(R.id.comment_times);
			holder.forwardCount = (TextView) convertView.findViewById(R.id.forward_times);
			holder.gameName = (TextView) convertView.findViewById(R.id.game_name);
			holder.line = convertView.findViewById(R.id.line);
			holder.firstCommentLayout = convertView.findViewById(R.id.first_comment_layout);
			holder.secondCommentLayout = convertView.findViewById(R.id.second_comment_layout);
			holder.thirdCommentLayout = convertView.findViewById(R.id.third_comment_layout);
			holder.forwordContent = (TextView) convertView.findViewById(R.id.forward_content);
			holder.forwardLayout = convertView.findViewById(R.id.forward_layout);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// Every view below is set on each bind, in both its shown and hidden state, because a
		// recycled row still carries the last entry's text and visibility.
		final ForwardModel sm = items.get(position);
		Picasso.with(SolraLixSnakeApp.app)
		.load(Constants.getPictureUrl(sm.getSing().getHmid(), 150, 150, 2, 80, "jpg"))
		.placeholder(R.drawable.loadingimage)
		.into(holder.headface);
		
		holder.songName.setText(sm.getSing().getName());
		// An empty feeling shows a fixed placeholder text instead of a blank; getFeeling() must
		// not be null here.
		if(sm.getSing().getFeeling().isEmpty()){
			holder.songIntro.setText("未知");
		}else{
			holder.songIntro.setText(sm.getSing().getFeeling());
		}
		// Counts get a fixed suffix, e.g. a view count of 12 becomes "12次".
		holder.listenCount.setText(String.valueOf(sm.getSing().getViewCount())+"次");
		holder.commentCount.setText(String.valueOf(sm.getSing().getCommentCount())+"次");
		holder.forwardCount.setText(String.valueOf(sm.getSing().getShareCount())+"次");
		holder.gameName.setVisibility(View.VISIBLE);
		// With one or more comments, the divider shows and WidgetUtils fills the three layouts;
		// with none, all three and the divider are hidden so a recycled row drops old comments.
		if(sm.getComments().size()>0){
			holder.line.setVisibility(View.VISIBLE);
			WidgetUtils.setCommentLayout(holder.firstCommentLayout,holder.secondCommentLayout,
					holder.thirdCommentLayout,sm.getComments());
		}else{
			holder.firstCommentLayout.setVisibility(View.GONE);
			holder.secondCommentLayout.setVisibility(View.GONE);
			holder.thirdCommentLayout.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
		if(sm.getType() == 2){
			holder.forwardLayout.setVisibility(View.VISIBLE);
			holder.forwordContent.setText(Html.fromHtml(getForwardStr(sm)));
		}else{
			holder.forwardLayout.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The previous playlist is emptied, then replaced by a fresh list of this
				// adapter's songs in list order.
				if(PlayActivity.sings != null){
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
	 * Builds a new list each call, holding each entry's SingModel in the same order as items.
	 */
	private ArrayList<SingModel> getSings(){
		ArrayList<SingModel> sings = new ArrayList<SingModel>();
		for(int i=0;i<items.size();i++){
			sings.add(items.get(i).getSing());
		}
		return sings;
	}
	/**
	 * Builds HTML for Html.fromHtml: a fixed label in red, then the entry's intro in grey.
	 */
	private String getForwardStr(ForwardModel sm){
		String html = "<html><font color='#d9372a'>"
				+"转发:"+"</font><font color='#999999'>"+sm.getIntro()
				+"</font></html>";
		return html;
	}
	class Holder{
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
		View line;
		View forwardLayout;
		TextView forwordContent;
	}
	
	
	/**
	 * Builds an HTML line: the singer's nick in red, then grey text chosen by ctype. Type 0 adds
	 * the commenter's nick and text, types 400 and 11000 add the nick and a bracketed marker, and
	 * any other ctype leaves the grey part empty.
	 */
	private String setCommentText(SingModel sing, Comment comment) {
		
		String content = "";
		switch (comment.getCtype()) { 
        case 0:    
            content = comment.getUser().getNick()+comment.getContent();
            break; 
        case 400:    
            content = comment.getUser().getNick()+"[语音]";
            break; 
        case 11000:    
            content = comment.getUser().getNick()+"[表情]";
            break; 
        } 
		
		
		String html = "<html><font color='#d9372a'>" + sing.getSinger().getNick()
				+ ":" + "</font><font color='#999999'>" + content
				+ "</font></html>";
		return html;
	}
}
