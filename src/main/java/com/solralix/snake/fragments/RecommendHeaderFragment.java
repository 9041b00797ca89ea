/*
 * Shows the cover image of one recommended song list. Tapping the image opens SelectSongsActivity
 * for that list and passes the model, with its name as the title. The model is kept both in a
 * field and in the arguments, so an instance rebuilt by the system can reload it.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.SelectSongsActivity;
import com.solralix.snake.entity.RecommendSongModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

public class RecommendHeaderFragment extends Fragment {

	RecommendSongModel rsModel;

	public static RecommendHeaderFragment newInstance(RecommendSongModel rsModel) {
		RecommendHeaderFragment fragment = new RecommendHeaderFragment();
		fragment.rsModel = rsModel;
		Bundle args = new Bundle();
		args.putSerializable("recommend_song_model", rsModel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// After recreation the field is null, and the model is read back from the arguments under
		// the same key newInstance used.
		if (rsModel == null) {
			rsModel = (RecommendSongModel) getArguments().getSerializable("recommend_song_model");
		}
		View view = inflater.inflate(R.layout.header_small_fragment, null);
		ImageView image = (ImageView) view.findViewById(R.id.pager_image);
		// Uses the model's omid picture and shows the loading drawable while the download runs.
		Picasso
				.with(SolraLixSnakeApp.app)
				.load(Constants.getPictureUrl(rsModel.getOmid(), 480, 480, 2,
						70, "jpg")).placeholder(R.drawable.loadingimage)
				.into(image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSongsActivity(rsModel);
			}
		});
		return view;
	}

	/**
	 * Passes the model under the same "recommend_song_model" key used for the arguments, plus its
	 * name as "title".
	 */
	private void startSongsActivity(RecommendSongModel rsm) {
		Intent intent = new Intent(getActivity(), SelectSongsActivity.class);
		intent.putExtra("recommend_song_model", rsm);
		intent.putExtra("title", rsm.getName());
		startActivity(intent);
	}

}
