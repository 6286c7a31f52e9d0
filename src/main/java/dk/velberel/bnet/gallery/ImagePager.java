/*
 * Pages through a list of media full screen, one page per item, each inflated from
 * gallery_image_layout. Images go to an ImageViewWithLoading together with their description.
 * Videos show a full-size still with a play icon, and a tap on it opens VideoActivity. Every page
 * gets a download button, shown only when Config allows media download, which runs a DownloadTask
 * behind a cancelable progress dialog. setPrimaryItem passes the visible page's image view to the
 * GalleryViewPager so it can split drags between panning and paging.
 */
package dk.velberel.bnet.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.DownloadTask;
import dk.velberel.bnet.utils.DownloadTaskException;

import java.util.List;

public class ImagePager extends PagerAdapter {

    /**
     * Read from the list size once, in the constructor; later changes to the list do not change
     * the number of pages.
     */
    private int count = 0;

    private final List<MediaItem> imageItems;
    private Context context;

    public ImagePager(Context context, List<MediaItem> items) {
        count = items.size();
        imageItems = items;
        this.context = context;
    }

    private void initDownloadButton(final MediaItem mediaItem, ImageView btn) {

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressdialog = new ProgressDialog(context);
                progressdialog.setMessage(context.getString(R.string.contact_book_mini_gallery_downloading_files));
                progressdialog.setIndeterminate(true);
                progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressdialog.setCancelable(true);

                // On success a toast reports that the download finished; the file location passed
                // back is not used here.
                final DownloadTask dt = new DownloadTask(context, progressdialog, new DownloadTask.onDownloadDoneListener() {
                    @Override
                    public void onDownloadDone(String fileLocation) {
                        Toast.makeText(context, context.getString(R.string.contact_book_mini_gallery_files_downloaded), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(DownloadTaskException e) {
                    }
                });
                // Downloads from the item's image URL under the item's file name, for videos as
                // well as images.
                dt.execute(mediaItem.getImageUrl(), mediaItem.getFileName());
                // setCancelable(true) lets the back button cancel the dialog, and cancelling it
                // calls cancel(true) on the task.
                progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dt.cancel(true);
                    }
                });
            }
        });
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the page is attached below with addView, and destroyItem
        // removes the same view.
        View view = inflater.inflate(R.layout.gallery_image_layout,
                null);

        ImageViewWithLoading imageView = (ImageViewWithLoading) view.findViewById(R.id.pagerImageView);
        final VideoPictureImageView videoView = (VideoPictureImageView) view.findViewById(R.id.pager_video_view);
        ImageView btnPagerDownload = (ImageView) view.findViewById(R.id.pager_download_icon);
        if (!Config.role_has_media_download) {
            btnPagerDownload.setVisibility(View.INVISIBLE);
        } else {
            btnPagerDownload.setVisibility(View.VISIBLE);
        }

        final MediaItem mediaItem = imageItems.get(position);
        initDownloadButton(mediaItem, btnPagerDownload);

        // Any type other than Image is treated as a video.
        if (mediaItem.type == MediaItem.MediaType.Image) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.init(mediaItem.getImageUrl(), mediaItem.description);
        } else {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            videoView.init(mediaItem, MediaItem.Size.FULL);
            videoView.setPlayIconVisibility(true);
            videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("item", mediaItem);
                    context.startActivity(intent);
                }
            });

        }

        ((ViewPager) container).addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == ((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast to GalleryViewPager means this adapter works only inside that pager. The
        // instanceof check below is also false when the lookup returns null.
        RelativeLayout view = (RelativeLayout) object;
        GalleryViewPager vp = (GalleryViewPager) container;

        if (view.findViewById(R.id.pagerImageView) instanceof ImageViewWithLoading) {
            vp.setCurrentView((ImageViewWithLoading) view.findViewById(R.id.pagerImageView));
        }

    }


    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved or restored.
        return null;
    }
}
