/*
 * Static helpers shared by the screens: text and date checks, AlertDialogs that hand the user's
 * answer to small callback interfaces, runtime permission requests, ending the session, request
 * headers and view tweaks. logUserOut and getStandartHeaders both work on the token held by
 * VolleySingleton: the first clears it, and the second copies it into the headers.
 * retriveVideoFrameFromVideo sends those headers with its video request.
 */
package dk.velberel.bnet.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.CustomNetworkImageView;
import dk.velberel.bnet.api.requests.RequestUtils;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.Permission.PermissionManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dialogs, permissions, session and view helpers shared by the screens.
 */
public class ViewUtils {

    /**
     * Every permission request made here passes this code, so the activity's or fragment's result
     * callback can tell these answers apart.
     */
    public static final int PERMISSION_REQUEST_CODE = 4001;

    // winter, spring, summer, autumn
    private static final int[] SEASON_BACKGROUNDS = {R.drawable.background_winter, R.drawable.background_spring,
            R.drawable.background_summer, R.drawable.background_autumn};

    /**
     * createAndShowStringDialog and createAndShowMailStringDialog pass the index of the chosen
     * entry.
     */
    public interface StringDialogResponds {
        void onItemSelected(int index);
    }

    /**
     * showQuestionDialog calls positive for the yes button and negative for the no button.
     */
    public interface QuestionResponse {
        void positive();

        void negative();
    }

    public interface FileDownloadDialogResponds {
        void onDownloadClick();
    }

    public interface SaveResponse {
        void save();
    }

    // region text

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isTextViewNullOrEmpty(TextView textView) {
        // The text is trimmed first, so a view showing only spaces counts as empty.
        return textView == null || isNullOrEmpty(textView.getText().toString().trim());
    }

    /**
     * @return the text with its html line breaks as new lines
     */
    public static String replaceBrTags(String text) {
        // The pattern ignores case and allows spaces and a closing slash, so <br>, <BR/> and <br
        // /> all match; "a<br/>b" becomes "a", a new line, then "b".
        return text.replaceAll("(?i)<br\\s*/?>", "\n");
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The manufacturer is left out when the model already begins with it, ignoring case, so
        // the name isn't doubled. The first letter is then capitalised, so maker "maker" and model
        // "M1" give "Maker M1"; an empty name is returned as it is, since substring(0, 1) would
        // fail on it.
        String name = model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))
                ? model : manufacturer + " " + model;
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }

    // endregion

    // region dates

    /**
     * @return the number of whole weeks from the first date's day to the second's
     */
    public static int getWeeksBetween(Date from, Date to) {
        // Integer division drops the remainder: 13 days give 1 week, and 6 days give 0.
        return DateUtil.daysBetween(from, to) / 7;
    }

    /**
     * @return this time yesterday
     */
    public static Calendar getYesterday() {
        Calendar calendar = Calendar.getInstance(Config.locale);
        // add moves across month and year ends, so on 1 March it gives the last day of February at
        // the same time of day.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar;
    }

    // endregion

    // region dialogs

    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        // The cancel button only closes the dialog; okListener runs for OK alone.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.generic_button_text_ok, okListener)
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Back and taps outside don't close the dialog, so it ends through one of its buttons and the
     * caller hears positive or negative.
     */
    public static void showQuestionDialog(Context context, String message, final QuestionResponse response) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.Ja, (dialog, which) -> response.positive())
                .setNegativeButton(R.string.Nej, (dialog, which) -> response.negative())
                .show();
    }

    /**
     * which is the index into items, since the array keeps the list's order.
     */
    public static void createAndShowStringDialog(Context context, String title, List<String> items, final StringDialogResponds responds) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> responds.onItemSelected(which))
                .show();
    }

    /**
     * Shows the mail contacts under their first letters.
     *
     * @return the dialog's adapter, to which contacts that arrive later are added
     */
    public static StringAdapterWithHeader createAndShowMailStringDialog(Context context, String title, List<String> items, final StringDialogResponds responds) {
        final StringAdapterWithHeader adapter = new StringAdapterWithHeader();
        adapter.addAll(items);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, (dialog, which) -> {
                    // Header rows are ignored. For an item row, getItemSelectedPosition turns the
                    // row position, which counts the headers, into the index handed on.
                    if (adapter.getItem(which) instanceof StringAdapterWithHeader.Item) {
                        responds.onItemSelected(adapter.getItemSelectedPosition(which));
                    }
                })
                .show();
        return adapter;
    }

    public static void createAndShowFileDownloadDialog(Context context, String fileName, String fileSize, final FileDownloadDialogResponds responds) {
        new AlertDialog.Builder(context)
                .setTitle(fileName)
                .setMessage(fileSize)
                .setPositiveButton(R.string.top_bar_action_button_download_title, (dialog, which) -> responds.onDownloadClick())
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Asks the user to turn on the location settings, unless the user declined before: the
     * answer is kept under the key.
     */
    public static void showSettingsDialog(final Activity activity, String title, String message, final String key) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as true, so the dialog shows until the user declines once. Only
        // declining writes false, so after confirming the user is asked again next time; each key
        // is remembered on its own.
        if (!preferences.getBoolean(key, true)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_disabled_alert_confirm,
                        (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.permission_disabled_alert_cancel,
                        (dialog, which) -> preferences.edit().putBoolean(key, false).apply())
                .show();
    }

    // endregion

    // region permissions

    public static boolean hasPermission(Context context, String permission) {
        return PermissionManager.isPermissionGranted(context, permission);
    }

    public static void askForPermission(Activity activity, String permission) {
        // When the permission is already granted there is no request, so there is no system dialog
        // and no result callback.
        if (!hasPermission(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Asks for the storage permission downloads need, when the context is an activity.
     */
    public static void requirePermission(Context context) {
        // requestPermissions needs an activity, so nothing is asked for other contexts.
        if (context instanceof Activity) {
            askForPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Asks for the storage permission downloads need; the answer goes to the fragment.
     */
    public static void requirePermission(Fragment fragment) {
        // Unlike the activity version, this asks even when the permission is granted already; the
        // answer arrives in the fragment's onRequestPermissionsResult.
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    // endregion

    // region session

    /**
     * Ends the session and opens the login screen in a new task.
     */
    public static void logUserOut(Activity activity) {
        // The package's launch intent opens the app's launcher activity.
        logUserOut(activity, activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
    }

    /**
     * Ends the session (requests, token, profile) and starts the intent in a new task.
     */
    public static void logUserOut(Activity activity, Intent loginIntent) {
        VolleySingleton.getInstance().cancelPendingRequests();
        VolleySingleton.getInstance().setToken(null);
        // Putting null removes the key, so getFromPrefs afterwards returns the caller's default
        // for it.
        PrefUtils.saveToPrefs(activity, "lastKnownToken", null);
        Profile.setSelf(null);

        // CLEAR_TASK together with NEW_TASK empties the task first, so back can't return to
        // screens of the ended session.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(loginIntent);
        activity.finish();
    }

    /**
     * @return the headers of the app's requests to the server, the session token among them
     */
    public static Map<String, String> getStandartHeaders() {
        Map<String, String> headers = new HashMap<>();
        RequestUtils.addStandartHeaders(headers);
        String token = VolleySingleton.getInstance().getToken();
        // Without a token, such as before login or after logUserOut, the session header is left
        // out.
        if (token != null) {
            headers.put("X-SessionToken", token);
        }
        return headers;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, such as Play services missing or out of date, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    // endregion

    // region views

    public static int dpToPx(int dp, Context context) {
        return Converter.dpToPx(context, dp);
    }

    /**
     * Shows the activity's resources in the app's language; unchanged while none is chosen.
     */
    public static void setActivityLanguage(Activity activity) {
        Locale locale = LocaleUtils.getAppLocale();
        // An empty language means no app language is set, so the device's configuration is kept.
        if (locale.getLanguage().isEmpty()) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Only resources loaded after this use the new locale; views already inflated keep their
        // text.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Hides the status and navigation bars until the user swipes them in.
     */
    public static void hideBars(Activity activity) {
        // With IMMERSIVE_STICKY, a swipe shows the bars for a while and they hide again on their
        // own.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setKeyboardVisible(boolean visible, Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // showSoftInput acts on a view that has focus; hiding goes through the view's window
            // token, so the view must be attached to a window.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Fills the holder with a dot for each page, the selected page's dot white.
     */
    public static void changeDot(int count, LinearLayout holder, int selected, boolean show) {
        // Old dots are removed first, so repeated calls replace them instead of adding more; with
        // show false the holder ends up empty and gone.
        holder.removeAllViews();
        holder.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        Context context = holder.getContext();
        int size = dpToPx(8, context);
        int margin = dpToPx(4, context);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Example: count 3 and selected 1 give a half-transparent, a white and a
            // half-transparent dot, and a selected value outside 0 to count - 1 leaves every dot
            // half-transparent. Each dot is 8 dp wide, with 4 dp on either side.
            dot.setColor(i == selected ? Color.WHITE : Color.argb(128, 255, 255, 255));
            View view = new View(context);
            view.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            holder.addView(view, params);
        }
    }

    /**
     * @return the background picture of the season
     */
    public static int getBackgroundPicture() {
        int month = Calendar.getInstance(Config.locale).get(Calendar.MONTH);
        // MONTH counts from 0, so adding 1 and wrapping at 12 moves December to 0. Dividing by 3
        // then groups December to February as 0 (winter) and March to May as 1; June, 5, gives 6 /
        // 3 = 2 (summer).
        return SEASON_BACKGROUNDS[(month + 1) % 12 / 3];
    }

    /**
     * Shows a frame of the video at the url in the view, fetched away from the main thread.
     */
    public static void retriveVideoFrameFromVideo(final String videoUrl, final CustomNetworkImageView view) {
        // The headers, token included, are read on the calling thread before the worker starts.
        final Map<String, String> headers = getStandartHeaders();
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoUrl, headers);
                final Bitmap frame = retriever.getFrameAtTime();
                // The bitmap reaches the view through post, because views may only be changed on
                // the main thread.
                view.post(() -> view.setLocalImageBitmap(frame));
            } catch (RuntimeException e) {
                // A source that can't be opened makes setDataSource throw a RuntimeException,
                // which ends the attempt without a frame.
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally, so the retriever is freed whether or not a frame was
                    // found.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // endregion
}
