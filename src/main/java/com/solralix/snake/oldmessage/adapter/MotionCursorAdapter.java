/*
 * Binds cursor rows of stored images to list items. newView inflates R.layout.motion and caches
 * its image views in a Holder set as the view's tag. bindView reads that tag back and fills the
 * views from the row's "image" blob and "suffix" column.
 */
package com.solralix.snake.oldmessage.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.solralix.snake.R;

public class MotionCursorAdapter extends CursorAdapter {
	Holder holder;
	public MotionCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
	}
	private Context mContext;
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the list attaches the returned view itself.
		View convertView = inflater.inflate(R.layout.motion, null);
		holder = new Holder();
		holder.motionView = (ImageView) convertView.findViewById(R.id.img);
		holder.motionGif = (ImageView) convertView.findViewById(R.id.motion_gif);
		holder.motionDown = (ImageView) convertView.findViewById(R.id.img_down);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Holder holder = (Holder) view.getTag();
		// getColumnIndexOrThrow throws if the cursor has no image or suffix column, and the blob
		// is fully decoded on every bind.
		byte[] img = cursor.getBlob(cursor.getColumnIndexOrThrow("image"));
		Bitmap headBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
		holder.motionView.setImageBitmap(headBitmap);
		String suffix = cursor.getString(cursor.getColumnIndexOrThrow("suffix"));
		// Only the exact lowercase "gif" suffix shows the overlay; a null or any other suffix
		// hides it, which also resets recycled views.
		if (suffix != null && suffix.equals("gif")) {
			holder.motionGif.setVisibility(View.VISIBLE);
		}else {
			holder.motionGif.setVisibility(View.GONE);
		}
	}
	
	class Holder{
		ImageView motionView;
		ImageView motionDown;
		ImageView motionGif;
	}
	
	

}
