/*
 * Zx5DL command screen: supplies the fragment_zx5dl_cmd layout and keeps every other behaviour of
 * ZxCommandFragment.
 */
package com.dortarix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Zx5DLCmdFragment extends ZxCommandFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zx5dl_cmd, container, false);
    }
}
