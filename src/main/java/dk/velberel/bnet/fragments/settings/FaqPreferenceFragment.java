package dk.velberel.bnet.fragments.settings;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;

import app.util.CommonHelpers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dk.velberel.bnet.R;
import dk.velberel.bnet.utils.CustomExpandableListAdapter;
import dk.velberel.bnet.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the FAQ from assets. A JSON map from category title to HTML file name is chosen by app
 * name, and the search bar filters the list.
 */
public class FaqPreferenceFragment extends PreferenceFragment implements
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    /*
    mainView is the inflated fragment layout, used to find the searchView in buildSearchView().
     */
    private View mainView;
    private View searchPlate;
    private ExpandableListView expandableListView;
    private SearchView searchView;
    private Gson gson = new Gson();
    private CustomExpandableListAdapter expandableListAdapter;
    /*
    Appname is the app name given as string from the string resources
     */
    private String mAppName;
    private SearchManager searchManager;

    /**
     * Builds the search bar: finds the searchView object, and sets searchable info, searchable icon
     * visibility, sets the listener on itself (the fragment implements the listener, and therefore can
     * be set as listener of its own call to setOnQueryTextListener() which acquires a listener object.
     */
    private void buildSearchView() {
        searchView = mainView.findViewById(R.id.faq_search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        // The field is shown expanded but starts without focus.
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.setOnCloseListener(this);
        searchPlate = searchView.findViewById(R.id.search_plate);
        // Tints the search plate background grey using multiply.
        searchPlate.getBackground().setColorFilter(Color.rgb(135, 135, 135), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Get data from loaded faqdata and get content from the matching html file.
     * Put the data from the html file into a Spanned using Html.fromHtml(String string) and
     * insert that Spanned into the data hashMap. This return the new hashMap of data.
     */
    private HashMap<String, Spanned> getData(Map<String, String> faqData, Context context) {
        HashMap<String, Spanned> data = new HashMap<>();

        for (Map.Entry<String, String> mapItem : faqData.entrySet()) {
            // Each map value names an HTML asset under faq_html/, so the value "login" reads
            // "faq_html/login.html". The two literal substrings are removed before the HTML is
            // parsed.
            Spanned faqText = Html.fromHtml(GeneralUtils.getHtmlDataFromFile(context, CommonHelpers.concatThreeStrings("faq_html/", mapItem.getValue(), ".html"), getString(R.string.app_name))
                    .replace("vendor.example","")
                    .replace("NemPost", "")
            );

            // Map keys are the category titles, so each title maps to exactly one answer.
            data.put(mapItem.getKey(), faqText);
        }
        return data;
    }

    /**
     * Reads a file from the app's assets and returns it as a string,
     * or null if it cannot be read.
     */
    private String loadJsonFromAsset(String filename) {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open(filename);

            // The whole asset is read in a single call into a buffer sized by available().
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // A null result makes Gson return null, and then no adapter is set.
            return null;
        }
        return json;
    }

    /**
     * Sorts the keys and shows the questions in groups sorted alphabetically
     */
    private void setAdapter(Map<String, String> faqdata) {
        ArrayList<String> categories = new ArrayList<>(faqdata.keySet());
        // Natural String order is case-sensitive: "Zebra" sorts before "apple".
        Collections.sort(categories, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        HashMap<String, Spanned> data = getData(faqdata, getActivity());
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), categories, data);
        expandableListView.setAdapter(expandableListAdapter);
    }

    @Override
    public boolean onClose() {
        // Clears the filter. Returning false keeps SearchView's default close handling.
        expandableListAdapter.filterData("");
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceData) {
        mainView = inflater.inflate(R.layout.fragment_faq, container, false);
        expandableListView = (ExpandableListView) mainView.findViewById(R.id.faq_expandableListView);


        mAppName = getString(R.string.app_name);

        // The file name comes from the app name, with spaces replaced by underscores and then
        // lowercased. "My App" gives "faq_json/my_app_faq.json".
        String jsonAsset = loadJsonFromAsset(CommonHelpers.concatThreeStrings("faq_json/", mAppName.replaceAll(" ", "_").toLowerCase(), "_faq.json"));
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> result = gson.fromJson(jsonAsset, type);


        // Must be set before buildSearchView, which reads searchable info from it.
        searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        buildSearchView();

        if (result != null) setAdapter(result);

        return mainView;
    }


    @Override
    public boolean onQueryTextChange(String s) {
        // Refilters on every keystroke. Returning false leaves default handling to SearchView.
        expandableListAdapter.filterData(s);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView run its default submit action.
        expandableListAdapter.filterData(query);
        return false;
    }
}
