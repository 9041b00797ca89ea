/*
 * Shows one page of up to three masters in fixed slots, taken from the serializable list in its
 * arguments. onCreateView fills one slot for each list index and sets visibility so that slots
 * without a master stay invisible. Each filled slot loads a transformed avatar and shows the nick
 * and career, sized from the screen width. Tapping a slot opens that user's homepage in
 * StubActivity.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.BitmapUtils;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class GameMasterFragment extends Fragment {

	public static GameMasterFragment newInstance(ArrayList<UserModel> masters) {
		GameMasterFragment fragment = new GameMasterFragment();
		Bundle args = new Bundle();
		args.putSerializable("masters", masters);
		fragment.setArguments(args);
		return fragment;
	}

	private ViewGroup master1;
	private ViewGroup master2;
	private ViewGroup master3;
	ArrayList<UserModel> masters = new ArrayList<UserModel>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created through newInstance, because the list is read only from the
		// arguments. The cast is unchecked.
		masters = (ArrayList<UserModel>) getArguments().getSerializable("masters");
		View view = inflater.inflate(R.layout.game_detail_master_item, null);
		master1 = (ViewGroup) view.findViewById(R.id.master1_layout);
		master2 = (ViewGroup) view.findViewById(R.id.master2_layout);
		master3 = (ViewGroup) view.findViewById(R.id.master3_layout);
		// For a list of size 1, only case 0 runs, so slot 1 is filled and slots 2 and 3 are
		// invisible. Size 2 also runs case 1, which shows slot 2, and size 3 fills all three.
		// Entries past index 2 are ignored, and an empty list leaves the layout's own visibility.
		for (int i = 0; i < masters.size(); i++) {
			switch (i) {
			case 0:
				fillValue(master1, masters.get(0));
				master2.setVisibility(View.INVISIBLE);
				master3.setVisibility(View.INVISIBLE);
				break;
			case 1:
				fillValue(master2, masters.get(1));
				master2.setVisibility(View.VISIBLE);
				master3.setVisibility(View.INVISIBLE);
				break;
			case 2:
				fillValue(master3, masters.get(2));
				master3.setVisibility(View.VISIBLE);
				break;
			}
		}
		return view;
	}

	private void fillValue(ViewGroup masterLayout, final UserModel master) {
		// Each element takes a third of the screen width left after 80dp. For example, a 1080 px
		// wide screen at density 3 gives (1080 - 240) / 3 = 280 px.
		int imageSize = (SolraLixSnakeApp.screenwidth - Utils.dp2px(SolraLixSnakeApp.app, 80f))/3;
		// Relies on the slot's children being in the order image, nick, career.
		ImageView image = (ImageView) masterLayout.getChildAt(0);
		image.getLayoutParams().width = imageSize;
		image.getLayoutParams().height = imageSize;
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(master.getHeadface(), 150, 150, 1, 80, "jpg"))
		.placeholder(R.drawable.loadingimage).transform(new Transformation() {
			
			@Override
			public String key() {
				// Picasso uses this key to cache the transformed bitmap separately from the
				// untransformed one.
				return "circle";
			}
			
			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap bmp = BitmapUtils.getRoundedCornerBitmap(source);
				// The source is recycled only when a different bitmap comes back; recycling it
				// when the same instance is returned would destroy the result.
				if (bmp != source) {
					source.recycle();
				}
				return bmp;
			}
		}).into(image);
		TextView nick = (TextView) masterLayout.getChildAt(1);
		nick.getLayoutParams().width = imageSize;
		nick.getLayoutParams().height = imageSize;
		WidgetUtils.setEmojiText(nick, master.getNick());
		nick.setGravity(Gravity.CENTER);
		TextView carrer = (TextView) masterLayout.getChildAt(2);
		carrer.getLayoutParams().width = imageSize;
		carrer.getLayoutParams().height = imageSize;
		WidgetUtils.setEmojiText(carrer, master.getCareer());
		carrer.setGravity(Gravity.CENTER);
		masterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				// The user id is passed as a string under the key uid.
				bundle.putString("uid", String.valueOf(master.getUid()));
				intent.putExtras(bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				startActivity(intent);
			}
		});
	}
}
