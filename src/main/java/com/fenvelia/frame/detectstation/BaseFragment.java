package com.fenvelia.frame.detectstation;

import androidx.fragment.app.Fragment;

/**
 * Base for the three tab pages.
 */
public class BaseFragment extends Fragment {
}
