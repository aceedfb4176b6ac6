package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltevio.dgc.activity.basic.BaseFragment;

import selnotia.ixoshop.R;

/**
 * The page of the posting tab. The tab is no page to stay on (MainFragmentAdapter lists it in
 * getNoPageList): choosing it opens the posting screen, and the pager stays where it was.
 */
public class PostingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zero, container, false);
    }
}
