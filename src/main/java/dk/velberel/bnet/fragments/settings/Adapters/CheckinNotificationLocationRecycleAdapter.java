/*
 * Displays a list of monitored regions, one row each, with the region's name, its entry, exit and
 * last-notification times, and an icon marking it as a beacon or a GPS region. The adapter holds
 * the list and a context. onCreateViewHolder inflates a row and builds a holder, which loads its
 * label strings straight away; onBindViewHolder hands the region at that position to the holder's
 * bind. A missing date shows a no-info text. Tapping a non-beacon row opens a geo URI built from
 * its coordinates. updateAdapter swaps in a new list and redraws every row.
 */
package dk.velberel.bnet.fragments.settings.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.settings.Models.RegionMetaModel;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.views.CustomDisplayInfoView;

import java.util.List;
import java.util.Locale;

public class CheckinNotificationLocationRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Holders use this context to read their label strings and to start the maps activity, so it
   * must be set before any holder is created; the constructor does this.
   */
  public Context mContext;
  /**
   * The list is read on every count and bind, so it must not be null. Changes made to it elsewhere
   * reach the screen only after updateAdapter or another notify call.
   */
  private List<RegionMetaModel> mDataList;

  public CheckinNotificationLocationRecycleAdapter(List<RegionMetaModel> dataList, Context context) {
    this.mDataList = dataList;
    this.mContext = context;
  }

  @Override
  public int getItemCount() {
    return mDataList.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    RegionMetaModel region = mDataList.get(position);
    // The cast holds because onCreateViewHolder only ever creates ChildCheckInLocationItem
    // holders.
    ChildCheckInLocationItem viewHolder = (ChildCheckInLocationItem) holder;
    viewHolder.bind(region);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Passing the parent with attachToRoot false gives the row the parent's layout params, while
    // RecyclerView adds the row itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkin_notification_location_item, parent, false);
    return new ChildCheckInLocationItem(view);
  }

  public void updateAdapter(List<RegionMetaModel> dataList) {
    mDataList = dataList;
    // Every row is rebound, because no per-item differences are worked out.
    notifyDataSetChanged();
  }

  /**
   * Returning the position gives each row its own view type, so a holder is reused only for the
   * same position; onCreateViewHolder ignores the type.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  /*
   * View Holder to hold the View
   */
  public class ChildCheckInLocationItem extends RecyclerView.ViewHolder {

    private String noInfoText;
    private String regionEnteredTitle;
    private String regionExitTitle;
    private String regionNotificationTitle;
    private CustomDisplayInfoView regionEntered;
    private CustomDisplayInfoView regionExited;
    private CustomDisplayInfoView lastNotification;
    private TextView regionName;
    private ImageView locationIcon;

    /*
     * View Holder Constructor - Where the view is stored
     */
    public ChildCheckInLocationItem(View itemView) {
      super(itemView);
      initTextResources();
      lastNotification = itemView.findViewById(R.id.fragment_checkin_notification_last_notification);
      regionEntered = itemView.findViewById(R.id.fragment_checkin_notification_region_entered);
      regionExited = itemView.findViewById(R.id.fragment_checkin_notification_region_exited);
      regionName = itemView.findViewById(R.id.fragment_checkin_notification_textview_region_name);
      locationIcon = itemView.findViewById(R.id.fragment_checkin_notification_imageview_gps_location);
    }

    /*
     * Binds the region's name, dates and icon to the views.
     * Non-beacon regions open their location in a maps app when clicked.
     */
    private void bind(final RegionMetaModel regionItem) {
      this.regionName.setText(regionItem.getRegionName());

      // Beacon regions get no click listener here, since only GPS regions have coordinates to
      // open.
      if (!regionItem.isBeacon()) {
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openRegionInMaps(regionItem, view);
          }
        });
      }

      String lastNotificationString;
      String regionEnteredString;
      String regionExitedString;

      // Each of the three dates uses the same pattern, and a null date falls back to noInfoText.
      if (regionItem.getDateEnterRegion() != null) {
        regionEnteredString = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", regionItem.getDateEnterRegion());
      } else {
        regionEnteredString = noInfoText;
      }

      if (regionItem.getDateExitRegion() != null) {
        regionExitedString = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", regionItem.getDateExitRegion());
      } else {
        regionExitedString = noInfoText;
      }

      if (regionItem.getDateLastNotification() != null) {
        lastNotificationString = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", regionItem.getDateLastNotification());
      } else {
        lastNotificationString = noInfoText;
      }

      // Each info view gets a fixed title from initTextResources and the value worked out above.
      this.regionEntered.init(regionEnteredTitle, regionEnteredString);
      this.regionExited.init(regionExitTitle, regionExitedString);
      this.lastNotification.init(regionNotificationTitle, lastNotificationString);
      if (regionItem.isBeacon()) {
        locationIcon.setImageResource(R.drawable.ic_beacon);
      } else {
        locationIcon.setImageResource(R.drawable.ic_gps);
      }
    }

    /**
     * The strings are read once per holder in its constructor, not on every bind. They come from
     * the outer adapter's mContext.
     */
    private void initTextResources() {
      this.noInfoText = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_exited_no_info);
      this.regionEnteredTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_entered);
      this.regionExitTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_exited);
      this.regionNotificationTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_notification);
    }

    private void openRegionInMaps(final RegionMetaModel regionItem, View v) {
      // Locale.ENGLISH keeps a dot as the decimal separator. With latitude 55.5 and longitude
      // 12.25 this gives geo:55.500000,12.250000?z=18&q=55.500000,12.250000, meaning zoom 18 with
      // a pin at the point.
      String geoUri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f", regionItem.getLatitude(), regionItem.getLongitude(), 18, regionItem.getLatitude(), regionItem.getLongitude());
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
      // The intent carries no chooser or check for a matching app, so it goes to whichever
      // activity handles geo URIs.
      mContext.startActivity(intent);
    }
  }
}
