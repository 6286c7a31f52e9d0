package dk.velberel.bnet.fragments.accessmanagement;

import dk.velberel.bnet.fragments.BaseFragment;

/*
 *
 * Base class for all accessManagementFragments (extends Fragments basic class)
 */

public abstract class BaseAccessManagementFragment extends BaseFragment {
}
