package com.eltevio.dgc.activity;

import android.os.Bundle;

import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.fragment.SuperLinkFragment;

import selnotia.ixoshop.R;

/**
 * A web page screen: the super link in the "data" extra (a Bundle with load_url, and post_id and
 * title of the post it came from), or the app's about page when there is none. The page, its
 * title bar and its menu are a SuperLinkFragment.
 */
public class MoreInfoWebViewActivity extends BaseFragmentActivity {

    private SuperLinkFragment fragment;

    @Override
    protected void setContentView() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        Bundle data = getIntent().getBundleExtra("data");
        String url = data == null ? null : data.getString("load_url");
        if (url == null) {
            url = UrlApi.getUrl(this, R.string.more_info_url);
        }
        fragment = SuperLinkFragment.newInstance(url, "1", "0");
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes back in the page first; on its first page it closes the screen.
        if (fragment == null || !fragment.backFragment()) {
            super.onBackPressed();
        }
    }
}
