/*
 * Shows one child's media as a three-column grid, opens an item on tap and, when the role allows,
 * lets a long press start a selection that is then downloaded through the system DownloadManager.
 * getRealView builds the grid and adapter and starts the fetch; the network response is turned
 * into MediaItem objects and appended to the adapter. The child must be set through setChild
 * before getRealView runs, because the fetch reads its id. startDownload enqueues every selected
 * item and records the batch size. The onComplete receiver counts completions down and posts one
 * notification when the count reaches zero. The receiver is registered on the first download and
 * unregistered in onDestroy.
 */
package dk.velberel.bnet.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.NewMediaItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.newgallery.NewImageAdapter;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class NewGalleryFragment extends BaseFragment implements ChildConsumer{

    /**
     * Holds a NewImageAdapter, and the code casts it back to that type wherever it needs selection
     * or item lists.
     */
    private ArrayAdapter imageAdapter;
    /**
     * The media URL uses this path segment for items whose MediaType is not 0, and imageString for
     * MediaType 0.
     */
    private final String videoString = "videos";
    private final String imageString = "images";
    private SwipeRefreshLayout swipeContainer;
    private Child  child;
    private MenuTopbar topBar;
    /**
     * While true, a tap toggles an item's selection instead of opening it.
     */
    private boolean inSelectionMode = false;
    private DownloadManager dm;
    /**
     * The same code is used to ask for storage permission and to send the result back into
     * startDownload.
     */
    private static final int CODE_DOWNLOAD_GALLERY_FRAGMENT = 101;
    /**
     * Each completion broadcast decrements this count; lastDownloadCount keeps the original batch
     * size for the notification text.
     */
    private int downloadCount = 0;
    private int lastDownloadCount = 0;
    private boolean receiverRegistered = false;
    private final String tempUrl = "%s/%s/%d";
    /**
     * A fixed locale makes %d format the id with ASCII digits whatever the device language.
     */
    private static final Locale requestLocal = Locale.ENGLISH;

    public static NewGalleryFragment newInstance() {
        return new NewGalleryFragment();
    }

    /**
     * Grant results are not read here; startDownload checks the permission itself, and shows the
     * explanation dialog again if it is still missing.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CODE_DOWNLOAD_GALLERY_FRAGMENT:
                startDownload();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startDownload() {
        // The download button is hidden before the permission check, so it is also hidden when the
        // method returns early to ask for permission.
        topBar.setRightVisibility(false);
        if (!ViewUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ViewUtils.showMessageOKCancel(getContext(), getContext().getString(R.string.permissions_access_write_to_disk),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    CODE_DOWNLOAD_GALLERY_FRAGMENT
                            );
                        }
                    });
            return;
        }

        ArrayList<MediaItem> items = ((NewImageAdapter)imageAdapter).getSelectedItems();

        // Both counters are set before anything is enqueued, so the receiver counts down from the
        // full batch. For example, with 3 selected items, three broadcasts bring downloadCount to
        // 0 and the notification reports 3.
        downloadCount = items.size();
        lastDownloadCount = items.size();
        int counter = 0;
        for(MediaItem item : items) {
            downLoadFile(item);
            // Each item is deselected as soon as it is enqueued, so the grid redraw at the end
            // shows no selection.
            item.setSelected(false);
            counter++;
        }

        Toast.makeText(getActivity(), getString(R.string.gallery_downloading_files) + ": " + counter, Toast.LENGTH_LONG).show();

        inSelectionMode = false;
        imageAdapter.notifyDataSetChanged();
    }


    // Download code
    public BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the count reaches zero it builds the notification on channel "default" with id
            // 1. A later batch reuses id 1 and replaces the earlier notification.
            downloadCount--;
            if(downloadCount == 0) {
                NotificationCompat.Builder b = new NotificationCompat.Builder(getActivity(), "default");
                b.setSmallIcon(R.drawable.download_icon)
                        .setContentTitle(getString(R.string.gallery_files_downloaded))
                        .setContentText(getString(R.string.gallery_has_downloaded) + " " + lastDownloadCount + " " + getString(R.string.gallery_files));

                NotificationManager nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(1,b.build());
            }
        }
    };

    /**
     * The item's imageUrl is the source, and the file is saved in the public Pictures directory
     * under getTitleWithPrefix.
     */
    private void downLoadFile(MediaItem item) {
        Uri uri = Uri.parse(item.getImageUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String fileName = item.getTitleWithPrefix();

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);
        // The receiver is registered on the first download, before the request is enqueued, so
        // that download's completion broadcast can be received.
        if (!receiverRegistered) {
            getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            receiverRegistered = true;
        }
        request.addRequestHeader("User-Agent", "SampleApp/0.4 (Foobar)");
        // The download carries the current session token from VolleySingleton as a header.
        request.addRequestHeader("X-SessionToken", VolleySingleton.getInstance().getToken());
        request.setVisibleInDownloadsUi(true);

        dm.enqueue(request);
    }

    /**
     * On error the spinner stops and error code "900" is shown. A null response adds nothing but
     * still stops the spinner. Each call appends to whatever the adapter already holds.
     */
    private void getItemsForChild(Child child) {
        VolleyFeedHandles handler = new VolleyFeedHandles(getActivity());
        handler.getNewGalleryItems(child.id, new NetworkListener<NewMediaItem[]>() {
            @Override
            public void onError(String error, int responseCode) {
                swipeContainer.setRefreshing(false);
                AlertManager.showErrorCode(context, "900");
            }

            @Override
            public void acceptResponse(NewMediaItem[] response) {
                if(response != null) {
                    ArrayList<MediaItem> items = new ArrayList<>();
                    for(NewMediaItem item : response) {

                        MediaItem mediaItem = new MediaItem();
                        mediaItem.description = item.PhotoDescription;
                        // The URL is the base URL, then images or videos, then the id. For
                        // example, MediaType 0 with Id 42 gives "<base>/images/42", and the
                        // thumbnail uses the same URL.
                        String url = String.format(requestLocal, "%s/%s/%d", dk.velberel.bnet.api.UrlHandler.getBaseUrl(), item.MediaType == 0 ? imageString : videoString, item.Id);
                        mediaItem.imageUrl = url;
                        mediaItem.thumbnailUrl = mediaItem.imageUrl;
                        if(item.FileName != null) {
                            // The pattern matches one backslash, so only the last path segment is
                            // kept. For example, "a\b\c.jpg" becomes "c.jpg", which is used as
                            // both FileName and Title. A name without backslashes is kept whole.
                            String[] temp = item.FileName.split("\\\\");
                            mediaItem.FileName = temp[temp.length-1];
                            mediaItem.Title = mediaItem.FileName;
                        }
                        mediaItem.type = item.MediaType == 0 ? MediaItem.MediaType.Image : MediaItem.MediaType.Video;

                        items.add(mediaItem);
                    }

                    imageAdapter.addAll(items);
                }

                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void  onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The flag guard matters because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(onComplete);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public View getRealView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_gallery, container, false);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.gallery_fragment_swipe);

        topBar = (MenuTopbar)view.findViewById(R.id.fragment_gallery_header_container);
        // The DownloadManager is fetched here, so dm exists before any long press can start a
        // download.
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        GridView gridview = (GridView) view.findViewById(R.id.gallery_fragment_grid);
        imageAdapter = new NewImageAdapter(getActivity());
        gridview.setAdapter(imageAdapter);
        gridview.setNumColumns(3);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In selection mode a tap only flips that item's selection. Otherwise an image
                // opens MiniGalleryActivity with the whole list saved under "miniGalleryWrite" and
                // its index passed, and a video goes to VideoActivity as an extra.
                MediaItem item = ((MediaItem)imageAdapter.getItem(position));

                if(inSelectionMode) {
                    item.setSelected(!item.isSelected());
                    imageAdapter.notifyDataSetChanged();
                } else {
                    if (item != null) {
                        ArrayList<MediaItem> items = ((NewImageAdapter)(imageAdapter)).getAllItems();
                        if(item.type == MediaItem.MediaType.Image) {
                            Intent myIntent = new Intent(getActivity(), MiniGalleryActivity.class);
                            PrefUtils.saveSerializeable(getActivity(), "miniGalleryWrite", items);
                            myIntent.putExtra("index", items.indexOf(item));
                            myIntent.putExtra("showDots", false);
                            startActivity(myIntent);
                        } else {
                            Intent myIntent = new Intent(getActivity(), VideoActivity.class);
                            myIntent.putExtra("item", item);
                            startActivity(myIntent);
                        }
                    }
                }
            }
        });

        // setRefreshing is posted so that it runs after the view is attached and laid out, which
        // makes the spinner visible during the first fetch.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        swipeContainer.setEnabled(true);
        // This reads child.id, so setChild must already have been called.
        getItemsForChild(child);

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // When the role lacks download rights, returning false leaves the long press
                // unconsumed, and no selection starts.
                if(Config.role_has_media_download) {
                    longPressPosition(position);
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Each long press flips selection mode, so a second long press leaves it. The pressed item is
     * marked selected either way, and the download button is registered again each time before its
     * visibility follows the mode.
     */
    private void longPressPosition(int position) {
        inSelectionMode = !inSelectionMode;
        topBar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
                                       @Override
                                       public void onMenuRightClick() {
                                           startDownload();
                                       }
                                   },
                MenuTopbar.MenuButtonType.DOWNLOAD);
        topBar.setRightVisibility(inSelectionMode);
        ((MediaItem)imageAdapter.getItem(position)).setSelected(true);

        ((NewImageAdapter)(imageAdapter)).setSelectionMode(inSelectionMode);
        // The adapter is told the new mode and redrawn so the grid shows the selection state.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * The stored child is only read when getRealView starts the fetch, so changing it later does
     * not reload the grid.
     */
    @Override
    public void setChild(@NotNull final Child child) {
        this.child = child;
    }

}
