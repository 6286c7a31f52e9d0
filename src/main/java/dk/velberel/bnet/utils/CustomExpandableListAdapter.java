/*
 * Backs an expandable list of FAQ questions, where each group is a question title with at most one
 * child, its formatted answer looked up by title. allTitles keeps the full list in input order,
 * and titles is the visible filtered subset that every position-based method indexes. filterData
 * rebuilds titles from allTitles and notifies the view.
 */
package dk.velberel.bnet.utils;

import android.app.Activity;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Questions that unfold to their answers (the FAQ), filtered by a search text.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * Both lists are separate copies of the caller's list, so filtering never changes the caller's
     * list and never loses a title for later queries.
     */
    private final List<String> allTitles;
    /**
     * Answers are keyed by title, so duplicate titles share one answer.
     */
    private final HashMap<String, Spanned> details;
    private final List<String> titles;

    public CustomExpandableListAdapter(Activity activity, ArrayList<String> titles, HashMap<String, Spanned> details) {
        this.activity = activity;
        this.allTitles = new ArrayList<>(titles);
        this.details = details;
        this.titles = new ArrayList<>(titles);
    }

    /**
     * Keeps the questions whose question or answer holds the query, ignoring case; all for an empty query.
     */
    public void filterData(String query) {
        // Trimming runs after lowercasing, so a query of only spaces shows every question; a null
        // query throws.
        String lowerQuery = query.toLowerCase(Locale.getDefault()).trim();
        titles.clear();
        for (String title : allTitles) {
            Spanned detail = details.get(title);
            if (lowerQuery.isEmpty() || title.toLowerCase(Locale.getDefault()).contains(lowerQuery)
                    || (detail != null && detail.toString().toLowerCase(Locale.getDefault()).contains(lowerQuery))) {
                titles.add(title);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no answer in the map becomes a group with nothing to expand.
        return details.get(titles.get(groupPosition)) == null ? 0 : 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Spanned getChild(int groupPosition, int childPosition) {
        return details.get(titles.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions in the filtered list and change with each filter, which matches
        // hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setText(getChild(groupPosition, childPosition));
        // Makes links in the answer's spans respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
