/*
 * Shows one page of stickers for a single aid from StickerProvider and broadcasts the sticker that
 * is tapped. onCreate reads the "begin" and "aid" arguments. onCreateView then queries the
 * provider with them and binds the cursor to a MotionCursorAdapter. The click handler reads the
 * tapped row back from that same cursor, rebuilds a MotionItem and sends it through
 * LocalBroadcastManager.
 */
package com.solralix.snake.oldmessage.emoji;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.oldmessage.adapter.MotionCursorAdapter;
import com.solralix.snake.oldmessage.db.StickerConfig;
import com.solralix.snake.oldmessage.oldentity.MotionItem;
import com.solralix.snake.oldmessage.oldentity.RPicture;
import com.solralix.snake.oldmessage.oldentity.Sticker;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.oldmessage.provider.StickerProvider;

import java.util.HashMap;

public class MotionPageFragment extends Fragment{
	
	Cursor cursor = null;
	private int begin = 0;
	private String aid = "";
	
	public static MotionPageFragment newInstance(Bundle args) {
		MotionPageFragment f = new MotionPageFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView gv = (GridView) inflater.inflate(R.layout.motion_grid, null);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long l) {
				if(cursor!=null && cursor.getCount() > 0){
					// The grid position is used directly as the cursor row, because the grid's
					// adapter is built on this cursor.
					cursor.moveToPosition(pos);
					MotionItem item = new MotionItem();
					item.setAid(cursor.getString(cursor.getColumnIndexOrThrow("aid")));
					item.setAdid(cursor.getString(cursor.getColumnIndexOrThrow("adid")));
					XFile file = new XFile();
					file.setMid(cursor.getString(cursor.getColumnIndexOrThrow("mid")));
					file.setSuffix(cursor.getString(cursor.getColumnIndexOrThrow("suffix")));
					HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();
					RPicture mt300_0 = new RPicture();
					mt300_0.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("original")));
					// The original image is stored under key "300-0" and the thumbnail under
					// "300-350", which is the key MotionAdapter asks for through getPicUrl.
					mediaInfoHashMap.put("300-0", mt300_0);
					
					RPicture mt300_350 = new RPicture();
					mt300_350.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumbnails")));
					mediaInfoHashMap.put("300-350", mt300_350);
					file.setMediaInfoHashMap(mediaInfoHashMap);
					item.setPicture(file);
					// Only items that Sticker.isItemAvailable accepts are broadcast, under action
					// com.solralix.action.motion.send with the item as extra "motionitem".
					if(Sticker.isItemAvailable(item.getAid())){
						Intent intent = new Intent("com.solralix.action.motion.send");
						intent.putExtra("motionitem", item);
						LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
					}
				}
			}
		});
		
		// A null or empty aid skips the query, so the grid has no adapter and taps are ignored
		// because the cursor stays null.
		if(aid!=null && !aid.equals("")){
			// The cursor is kept as a field because the click handler reads from it. It is closed
			// when the view is recreated or in onDestroy, so it outlives the view.
			if(cursor!=null){
				cursor.close();
			}
			// Besides aid, the page offset and the page size 8 are passed as extra selection
			// arguments, and no sort order is given.
			cursor = SolraLixSnakeApp.app.getContentResolver()
				.query(StickerProvider.CONTENT_URI
						, StickerConfig.STICKER_PROJECTION
						, "aid=?"
				  		, new String[]{aid,String.valueOf(begin),String.valueOf(8)}
				  		, null);
			gv.setAdapter(new MotionCursorAdapter(getActivity(), cursor));
		}
	    return gv;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(cursor!=null){
			cursor.close();
		}
		// System.gc only asks for a collection; the cursor is already closed by this point.
		System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		begin = getArguments().getInt("begin");
		// Bundle.getString returns null for a missing key, which leads onCreateView to skip the
		// query.
		aid = getArguments().getString("aid");
	}
}
