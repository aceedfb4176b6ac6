/*
 * Pays an order with wallet points. initData reads the order from the intent and shows its name
 * and price; a tap on the confirm area calls pay, which posts the whole order and waits behind a
 * loading dialog. The dialog is made in setContentView, the first template step, so it exists
 * before any tap can reach pay.
 */
package com.eltevio.dgc.activity.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.entity.api.PointsApi;
import com.eltevio.dgc.entity.api.PointsPayApi;
import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.dgc.util.format.WalletFormat;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.widget.custom.LoadingDialog;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;

import selnotia.ixoshop.R;

/**
 * Pays the order that RMBPayActivity passes (PointsPayApi under the SuperLinkJS class name) from
 * the wallet's balance, once the user confirms. The server lowers the balance, or refuses an
 * order larger than it; a paid order returns RESULT_OK with the new balance ("sum").
 */
public class PointsPayActivity extends BaseFragmentActivity {

    private PointsPayApi api;
    private LoadingDialog dialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_points_pay_layout);
        dialog = new LoadingDialog(this);
    }

    @Override
    protected void initViews() {
        ((OCTitleLayout) findViewById(R.id.custom_title_layout)).setTitleText(getString(R.string.oc_points_pay_title));
        findViewById(R.id.points_pay_sure_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    @Override
    protected void initData() {
        // With no order in the intent the screen closes before anything can be paid.
        api = (PointsPayApi) getIntent().getSerializableExtra(SuperLinkJS.class.getName());
        if (api == null) {
            finish();
            return;
        }
        // A custom name wins; a null or empty one falls back to the order's title.
        String name = api.getDiy_name();
        ((TextView) findViewById(R.id.points_pay_name_tv)).setText(name == null || name.equals("") ? api.getTitle() : name);
        // Any currency type other than "2", including null, is formatted as type 1.
        int type = "2".equals(api.getCurrency_type()) ? 2 : 1;
        ((TextView) findViewById(R.id.points_pay_money_tv)).setText(getString(R.string.oc_points_exchange_need_points_hint)
                + WalletFormat.showMoneyType(type, api.getIntegral(), ""));
    }

    private void pay() {
        // The dialog stays up until onSuccess or onFailure closes it.
        dialog.showDlg(getString(R.string.oc_x_list_view_loading));
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                // Closed before parsing, so neither a bad answer nor a refusal leaves the dialog
                // on screen.
                dialog.closeDlg();
                PointsApi result;
                try {
                    result = new Gson().fromJson((String) responseInfo.result, PointsApi.class);
                } catch (Exception e) {
                    showCustomToast(getString(R.string.oc_json_error));
                    return;
                }
                // On success the new balance goes back as sum and the screen closes; on refusal it
                // stays open so the user can try again.
                if (result.isRet()) {
                    showCustomToast(getString(R.string.oc_pay_success));
                    setResult(RESULT_OK, new Intent().putExtra("sum", result.getSum()));
                    finish();
                } else {
                    showCustomToast(result.getMsg() + "");
                }
            }

            @Override
            public void onFailure(WHttpException e, String msg) {
                // msg + "" passes the text "null" when the message is null.
                dialog.closeDlg(msg + "");
            }
        });
        // Every field of the order is sent as read from the intent, together with the app kind.
        ocHttp.send(UrlApi.getCFUrl(this, R.string.points_exchange_url), false, "app_kind", getString(R.string.ibg_kind),
                "integral", api.getIntegral(), "currency_id", api.getCurrency_id(), "currency_type", api.getCurrency_type(),
                "title", api.getTitle(), "info", api.getInfo(), "details_url", api.getDetailsUrl(),
                "order_name", api.getOrder_name(), "param", api.getParam(), "callback_url", api.getCallback_url());
    }
}
