/*
 * Lists three fixed card packages and reads the saved login reply for plat, platId and whether
 * third-party payment is on. A tap on a package opens a channel chooser, and the chosen channel,
 * name and amount go to makeOrder. makeOrder shows a loading dialog, runs one ServerApi order call
 * through TaskExecutor and dismisses the dialog in both callbacks. A non-empty order id in the
 * reply is written into orderText as the waiting order. An empty id or a failure shows the reply's
 * info as a toast. The tap path relies on the fields that initData sets.
 */
package com.zalvorio.enwepoker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.api.ServerApi;
import com.zalvorio.enwepoker.customview.LoadingDialog;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.model.ResponseBean;
import com.zalvorio.enwepoker.network.BaseRequestTask;
import com.zalvorio.enwepoker.network.TaskExecutor;
import com.zalvorio.enwepoker.utils.PreferenceHelper;
import com.zalvorio.enwepoker.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购牌 (Mine tab row shopping_rl, and the game's shop button). A tap on a package asks for the
 * channel and has the server make the order (ServerApi alipay/paypal/google order). Payment is
 * the billing service's part: the order stays unpaid until the server records the payment, and
 * the coins shown elsewhere come only from the server.
 */
public class ShoppingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    // Package names and amounts sent as ordername / orderamt.
    private static final String[] GOODS_NAMES = {"10 cards", "60 cards", "300 cards"};
    /**
     * Paired with GOODS_NAMES by index for both the row text and the order. Rows are counted from
     * GOODS_NAMES, so this array must be at least as long.
     */
    private static final String[] GOODS_AMOUNTS = {"1", "6", "30"};

    private TitleView titleView;
    private ListView goodsList;
    /**
     * Shows only the latest order; each successful order replaces the text.
     */
    private TextView orderText;
    // Login values kept in the "userinfo" preference (the login reply).
    private String plat;
    private String platId;
    /**
     * Starts false and stays false when the preference fails to parse or has no switchconf.
     */
    private boolean thirdPay;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping;
    }

    @Override
    protected void initViews() {
        titleView = (TitleView) findViewById(R.id.view_shopping_title);
        goodsList = (ListView) findViewById(R.id.lv_shopping_goods);
        orderText = (TextView) findViewById(R.id.txt_shopping_order);
    }

    @Override
    protected void initData() {
        String[] rows = new String[GOODS_NAMES.length];
        for (int i = 0; i < rows.length; i++) {
            // For example, index 1 reads "60 cards    6".
            rows[i] = GOODS_NAMES[i] + "    " + GOODS_AMOUNTS[i];
        }
        goodsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        try {
            // With no saved login the default "" is not valid JSON, so the constructor throws and
            // the catch below supplies the defaults.
            JSONObject login = new JSONObject(PreferenceHelper.getInstance().getString("userinfo", ""));
            // optString gives "100" when plat is missing, and gives "" for a missing platid.
            plat = login.optString("plat", "100");
            platId = login.optString("platid");
            JSONObject switches = login.optJSONObject("switchconf");
            // Only the value "1" turns third-party payment on; a numeric 1 also passes, because
            // optString turns it into "1".
            thirdPay = switches != null && "1".equals(switches.optString("thirdpay"));
        } catch (JSONException e) {
            // thirdPay keeps its false default here, so only Google Play is offered.
            plat = "100";
            platId = "";
        }
    }

    @Override
    protected void initListeners() {
        goodsList.setOnItemClickListener(this);
    }

    @Override
    protected void initTitle() {
        titleView.setTitle(R.string.layout_shop);
        titleView.setLeftFinish(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Alipay and PayPal only when the login reply switches third-party payment on.
        final String[] channels = thirdPay ? new String[]{"Google Play", "Alipay", "PayPal"} : new String[]{"Google Play"};
        new AlertDialog.Builder(this)
                .setTitle(GOODS_NAMES[position])
                .setItems(channels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same channels array the dialog showed, so which maps straight
                        // to the label that was tapped.
                        makeOrder(channels[which], GOODS_NAMES[position], GOODS_AMOUNTS[position]);
                    }
                })
                .show();
    }

    private void makeOrder(final String channel, final String orderName, final String orderAmt) {
        // Shown before the task starts; both onSuccess and onFail dismiss it.
        LoadingDialog.showLoading(this);
        TaskExecutor.execute(new BaseRequestTask() {
            @Override
            public ResponseBean sendRequest() {
                // Any channel other than "Alipay" or "PayPal" falls through to the Google order.
                // The Alipay call is the only one made without plat.
                if ("Alipay".equals(channel)) {
                    return new ServerApi().getAlipayOrder(platId, orderName, orderAmt);
                } else if ("PayPal".equals(channel)) {
                    return new ServerApi().getPaypalOrder(plat, platId, orderName, orderAmt);
                }
                return new ServerApi().getGoogleOrder(plat, platId, orderName, orderAmt);
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                // The cast expects the reply's object to be a String, here the order id.
                String orderId = (String) responseBean.getObject();
                // No id means the server made no order, so its info is shown instead of a waiting
                // line.
                if (TextUtils.isEmpty(orderId)) {
                    ToastUtils.showShortToast(ShoppingActivity.this, responseBean.getInfo());
                    return;
                }
                // Format arguments in order: package name, channel, order id.
                orderText.setText(getString(R.string.shop_order_waiting, orderName, channel, orderId));
            }

            @Override
            public void onFail(ResponseBean responseBean) {
                LoadingDialog.dismissLoading();
                ToastUtils.showShortToast(ShoppingActivity.this, responseBean.getInfo());
            }
        });
    }
}
