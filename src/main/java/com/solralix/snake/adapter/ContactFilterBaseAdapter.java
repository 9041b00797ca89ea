/*
 * Base for list adapters over GameModel that narrow their rows as the user types; subclasses
 * supply getView. The EditText passed to setFilterText starts a filter run after every edit, with
 * this adapter as the listener. onFilterComplete then swaps curentList for the filter's result and
 * notifies the list. setData replaces the data, re-runs the filter with an empty key and clears
 * the text box.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import com.solralix.snake.entity.GameModel;

import java.util.ArrayList;

/**
 * 可过滤的 ListView adapter
 */
abstract public class ContactFilterBaseAdapter extends BaseAdapter implements Filterable, Filter.FilterListener {

    protected ArrayList<GameModel> games = new ArrayList<GameModel>();
    protected ArrayList<GameModel> curentList = new ArrayList<GameModel>();
    protected Context context;

    protected ContactFilter filter;
    /**
     * Holds this adapter so the anonymous watcher can pass it as both the filter's owner and its
     * completion listener.
     */
    ContactFilterBaseAdapter adapter;

    protected EditText filterText;

    public ContactFilterBaseAdapter(Context ctx, ArrayList<GameModel> contacts) {
        this.context = ctx;
        adapter = this;
    }

    public void setFilterText(EditText filterText) {
        this.filterText = filterText;
        filterText.addTextChangedListener(watcher);
    }

    public void setData(ArrayList<GameModel> data) {
        this.games = data;
        this.curentList = games;
        if (filter != null) {
            filter.setContacts(games);
            // Clearing the text box just below also fires the watcher, so an empty-key filter can
            // run twice here.
            filter.filter("");
        }
        if (filterText != null) {
            filterText.setText("");
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        // curentList can be null after filtering, so the count falls back to 0.
        return curentList != null ? curentList.size() : 0;
    }

    public Object getItem(int pos) {
        return curentList.get(pos);
    }

    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first request and seeded with the current games.
        if (filter == null) {
            filter = new ContactFilter();
            filter.setContacts(games);
        }
        return filter;
    }

    @Override
    public void onFilterComplete(int count) {
        curentList = filter.getCurentList();
        games = curentList;
        // An empty result invalidates the data set instead of only reporting a change.
        if (curentList != null && curentList.size() > 0) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }

    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            adapter.getFilter().filter(s, adapter);

        }
    };
}
