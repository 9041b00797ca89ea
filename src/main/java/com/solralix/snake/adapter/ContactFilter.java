/*
 * Filters a list of GameModel by game name. performFiltering builds the matching list and keeps it
 * in curentList, and the adapter reads it through getCurentList when filtering completes rather
 * than through publishResults. setContacts must be called before any filter run.
 */
package com.solralix.snake.adapter;

import android.widget.Filter;

import com.solralix.snake.entity.GameModel;

import java.util.ArrayList;

public class ContactFilter extends Filter {

    private ArrayList<GameModel> contacts;
    private ArrayList<GameModel> curentList;

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        String filterKey = constraint == null ? null : constraint.toString();
        if (filterKey == null || filterKey.length() == 0) {
            // No filter key, so the whole list is returned
            curentList = contacts;
        } else {
            // Matching is a case-sensitive substring test on gName, so the key "sn" keeps "snake"
            // but drops "Snake".
            curentList = new ArrayList<GameModel>();
            for (int i = 0; i < contacts.size(); i++) {
                GameModel gm = contacts.get(i);
                String contactName = gm.getgName();
                if (contactName.contains(filterKey.toString())) {
                    curentList.add(gm);
                }
            }
        }
        filterResults.values = curentList;
        filterResults.count = curentList.size();
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

    }

    public void setContacts(ArrayList<GameModel> contacts) {
        this.contacts = contacts;
    }

    public ArrayList<GameModel> getCurentList() {
        return curentList;
    }

}
