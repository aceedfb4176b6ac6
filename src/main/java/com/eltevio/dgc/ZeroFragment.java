package com.eltevio.dgc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selnotia.ixoshop.R;

/**
 * The empty page that stands in a main tab until the tab is first chosen; MainFragmentAdapter
 * then puts the tab's real page in its place.
 */
public class ZeroFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zero, container, false);
    }
}
