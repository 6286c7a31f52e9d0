/*
 * Autocomplete adapter for address-book entries, matching on the display name. The list passed in
 * becomes the adapter's live contents, while itemsAll keeps a copy taken at construction. The
 * filter searches that copy, so a narrowed result never shrinks the pool for the next query.
 * publishResults replaces the live contents with the matches, and getView renders each entry
 * through a reused PostAddressItemView.
 */
package dk.velberel.bnet.postutils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import dk.velberel.bnet.models.PostAddress;

import java.util.ArrayList;

public class PostAddressAdapter extends ArrayAdapter<PostAddress> {

    private final Context mContext;
    private final ArrayList<PostAddress> items;
    private final ArrayList<PostAddress> itemsAll;
    private final ArrayList<PostAddress> suggestions;
    private final int viewResourceId;

    public PostAddressAdapter(Context context, int textViewResourceId, ArrayList<PostAddress> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.items = objects;
        // This is a shallow clone: the list is new but holds the same PostAddress objects, so
        // later edits to an entry show in both lists.
        this.itemsAll = (ArrayList<PostAddress>) objects.clone();
        this.suggestions = new ArrayList<PostAddress>();
        this.viewResourceId = textViewResourceId;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    public Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((PostAddress) (resultValue)).EmailName;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                suggestions.clear();
                for (PostAddress address : itemsAll) {
                    // Case-insensitive prefix test on EmailName: typing "an" matches "Anna" but
                    // not "Joanna". Every entry needs a non-null EmailName or this throws.
                    if (address.EmailName.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(address);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // The same suggestions list is reused on every run and handed out as the result,
                // which is why it is cleared at the start of each run.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, which publishResults treats
                // as no change.
                return new FilterResults();
            }
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<PostAddress> filteredList = (ArrayList<PostAddress>) results.values;
            // When nothing matches, the previous contents are left in place instead of being
            // cleared.
            if (results.count > 0) {
                clear();
                for (PostAddress c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Exact, case-sensitive match against the full copy rather than the filtered list. Returns the
     * first match, or null if there is none.
     */
    public PostAddress getItem(String name) {
        for (PostAddress tempPostAddress : itemsAll) {
            if (tempPostAddress.EmailName.equals(name)) {
                return tempPostAddress;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostAddressItemView v;
        if (convertView == null) {
            v = new PostAddressItemView(mContext);
        } else {
            v = (PostAddressItemView) convertView;
        }
        // This is ArrayAdapter's index-based lookup, which reads the current, possibly filtered,
        // contents.
        PostAddress msg = getItem(position);
        v.init(msg);
        return v;

    }
}
