/*
 * A minimal BaseFragment subclass: getRealView returns no view, and normalResume does nothing when
 * the fragment resumes.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseChildListFragment extends BaseFragment {

    @Override
    public View getRealView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }

    @Override
    public void normalResume() {

    }
}
