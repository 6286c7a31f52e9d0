/*
 * Tests the user administration and child access screens reached from the drawer. openFor opens
 * user administration and taps a child's name to reach that child's role list. chooseAfterAdd taps
 * Add, finds an entry by name in the newest dialog's list and clicks it, returning its position or
 * -1. The tests check one child's single role, attach an existing role to the other child, and add
 * a new user through the form and return to that child's list. The last test grants a child's
 * login through the child access screen, then closes it through a confirming dialog.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.views.CustomFormTextInputView;
import dk.velberel.bnet.views.dialogs.DialogItemModel;

/** User administration and child access from the drawer: a child's roles from the server; attaching an existing role shows it in
 * the list; a new user added from a child's list is that child's; the child's own login is granted, then closed. */
@RunWith(RobolectricTestRunner.class)
public class UserRoleAccessListFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    private static BNetActivity openFor(String child) {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_user_access_role_management);
        // Searches the whole drawer layout for the child's name; assertTrue fails the test if
        // nothing with that text is tapped.
        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), child));
        AppSession.settle();
        // Picking the child must replace the current fragment with that child's role list.
        assertTrue(activity.getCurrentFragment() instanceof UserRoleAccessListFragment);
        return activity;
    }

    @Test
    public void listsTheChildsRoles() {
        BNetActivity activity = openFor("Emil");
        RecyclerView list = activity.findViewById(R.id.recycleview_fragment_user_management);
        // The first child has exactly one role, and it belongs to the seeded user.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(Views.find(list, "Birthe Hansen"));
    }

    @Test
    public void attachingAnExistingRoleShowsItInTheList() {
        BNetActivity activity = openFor("Sofie");
        RecyclerView list = activity.findViewById(R.id.recycleview_fragment_user_management);
        // The second child starts without that user, so finding the user afterwards shows the
        // attach worked.
        assertNull(Views.find(list, "Birthe Hansen"));
        // A position above 0 rules out -1 (not found) and position 0, which the next test expects
        // to be the Add new entry.
        assertTrue(chooseAfterAdd(activity, "Birthe Hansen") > 0);
        // The list is looked up again after attaching, in case the screen was rebuilt.
        list = activity.findViewById(R.id.recycleview_fragment_user_management);
        assertNotNull(Views.find(list, "Birthe Hansen"));
    }

    @Test
    public void aNewUserAddedFromTheSecondChildsListIsThatChilds() {
        BNetActivity activity = openFor("Sofie");
        // Add new sits at position 0 and leads to the form fragment instead of attaching anyone.
        assertEquals(0, chooseAfterAdd(activity, "Add new"));
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(activity.getCurrentFragment() instanceof RoleAccessFormFragment);
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_firstname)).setText("Karen");
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_lastname)).setText("Holm");
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_email)).setText("karen@holm.test");
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_phone)).setText("+4520304052");
        // Accepting the form must return to the role list of the same child, where the new user's
        // full name must then appear.
        root.findViewById(R.id.top_bar_action_accept).performClick();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof UserRoleAccessListFragment);
        assertNotNull(Views.find(activity.findViewById(R.id.recycleview_fragment_user_management), "Karen Holm"));
    }

    /** Taps Add and, in the dialog it opens, the entry with the name; answers the entry's position. */
    private static int chooseAfterAdd(BNetActivity activity, String name) {
        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Add"));
        AppSession.settle();
        // Searches the newest dialog's view tree for its first ListView and reads the choices from
        // its adapter.
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Each adapter item is a DialogItemModel matched on its exact name; the first match
            // wins.
            if (name.equals(((DialogItemModel) choices.getAdapter().getItem(i)).getName())) {
                // The row view at child index i is passed as the clicked view, so the entry's row
                // must be laid out.
                choices.performItemClick(choices.getChildAt(i), i, i);
                AppSession.settle();
                return i;
            }
        }
        // No entry has the name; nothing was clicked.
        return -1;
    }

    @Test
    public void childAccessIsGrantedThenClosed() {
        // Child access is a separate drawer entry listing children with their access state.
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_child_access_management);
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        // Tapping the child opens the same form fragment used for adding users, here with login
        // fields.
        assertTrue(activity.getCurrentFragment() instanceof RoleAccessFormFragment);
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_username)).setText("emil.hansen");
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_password)).setText("Emil2025!");
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_email)).setText("emil@hansen.test");
        ((CustomFormTextInputView) root.findViewById(R.id.customformitem_user_management_form_phone)).setText("+4520304051");
        root.findViewById(R.id.top_bar_action_accept).performClick();
        AppSession.settle();
        // Accepting returns to the child access list, where the first row must now read Has
        // access.
        assertTrue(activity.getCurrentFragment() instanceof ChildAccessFragment);
        assertNotNull(Views.find(((RecyclerView) activity.findViewById(R.id.recycleview_fragment_user_management)).getChildAt(0), "Has access"));

        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        // Reopening the child shows the saved username, and the button text confirms access is
        // open before it is closed.
        assertNotNull(Views.find(root, "emil.hansen"));
        Button close = root.findViewById(R.id.button_user_management_form_close_access);
        assertEquals("Close user access", close.getText().toString());
        // Closing asks for confirmation; the positive button of the latest dialog confirms, after
        // which the first row must read No access.
        close.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof ChildAccessFragment);
        assertNotNull(Views.find(((RecyclerView) activity.findViewById(R.id.recycleview_fragment_user_management)).getChildAt(0), "No access"));
    }

    /**
     * Depth-first search that checks the view itself before its children, in order, and returns
     * the first view of the type; null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
