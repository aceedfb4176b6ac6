/*
 * Shows one wallet currency. initViews reads the entity from the intent; initData fills the name
 * and the sum the entity carried, then asks the server for the current sum and overwrites it.
 * Because BaseFragmentActivity calls initViews before initData, the entity is already read when
 * initData checks it.
 */
package com.eltevio.dgc.activity.wallet;

import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.wallet.WalletAdapter;
import com.eltevio.dgc.entity.WalletEntity;
import com.eltevio.dgc.entity.api.PointsApi;
import com.eltevio.dgc.util.format.WalletFormat;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.http.ResponseInfo;

import selnotia.ixoshop.R;

/**
 * One wallet currency (the WalletEntity that WalletAdapter passes under its class name): its
 * name and its sum as the server keeps it now (wallet_points_url).
 */
public class PointsActivity extends BaseFragmentActivity {

    private OCTitleLayout titleLayout;
    private TextView nameText;
    private TextView sumText;
    private WalletEntity entity;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_points_exchange_layout);
    }

    @Override
    protected void initViews() {
        // Read here rather than in initData; initData relies on it being set by then.
        entity = (WalletEntity) getIntent().getSerializableExtra(WalletAdapter.class.getName());
        titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);
        nameText = (TextView) findViewById(R.id.points_name_tv);
        sumText = (TextView) findViewById(R.id.points_sum_tv);
    }

    @Override
    protected void initData() {
        // Without the entity there is nothing to show or ask for, so the screen closes.
        if (entity == null) {
            finish();
            return;
        }
        titleLayout.setTitleText(entity.getCurrency_name());
        nameText.setText(entity.getCurrency_name());
        // The sum from the list is shown at once, before the server answers.
        sumText.setText(WalletFormat.showMoneyType(entity.getCurrency_type(), entity.getSum(), entity.getCurrency_name()));
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                PointsApi api;
                try {
                    api = new Gson().fromJson((String) responseInfo.result, PointsApi.class);
                } catch (Exception e) {
                    showCustomToast(getString(R.string.oc_json_error));
                    return;
                }
                // RESULT_OK is set only after the server's sum is on screen.
                if (api.isRet()) {
                    // The currency type stays the entity's, while the amount and the name come
                    // from the answer.
                    sumText.setText(WalletFormat.showMoneyType(entity.getCurrency_type(), api.getSum(), api.getCurrency_name()));
                    setResult(RESULT_OK);
                } else {
                    showCustomToast(api.getMsg() + "");
                }
            }
        });
        // The request names the app kind and the currency type of the shown entity.
        ocHttp.send(UrlApi.getCFUrl(this, R.string.wallet_points_url), false, "app_kind",
                getString(R.string.ibg_kind), "currency_type", entity.getCurrency_type());
    }
}
