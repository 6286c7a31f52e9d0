/*
 * Swipe callbacks that delete or archive the row at a given adapter position.
 */
package dk.velberel.bnet.postutils;

public interface IPostTouchHelperAdapter {

    void onItemDelete(int adapterPosition);
    void onItemArchive(int position);

}
