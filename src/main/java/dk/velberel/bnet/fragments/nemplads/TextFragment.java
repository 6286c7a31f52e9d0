/*
 * Shows one text page: the header comes from the "tabTitle" argument, and the body is fetched from
 * the server for the TextTypes constant named in "textType". The layout is inflated in
 * onCreateView. Its two TextViews are looked up and the request is started in onActivityCreated,
 * once the view exists.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.TextTypes;
import dk.velberel.bnet.models.nemplads.TextWrapper;

public class TextFragment extends Fragment {

	public TextView header;
	public TextView text;
	private TextTypes textType;

	/** Accessor for the displayed text type */
	public TextTypes getTextType() {
		return this.textType;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		header = (TextView) getView().findViewById(
				R.id.tvNemPladsTextHeader);
		text = (TextView) getView().findViewById(R.id.tvNemPladsText);
		String tabTitle = getArguments().getString("tabTitle");
		header.setText(tabTitle);
		// valueOf throws IllegalArgumentException if the argument is not an exact constant name,
		// and NullPointerException if it is missing.
		textType = TextTypes
				.valueOf(getArguments().getString("textType"));
		NetworkListener<TextWrapper> listener = new NetworkListener<TextWrapper>() {
			@Override
			public void acceptResponse(TextWrapper data) {
				text.setText(data.getHtml());
			}

			@Override
			public void onError(String errorMessage, int status) {
				// On error only a toast is shown; the header stays set and the body remains empty.
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}
		};
		new VolleyFeedHandles(getActivity()).nemplads_getTextTask(textType,
				listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nemplads_display_text_fragment,
				container, false);
	}
}
