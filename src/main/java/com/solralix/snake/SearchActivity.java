/*
 * Search screen built on an auto-complete field: each edit refills the suggestion list from
 * MusicDataBaseUtils, and choosing a suggestion or pressing Enter shows a SearchResultFragment for
 * the typed key in the container. The window is portrait-only and has no title bar.
 */
package com.solralix.snake;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.solralix.snake.adapter.KArrayAdapter;
import com.solralix.snake.fragments.SearchResultFragment;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FragmentActivity {
    private AutoCompleteTextView  editText;
    private ArrayList<String> suggests=new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.search_activity);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
         editText=(AutoCompleteTextView)findViewById(R.id.key);
        // Suggestions drop down after a single typed character.
        editText.setThreshold(1);
        adapter=new KArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, suggests);
        editText.setAdapter(adapter);

        // Auto-notify only covers the adapter's own add and remove calls; afterTextChanged refills
        // suggests directly and therefore calls notifyDataSetChanged itself.
        adapter.setNotifyOnChange(true);
        editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By this point the field holds the chosen suggestion, because the auto-complete
                // view writes the selected item into it before this listener runs.
                String key=editText.getText().toString();
                Fragment resultFragment= SearchResultFragment.newInstance(key);
                FragmentManager fm=getSupportFragmentManager();
                FragmentTransaction transaction=fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left);
                // Replacing the container swaps out any previous results fragment, and the
                // transaction is not added to the back stack.
                transaction.replace(R.id.container,resultFragment);
                transaction.commit();
            }
        });
        editText.setImeActionLabel("搜索", KeyEvent.KEYCODE_ENTER);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled=false;
                // Accepts two forms of Enter: a callback with no key event whose actionId equals
                // KEYCODE_ENTER, the id set as the IME action above, or a hardware Enter key-down.
                // Key-up events fall through unhandled, so one key press searches only once.
                if ((event == null && actionId == KeyEvent.KEYCODE_ENTER) || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    String key=editText.getText().toString();
                    Fragment resultFragment= SearchResultFragment.newInstance(key);
                    FragmentManager fm=getSupportFragmentManager();
                    FragmentTransaction transaction=fm.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_out_left);
                    transaction.replace(R.id.container,resultFragment);
                    transaction.commit();
                    handled=true;
                }
                return  handled;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the one made by picking a suggestion, and queries
                // the database synchronously on the UI thread before replacing the suggestion
                // list.
                String key=editText.getText().toString();
              List<String>  hints=MusicDataBaseUtils.getSearchHint(key);
                dLog.d("database","suggest size="+hints.size());
                suggests.clear();
                suggests.addAll(hints);
                adapter.notifyDataSetChanged();
            }
        });
    }


}
