/*
 * Removes items from a RecyclerView's dataset at once, keeps them in a pending list, and shows an
 * undo bar at the bottom of the given RelativeLayout. A background wait of 5 seconds then passes
 * the pending list to the host's executeDeleteQueue. Tapping the bar instead cancels the wait and
 * returns the items through addUndoItems. Each new removal cancels and restarts the timer, so a
 * batch of quick removals is committed together, 5 seconds after the last one. The host implements
 * IDeleteWithUndo and supplies the dataset and adapter that are changed here.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteWithUndo implements View.OnClickListener {

    private final Context mContext;
    private final IDeleteWithUndo iDeleteWithUndo;
    private final RelativeLayout mRelativeLayout;
    public AsyncTask<Void, Void, Void> deleteTask;
    /**
     * Created lazily on the first call to setUndoVisibility and reused after that; it is added to
     * mRelativeLayout only once.
     */
    private UndoView undoView;
    /**
     * Pending batch shared by removal, commit and undo; executeQueue leaves it in place, so
     * resetItemsToDelete is the shown way to clear it after a commit.
     */
    private ArrayList<Object> itemsToDelete;
    private boolean deleting = false;
    private UndoFinishListener listener;

    public DeleteWithUndo(Context context, IDeleteWithUndo undoExecution, RelativeLayout parentView) {
        this.mContext = context;
        this.iDeleteWithUndo = undoExecution;
        this.mRelativeLayout = parentView;
    }

    private void setUndoVisibility(boolean visible) {
        if (undoView == null) {
            undoView = new UndoView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, 0, Converter.dpToPx(mContext, 10));
            undoView.setLayoutParams(params);
            mRelativeLayout.addView(undoView);
            undoView.init(this);
        }
        if (visible) {
            // The count is the size of the whole pending batch, so three removals inside the
            // window fill the format argument with 3.
            undoView.setText(String.format(mContext.getString(R.string.delete_with_undo_listener_items_deleating), itemsToDelete.size()));
            undoView.setVisibility(View.VISIBLE);
        } else {
            undoView.setVisibility(View.GONE);
        }
    }

    public void addItemToRemoveList(int position) {
        deleting = true;
        if (itemsToDelete == null) {
            itemsToDelete = new ArrayList<>();
        }
        // The item is read before it is removed, because remove shifts every later element down
        // one index.
        itemsToDelete.add(iDeleteWithUndo.getDataset().get(position));
        iDeleteWithUndo.getDataset().remove(position);
        iDeleteWithUndo.getAdapter().notifyItemRemoved(position);
        iDeleteWithUndo.itemsRemovedNotYetDeleted();
        setUndoVisibility(true);

        // Restarting the timer here is what makes the batch commit 5 seconds after the most recent
        // removal, not the first.
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }

        // cancel(true) interrupts the sleep; AsyncTask skips onPostExecute for a cancelled task,
        // so a replaced or undone timer never commits.
        deleteTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException unused) {
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                executeQueue();
            }
        };
        deleteTask.execute();
    }

    /**
     * Runs on the main thread from onPostExecute, and can also be called directly to commit the
     * pending batch without waiting.
     */
    public void executeQueue() {
        iDeleteWithUndo.executeDeleteQueue(itemsToDelete);
        deleting = false;
        setUndoVisibility(false);
    }

    public boolean isDeleting() {
        return deleting;
    }

    @Override
    public void onClick(View v) {
        undoClicked();
    }

    public void resetItemsToDelete() {
        itemsToDelete = null;
    }

    public void setListener(UndoFinishListener listener) {
        this.listener = listener;
    }

    public void undoClicked() {
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }

        // A null list means nothing is pending, for example undo after the batch was reset, so
        // only the bar is hidden.
        if (itemsToDelete != null) {
            iDeleteWithUndo.addUndoItems(itemsToDelete);
            itemsToDelete = null;
        }
        setUndoVisibility(false);

        if (listener != null) {
            listener.finished();
        }
        deleting = false;
    }

    public interface UndoFinishListener {
        void finished();
    }

    public interface IDeleteWithUndo {

        void executeDeleteQueue(List<Object> items);

        void addUndoItems(List<Object> items);

        void itemsRemovedNotYetDeleted();

        RecyclerView.Adapter<?> getAdapter();

        List<?> getDataset();
    }
}
