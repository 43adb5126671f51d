package com.obvalin.structure;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragmentX extends Fragment {
}
