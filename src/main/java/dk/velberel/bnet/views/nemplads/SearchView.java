/*
 * Search form with a date button, a search button and a switch, each forwarding its event to the
 * current SearchListener. Setters show a chosen date, a button title and the switch state. The
 * controls are found in onFinishInflate, so the setters must only be called after inflation.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import dk.velberel.bnet.R;

import java.util.Date;
import java.util.Locale;

public class SearchView extends RelativeLayout {

    /**
     * Null until setSearchListener is called; every handler checks it, so events before then are
     * dropped.
     */
    private SearchListener listener;
    private Button btnDatePicker, btnSearch;
    private Switch swFavorsInstitution;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        btnDatePicker = (Button)findViewById(R.id.btnDatePicker);
        btnDatePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSelectDateClicked();
            }
        });
        btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onSearchClicked();
            }
        });

        swFavorsInstitution = (Switch)findViewById(R.id.swFavorsInstitution);
        // Fires on user toggles and also on programmatic changes made through
        // setFavorsInstitution.
        swFavorsInstitution.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(listener != null)
                    listener.onFavorsInstitutionChanged(isChecked);
            }
        });
    }

    /**
     * CompoundButton.setChecked notifies the change listener only when the state actually changes,
     * so a set listener hears it as onFavorsInstitutionChanged.
     */
    public void setFavorsInstitution(boolean favorsInstitution) {
        swFavorsInstitution.setChecked(favorsInstitution);
    }

    public void setSearchButtonTitle(String title) {
        btnSearch.setText(title);
    }

    public void setSearchListener(SearchListener searchListener) {
        this.listener = searchListener;
    }

    /**
     * A non-null date is shown as the unpadded day of month, a period, the full month name and the
     * four-digit year in the default locale; null restores the prompt text.
     */
    public void setSelectedDate(Date date) {

        if(date != null)
            btnDatePicker.setText(String.format(Locale.getDefault(), "%1$te. %1$tB %1$tY", date));
        else btnDatePicker.setText(getResources().getString(R.string.nemplads_search_start_date_prompt));
    }

    public interface SearchListener {
        void onSelectDateClicked();
        void onSearchClicked();
        void onFavorsInstitutionChanged(boolean newState);
    }
}
