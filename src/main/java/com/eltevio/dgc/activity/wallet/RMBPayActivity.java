/*
 * Lets the user pay for an item passed in by intent, either from a stored balance or through
 * Alipay. initViews builds the two payment choices and a grey confirm bar. initData checks the
 * request against this app and the stored user id, then fetches the balance. setWidget fills the
 * screen, disables the balance choice when it cannot cover the price, and wires the confirm bar,
 * which either opens PointsPayActivity or requests an Alipay order. Any activity result that comes
 * back is passed on to the caller.
 */
package com.eltevio.dgc.activity.wallet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.UrlApi;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.adapter.wallet.PointsPayListAdapter;
import com.eltevio.dgc.alipay.PayDemoActivity;
import com.eltevio.dgc.entity.PayChoiceEntity;
import com.eltevio.dgc.entity.api.PayOrderApi;
import com.eltevio.dgc.entity.api.PointsApi;
import com.eltevio.dgc.entity.api.PointsPayApi;
import com.eltevio.dgc.entity.api.SuperLinkJS;
import com.eltevio.dgc.util.http.OCHttp;
import com.eltevio.dgc.util.http.OCHttpCallBack;
import com.eltevio.dgc.util.sp.SharedPrefUtils;
import com.eltevio.dgc.widget.custom.ChoiceView;
import com.eltevio.dgc.widget.custom.LoadingDialog;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.eltevio.dgc.widget.custom.PayListView;
import com.ixmerel.tools.exception.WHttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.utils.LogUtils;
import com.ixmerel.tools.widget.InnerListView;

import selnotia.ixoshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额支付Wallet
 *
 *
 */

public class RMBPayActivity extends BaseFragmentActivity {
    private OCTitleLayout titleLayout;
    private TextView currentPointsTV;
    private InnerListView listView;
    private TextView payPointsTV;
    private LinearLayout exchangeLL;
    private TextView exchangeNowTV;
    private LoadingDialog dialog;
    /**
     * Payment request read from the intent in initData; setWidget, the confirm handler and
     * requestOrderData all read it later, so it must be set before the balance reply arrives.
     */
    private PointsPayApi api;
    PayListView payListView;
    ArrayAdapter payListAdapter;
    List<PayChoiceEntity> payChoiceList;
    /**
     * Index of the chosen payment row: -1 until the user taps one, 0 for balance and 1 for Alipay,
     * matching the order in which payChoiceList is filled.
     */
    private int whichPay = -1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_rmb_pay_layout);
        dialog = new LoadingDialog(this);
    }

    @Override
    protected void initViews() {
        titleLayout = (OCTitleLayout) findViewById(R.id.custom_title_layout);


        titleLayout.setTitleText("余额支付");
        currentPointsTV = (TextView) findViewById(R.id.points_exchange_current_points);

        listView = (InnerListView) findViewById(R.id.inner_list_view);

        payPointsTV = (TextView) findViewById(R.id.points_exchange_pay_points);
        payListView = (PayListView) findViewById(R.id.pay_inner_list_view);
        payChoiceList = new ArrayList<>();
        PayChoiceEntity paychoice1 = new PayChoiceEntity(R.drawable.rmb_ico, "余额支付",
						"推荐已充值余额用户使用",true);
        payChoiceList.add(paychoice1);
        PayChoiceEntity paychoice2 = new PayChoiceEntity(R.drawable.alipay_ico, "支付宝",
						"推荐支付宝用户使用",true);
        payChoiceList.add(paychoice2);
        // The single-choice layout passed here is never inflated, because getView always returns a
        // ChoiceView, reusing convertView when the list hands one back.
        payListAdapter = new ArrayAdapter<PayChoiceEntity>(this, android.R.layout.
						simple_list_item_single_choice, payChoiceList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ChoiceView choiceView;
                if (convertView == null) {
                    choiceView = new ChoiceView(RMBPayActivity.this);
                } else {
                    choiceView = (ChoiceView) convertView;
                }
                PayChoiceEntity pce = payChoiceList.get(position);

                ((TextView) choiceView.findViewById(R.id.choice_text)).setText(pce.getTitle());
                ((TextView) choiceView.findViewById(R.id.choice_sub_text)).setText(pce.getSubTitle());
                // Selectable rows get their own icon and a pressable background; disabled rows get
                // a flat background and a fixed icon instead.
                if (pce.isCanChoice()) {
										choiceView.findViewById(R.id.alipay_iv).setBackgroundResource(pce.getIconId());
										choiceView.findViewById(R.id.choice_bg_rl).setBackgroundResource(R.drawable.list_item_gray_selector);
                } else {
										choiceView.findViewById(R.id.choice_bg_rl).setBackgroundResource(R.color.common_bg_color);
										choiceView.findViewById(R.id.alipay_iv).setBackgroundResource(R.drawable.rmb_ico_1);
                }
                choiceView.setPosition(position);
                return choiceView;
            }

            // Returning false for a disabled row stops the list from delivering clicks on it, so a
            // tap cannot set whichPay to that row.
            @Override
            public boolean isEnabled(int position) {
                return payChoiceList.get(position).isCanChoice();
            }
        };
        payListView.setAdapter(payListAdapter);
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Records the tapped row and switches the confirm bar from the grey set below to
                // the active colour.
                whichPay = position;
                exchangeLL.setBackgroundColor(0xff3fc000);
            }
        });

        exchangeLL = (LinearLayout) findViewById(R.id.points_exchange_ll);
        exchangeNowTV = (TextView) findViewById(R.id.points_exchange_now_tv);
        exchangeLL.setBackgroundColor(0xffb5b5b6);

    }

    @Override
    protected void initData() {
        try {
            // The request is stored under the SuperLinkJS class name as its key; a failed read or
            // cast logs, shows a toast and returns before any request is sent.
            api = (PointsPayApi) getIntent().getSerializableExtra(SuperLinkJS.class.getName());
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            showCustomToast(getString(R.string.oc_json_error));
            return;
        }

        // Leaves the screen when the request is missing, names another app kind, or belongs to a
        // user other than the one whose id is stored locally.
        if (api == null || !api.getApp_kind().equals(getString(R.string.ibg_kind)) || !api.getUid().equals(SharedPrefUtils.getInstance().getsUdid())) {
            showCustomToast("app_kind or uid error");
            finish();
            return;
        }

        dialog.showDlg(getString(R.string.oc_x_list_view_loading));
        requestPointsData(api.getCurrency_id(), api.getCurrency_type());
    }

    /**
     * Fetches the balance for the given currency; a server refusal or a network failure closes the
     * screen, while an unparseable reply only shows a toast.
     */
    private void requestPointsData(String currency_id, String currency_type) {
        String url = UrlApi.getCFUrl(this, R.string.wallet_points_url);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                dialog.closeDlg();
                Gson gson = new Gson();
                // This local PointsApi shadows the field api only inside the callback, so
                // setWidget still reads the payment request from the field.
                PointsApi api;
                try {
                    api = gson.fromJson((String) responseInfo.result, PointsApi.class);
                } catch (Exception e1) {
                    showCustomToast(getString(R.string.oc_json_error));
                    return;
                }

                if (api.isRet()) {
                    setWidget(api);
                } else {
                    showCustomToast(api.getMsg());
                    finish();
                }
            }

            @Override
            public void onFailure(WHttpException e, String msg) {
                dialog.closeDlg(msg + "");
                finish();
            }
        });

        ocHttp.send(url, false, "app_kind", getString(R.string.ibg_kind), "currency_id", currency_id, "currency_type", currency_type);
    }

    private void setWidget(PointsApi pointsApi) {
        String currency_name = pointsApi.getCurrency_name();
        String currency_type_unit = null;
        // Currency type "2" is shown with the fixed 元 unit; every other type uses the currency
        // name returned by the server.
        if (api.getCurrency_type().equals("2")) {
            currency_type_unit = "元";
        } else {
            currency_type_unit = currency_name;
        }
        String title = api.getDiy_title();
        // An empty or missing custom title falls back to the currency name plus 支付, so a name of
        // Gold gives Gold支付.
        if (title == null || title.equals("")) {
            title = currency_name + "支付";
        }
        titleLayout.setTitleText(title);
        currentPointsTV.setText(pointsApi.getSum() + currency_type_unit);
        PointsPayListAdapter adapter = new PointsPayListAdapter(this, api.getList());
        listView.setAdapter(adapter);

        ((TextView) findViewById(R.id.points_exchange_goods_text_tv)).setText(api.getDiy_name());

        String moneyText = api.getDiy_money();
        if (moneyText == null || moneyText.equals("")) {
            moneyText = getString(R.string.oc_points_exchange_need_points_hint) + currency_name;
        }
        ((TextView) findViewById(R.id.points_exchange_need_points_hint_tv)).setText(moneyText);

        payPointsTV.setText(api.getIntegral() + currency_type_unit);

        exchangeNowTV.setText(api.getDiy_sure_text());

        try {
            // Both amounts arrive as strings. A balance of 8.5 against a price of 10 fails the
            // check and greys out row 0. The negated >= also disables it when either parse gives
            // NaN, since every comparison with NaN is false.
            double currentPoints = Double.parseDouble(pointsApi.getSum());
            double exchangePoints = Double.parseDouble(api.getIntegral());
            if (!(currentPoints >= exchangePoints)) {
                payChoiceList.get(0).setIsCanChoice(false);
                payListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A null or non-numeric amount throws during parsing and closes the screen.
            LogUtils.e(e.getMessage(), e);
            showCustomToast(getString(R.string.oc_start_activity_error));
            finish();
        }

        // The confirm bar only gets a click handler once the balance has loaded, so earlier taps
        // do nothing; while whichPay is still -1 a tap also does nothing.
        exchangeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whichPay == 0) {
                    Intent intent = new Intent();
                    // Passes the same request on to PointsPayActivity under the same key; its
                    // result comes back through onActivityResult with request code 5.
                    intent.setClass(v.getContext(), PointsPayActivity.class);
                    intent.putExtra(SuperLinkJS.class.getName(), api);
                    RMBPayActivity.this.startActivityForResult(intent, 5);
                } else if (whichPay == 1) {
                    dialog.showDlg(getString(R.string.oc_x_list_view_loading));
                    requestOrderData(api.getCurrency_id(), api.getCurrency_type());
                }
            }
        });
    }

    /**
     * Creates an order on the server and passes the returned name, detail, amount and order number
     * to PayDemoActivity.pay. Rate, order_from and order_way are fixed values, and the other
     * parameters come from the request field rather than from the callback's local reply.
     */
    private void requestOrderData(String currency_id, String currency_type) {
        String url = UrlApi.getCFUrl(this, R.string.wallet_order_pay_url);
        OCHttp ocHttp = new OCHttp(new OCHttpCallBack() {

            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                dialog.closeDlg();
                Gson gson = new Gson();
                PayOrderApi api;
                try {
                    api = gson.fromJson((String) responseInfo.result, PayOrderApi.class);
                } catch (Exception e1) {
                    showCustomToast(getString(R.string.oc_json_error));
                    return;
                }

                if (api.isRet()) {
                    PayDemoActivity.pay(RMBPayActivity.this,api.getOrder_name(),api.getOrder_detail(),
                            api.getPay_money(),api.getOrder_sn());
                } else {
                    showCustomToast(api.getMsg());
                }
            }

            @Override
            public void onFailure(WHttpException e, String msg) {
                // A network failure closes the dialog with the error text and, unlike the balance
                // request, leaves the screen open.
                dialog.closeDlg(msg + "");
            }
        });

        ocHttp.send(url, false, "app_kind", getString(R.string.ibg_kind),
                "pay_money", api.getMoney(), "integral", api.getIntegral(),
							"rate", 1, "currency_id", currency_id, "currency_type", currency_type,
							"order_from", 1,"order_way",6,"title",api.getTitle(),"info",api.getInfo(),
							"details_url",api.getDetailsUrl(),"order_name",api.getOrder_name(),"param",api.getParam(),
							"callback_url",api.getCallback_url());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is copied to this activity's own result, whatever its request code, and the
        // screen then closes, so the caller sees the outcome of the payment screen that ran.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
