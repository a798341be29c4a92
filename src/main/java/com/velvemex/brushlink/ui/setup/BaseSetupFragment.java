/*
 * Returns a setup fragment's owner: its parent fragment if nested, else its host activity.
 */
package com.velvemex.brushlink.ui.setup;

import androidx.fragment.app.Fragment;

public class BaseSetupFragment extends Fragment {
    protected Object findOwner() {
        Fragment fragment = getParentFragment();
        return fragment != null ? fragment : getActivity();
    }
}
