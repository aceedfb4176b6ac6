/*
 * Shows the user's wallets and an unread count for wallet messages. initViews builds the title's
 * right button and ties it to a WalletPresenter through a RedDotView on its count text; initData
 * then asks for that count and for the wallet list. requestWallets fills the adapter or puts the
 * server's message, the empty hint or a parse error into the hint line, and runs again whenever a
 * request with code 9000 returns.
 */
package com.eltevio.dgc.activity.wallet;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.wallet.WalletAdapter;
import com.eltevio.dgc.entity.WalletEntity;
import com.eltevio.dgc.mvp.presenter.RedDotPresenter;
import com.eltevio.dgc.mvp.presenter.WalletPresenter;
import com.eltevio.dgc.mvp.viewimpl.RedDotView;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.http.ResponseInfo;

import org.json.JSONObject;

import java.util.List;

import selnotia.ixoshop.R;

/**
 * 我的钱包: one card per currency the user holds (WalletAdapter), the wallet messages behind the
 * title's right button. A card opens PointsActivity for request code 9000; coming back reloads.
 */
public class WalletActivity extends BaseFragmentActivity {

    private OCTitleLayout titleLayout;
    private ListView listView;
    private TextView hintText;
    private WalletAdapter adapter;
    /**
     * Declared as a RedDotPresenter, built as a WalletPresenter.
     */
    private RedDotPresenter walletPresenter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_wallet_points_layout);
    }

    @Override
    protected void initViews() {
        titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        listView = (ListView) findViewById(R.id.wallet_lv);
        hintText = (TextView) findViewById(R.id.wallet_title_hint_tv);
        titleLayout.setTitleText(getString(R.string.oc_wallet_title));

        // Inflated against the container without attaching, so the container's layout params
        // apply; the next line adds it.
        View right = LayoutInflater.from(this).inflate(R.layout.wallet_title_right_layout,
                titleLayout.getRightExpandLL(), false);
        titleLayout.getRightExpandLL().addView(right);
        walletPresenter = new WalletPresenter(new RedDotView((TextView) right.findViewById(R.id.wallet_tips_count_tv)));
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red dot is cleared before the messages screen opens.
                walletPresenter.aClearRedDot();
                startActivity(new Intent(WalletActivity.this, WalletTipsActivity.class));
            }
        });

        adapter = new WalletAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        walletPresenter.aGetRedDot();
        requestWallets();
    }

    private void requestWallets() {
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                try {
                    JSONObject json = new JSONObject((String) responseInfo.result);
                    // optBoolean reads a missing ret as false, so such an answer counts as refused
                    // and its msg is shown.
                    if (!json.optBoolean("ret")) {
                        hintText.setText(json.optString("msg"));
                        return;
                    }
                    List<WalletEntity> list = new Gson().fromJson(json.getJSONArray("list").toString(),
                            new TypeToken<List<WalletEntity>>() {}.getType());
                    adapter.setData(list);
                    // An empty list shows the empty hint; otherwise the hint line is blanked.
                    hintText.setText(list.isEmpty() ? getString(R.string.oc_wallet_empty) : "");
                } catch (Exception e) {
                    // Both a malformed answer and a missing list land here.
                    hintText.setText(getString(R.string.oc_json_error));
                }
            }
        });
        ocHttp.send(UrlApi.getCFUrl(this, R.string.wallet_details_url), false, "app_kind",
                getString(R.string.ibg_kind));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 9000 reloads, whatever the result code, so a sum refreshed on the currency
        // screen shows here too.
        if (requestCode == 9000) {
            requestWallets();
        }
    }
}
