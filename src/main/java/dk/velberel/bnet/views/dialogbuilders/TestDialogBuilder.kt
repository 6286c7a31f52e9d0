/*
 * Holds a Context and an ILoginDialogCallback, both replaceable after construction through
 * setters. It defines no other behavior.
 */
package dk.velberel.bnet.views.dialogbuilders

import android.content.Context

class TestDialogBuilder(
    private var context:Context,
    private var iLoginDialogCallback: ILoginDialogCallback) {

    fun setContext(context: Context) {
        this.context = context
    }

    fun setiLoginDialogCallback(iLoginDialogCallback: ILoginDialogCallback) {
        this.iLoginDialogCallback = iLoginDialogCallback
    }
}
