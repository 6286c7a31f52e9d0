/*
 * A Volley request that hands back the raw response, its status code, headers and body text,
 * wrapped in SessionTokenObject rather than parsed into a model. The constructor fills its own
 * header map with the standard headers and getHeaders returns that map. The request runs at high
 * priority, and the wrapped result goes to the listener given at construction.
 */
package dk.velberel.bnet.api.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class SessionTokenRequest extends Request<SessionTokenRequest.SessionTokenObject> {

	private final Response.Listener<SessionTokenObject> listener;
	private Map<String, String> headers;


	/**
	 * An inner, non-static class, so each instance is tied to the enclosing request.
	 */
	public class SessionTokenObject {
		public int statusCode;
		public Map<String, String> headers;
		public String page;
	}

	public SessionTokenRequest(String url, Response.ErrorListener errorListener, Response.Listener<SessionTokenObject> response) {
		super(url, errorListener);
		addStandartHeaders();
		listener = response;
	}

	private void addStandartHeaders() {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		RequestUtils.addStandartHeaders(headers);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers == null ? super.getHeaders() : headers;
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}

	@Override
	public Response<SessionTokenObject> parseNetworkResponse(NetworkResponse response) {
		try {
			SessionTokenObject token = new SessionTokenObject();
			token.statusCode = response.statusCode;
			token.headers = response.headers;
			// The body bytes are decoded with the platform default charset.
			token.page = new String(response.data);
			// The cache entry is built from the response headers by HttpHeaderParser.
			return Response.success(token, HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverResponse(SessionTokenObject response) {
		listener.onResponse(response);
	}
}
