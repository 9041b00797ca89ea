/*
 * Shows one game's picture as a pager page and opens a detail screen when it is tapped. The
 * GameModel is set directly by newInstance and also saved in the arguments, so it can be restored
 * when the fragment is rebuilt without the field. A tap opens the game's web address through
 * StubActivity hosting WebViewFragment if the address is non-blank. Otherwise it opens
 * GameDetailActivity with the model.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solralix.snake.GameDetailActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

public class GameHeaderPagerFragment extends Fragment{
	
	GameModel gmModel;
	
	public static GameHeaderPagerFragment newInstance(GameModel rsModel){
		
		GameHeaderPagerFragment fragment=new GameHeaderPagerFragment();
		// The field is used straight away; the copy in the arguments is what survives if the
		// fragment is recreated with the no-argument constructor.
		fragment.gmModel=rsModel;
		Bundle args = new Bundle();
		args.putSerializable("game_model", rsModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Falls back to the saved argument only when the field was lost, as after a rebuild; the
		// code below assumes a model is then present.
		if(gmModel == null && getArguments() != null){
			gmModel = (GameModel) getArguments().getSerializable("game_model");
		}
		View view=inflater.inflate(R.layout.albums_fragment, null);
		ImageView image=(ImageView)view.findViewById(R.id.album_item);
		Picasso.with(SolraLixSnakeApp.app)
		.load(Constants.getPictureUrl(gmModel.getHmid(), 400, 400, 2, 90, "jpg"))
		.placeholder(R.drawable.loadingimage)
		.into(image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = gmModel.getUrl();
				// Trimming sends whitespace-only addresses such as "  " to the song list rather
				// than to the web page.
				if(url != null && !url.trim().equals("")){
					//网页地址
					startWebPage(gmModel);
				} else {
					startSongsActivity(gmModel);
				}
			}
		});
		
		return view;
	}

	//歌曲列表
	private void startSongsActivity(GameModel gm) {
		Intent intent = new Intent(getActivity(),GameDetailActivity.class);
		intent.putExtra("game_model", gm);
		startActivity(intent);
	}
	
	//网页
	private void startWebPage(GameModel gm) {
		// StubActivity receives the title and url in the bundle, and the fragment class to host
		// under fragmentclass.
		Intent intent = new Intent(getActivity(),StubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "比赛");
		bundle.putString("url", gm.getUrl());
		intent.putExtras(bundle);
		intent.putExtra("fragmentclass", WebViewFragment.class);
		startActivity(intent);
	}
	
	
}
