/*
 * Shows one page of emoji codes in a grid and edits the host activity's comment_text field when a
 * cell is tapped. onCreate reads the codes from the "emos" argument, and onCreateView then hands
 * that same list to an EmojiAdapter. A normal code is inserted at the cursor as an [e]code[/e]
 * tag, while the code "9999" works as a delete key. After each edit the raw text is rendered again
 * through ParseMsgUtil.convetToHtml and written back as spannable text.
 */
package com.solralix.snake.oldmessage.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.R;

import java.util.ArrayList;

public class EmojiPageFragment extends Fragment{
	
	private ArrayList<String> emos = new ArrayList<String>();
	
	public static EmojiPageFragment newInstance(Bundle args) {
		EmojiPageFragment f = new EmojiPageFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView gv = (GridView) inflater.inflate(R.layout.emoji_grid, null);
		gv.setAdapter(new EmojiAdapter(getActivity(), emos));
	    final EditText et =(EditText)getActivity().findViewById(R.id.comment_text);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				String code = (String)adapterView.getItemAtPosition(pos);
				if(code.equalsIgnoreCase("9999")){
					int index = et.getSelectionEnd();
					String content = et.getEditableText().toString();
					StringBuffer sb = new StringBuffer(content);
					
					// A tag that ends right at the cursor is removed whole. For "hi[e]12[/e]" with
					// the cursor at 11, "[/e]" is found at 7, and 7+4 equals 11, so "[e]" is found
					// at 2 and the text becomes "hi" with the cursor at 2.
					int ende = sb.lastIndexOf("[/e]", index+1);
					if(ende!=-1 && (ende+4)==index){
						int starte = sb.lastIndexOf("[e]",ende);
						sb.replace(starte, ende+4, "");
						SpannableStringBuilder html = ParseMsgUtil.convetToHtml(sb.toString(), getActivity());
						et.setText(html, TextView.BufferType.SPANNABLE);
						et.setSelection(starte);
					}else{
						// Otherwise the single character before the cursor is deleted; at position
						// 0 nothing happens.
						if(index>0){
							sb.deleteCharAt(index-1);
							SpannableStringBuilder html = ParseMsgUtil.convetToHtml(sb.toString(), getActivity());
							// An edit whose rendered text would be longer than 700 characters is
							// dropped and the field keeps its old text.
							if(html.length() <= 700){
								et.setText(html, TextView.BufferType.SPANNABLE);
								et.setSelection(index-1);
							}
						}
					}
				}else{
					int index = et.getSelectionEnd();
					Editable editable = et.getEditableText();
					String content =  editable.toString() ;
					StringBuffer sb = new StringBuffer(content);
					sb.insert(index, "[e]"+code+"[/e]");
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(sb.toString(), getActivity());
					if(html.length() <= 700){
						et.setText(html, TextView.BufferType.SPANNABLE);
						// The cursor moves past the inserted tag. Code 12 adds 9 characters, so a
						// cursor at 5 ends at 14.
						et.setSelection(("[e]"+code+"[/e]").length() + index);
					}
				}
			}
		});
		return gv;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emos = (ArrayList<String>) getArguments().getSerializable("emos");
	}
	
}
