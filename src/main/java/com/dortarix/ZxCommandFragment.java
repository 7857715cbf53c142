package com.dortarix;

import androidx.fragment.app.Fragment;

/**
 * Base of the gauge command sets. Each model's subclass supplies only its layout; the layout's
 * buttons call the MainActivity handlers through android:onClick.
 */
public class ZxCommandFragment extends Fragment {
}
