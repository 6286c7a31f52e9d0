/*
 * A ListView adapter that shows strings grouped under a header row each time the first character
 * changes. addAll flattens names into one list of Section and Item rows. getItemViewType tells the
 * list which of two layouts a row uses, and getView inflates or reuses that layout.
 * getItemSelectedPosition maps a row position to an index that counts only items. Rows must be set
 * through addAll or setRows before the list asks for getCount.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.ArrayList;
import java.util.List;

public class StringAdapterWithHeader extends BaseAdapter {

    /**
     * A mixed list of headers and items; adapter positions index it directly.
     */
    private List<Row> rows;

    //this is the function to add items, with a section header whenever the first letter changes
    public void addAll(List<String> names) {
        // Later calls append. lastHeader restarts at null, so every batch opens with a new header,
        // even if its letter matches the previous batch's last letter.
        if(rows == null){
            rows = new ArrayList<>();
        }

        String lastHeader = null;
        String group;
        // Names must be sorted for groups to stay together: ["Anna","Bo","Alf"] gives A, Anna, B,
        // Bo, A, Alf. Grouping is case-sensitive, and an empty name throws on substring.
        for (String name : names) {
            group = name.substring(0, 1);
            if (lastHeader == null) {
                lastHeader = group;
                rows.add(new Section(lastHeader));
            } else if (lastHeader.equals(group)) {

            } else {
                lastHeader = group;
                rows.add(new Section(lastHeader));
            }
            rows.add(new Item(name));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * Returns the index among items only. Rows A, Anna, Alf, B, Bo with selectedItem 4 skip both
     * headers and return 2. Matching is by identity, and a header position returns the number of
     * items before it.
     */
    public int getItemSelectedPosition(int selectedItem) {
        Row selected = getItem(selectedItem);
        int i = 0;
        for (Row row : rows) {
            if(row.equals(selected)){
                return i;
            }else if(row instanceof StringAdapterWithHeader.Item) {
                i++;
            }
        }
        return i;
    }

    public static abstract class Row {}

    public static final class Item extends Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values from getItemViewType, so the list only recycles a convertView
        // between rows of the same layout; this keeps the casts in getView valid.
        return 2;
    }

    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(getItem(position) instanceof Section){
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Row getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when rows are added.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A non-null convertView is reused as is, relying on the list to pass only views of the
        // same type.
        if(getItemViewType(position) == 0){
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mail_contacts_item, parent, false);
            }

            Item itemRow = (Item) rows.get(position);

            view = convertView;

            TextView title = (TextView) view.findViewById(R.id.mail_contacts_item_text);
            title.setText(itemRow.text);
        } else {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mail_contacts_header, parent, false);
            }
            Section itemSection = (Section) rows.get(position);

            view = convertView;

            TextView title = (TextView) view.findViewById(R.id.mail_contacts_header_text);
            title.setText(itemSection.text);
        }
        return view;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged. Later addAll calls append to this
     * same list.
     */
    public void setRows(List<Row> rows) {
        this.rows = rows;
    }
}
