/*
 * Shows the status timeline of one delivery order. onCreate reads the order id and an optional
 * "otherIntent" extra, then initViews fetches the order from the server with the user's openid.
 * From the response it decides how the notify bar and rate button appear, sets an icon on each
 * timeline entry and binds the entries to the list. initEvents sends the rate button to the rating
 * screen and makes the view button open a web dialog with the order details. The request and both
 * buttons use szOrderID, so it is set in onCreate before either method runs.
 */
package com.gx.doudou;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gx.doudou.adapters.TimelineAdapter;
import com.gx.doudou.base.BaseActivity;
import com.gx.doudou.base.WebDialog;
import com.gx.doudou.base.common;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.entity.Timeline;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 送货的订单，走完整个生命周期的时间轴
public class SonghuoMyOrderTimeline extends BaseActivity {

    /**
     * Empty until onSuccess replaces it with the list parsed from the server response.
     */
    List<Timeline> lstTimeline = new ArrayList<Timeline>();
    ListView lv_timeline;
    TimelineAdapter mAdapter;
    String szURL = URLs.BaseURL_Pub + URLs.MyOrders;

    String szOrderID;
    View notify_bar;
    Button btnRate, btnView;
    TextView tv_notify_order;

    /**
     * Created and shown in initViews, then dismissed and set to null in onFinish.
     */
    FlippingLoadingDialog pDialog = null;


    /**
     * Null when the launching intent passed no "otherIntent" extra; in that case the notify bar is
     * shown with only the view button.
     */
    String szFromOtherIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songhuo_my_order_timeline);
        // Read before initViews and initEvents, because the request parameters and both click
        // handlers depend on it.
        szOrderID = getIntent().getStringExtra("id");

        szFromOtherIntent = getIntent().getStringExtra("otherIntent");


        DisplaySearchBar = false;


        initViews();
        initEvents();

    }

    private void initViews() {

        lv_timeline = (ListView) findViewById(R.id.lv_timeline);
        notify_bar = findViewById(R.id.notify_bar);
        btnRate = (Button) findViewById(R.id.btnRate);
        btnView = (Button) findViewById(R.id.btnView);
        tv_notify_order = (TextView) findViewById(R.id.tv_notify_order);


        pDialog = new FlippingLoadingDialog(SonghuoMyOrderTimeline.this, "正在获取您的订单详情");
        pDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams param = new RequestParams();
        param.add("openid", common.MyQQ_OPENID);
        param.add("orderid", szOrderID);

        // The response is JSON with string fields "timeline", "Status" and "rate"; if any is
        // missing, getString throws, the catch below logs it, and the list and notify bar are left
        // unchanged.
        client.get(szURL, param, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    String szTimeLine = json.getString("timeline");
                    String szStatus = json.getString("Status");
                    String szRate = json.getString("rate");

                    // Status "9" with an empty rate shows the bar with the rate button still
                    // visible; for example, status "9" with rate "5" and no otherIntent falls to
                    // the second branch, which shows the bar with the rate button hidden.
                    if (szRate.length() == 0 && szStatus.equals("9")) {
                        notify_bar.setVisibility(View.VISIBLE);
                    } else if (szFromOtherIntent == null) {
                        notify_bar.setVisibility(View.VISIBLE);
                        tv_notify_order.setText("点击按钮查看订单详情");
                        btnRate.setVisibility(View.GONE);
                    }


                    Gson gson = new Gson();
                    lstTimeline = gson.fromJson(szTimeLine, new TypeToken<List<Timeline>>() {
                    }.getType());

                    // The last entry gets the used background. For a single entry, index 0 is also
                    // the last, so the first branch wins. A first entry whose status is neither
                    // "9" nor "-1" keeps whatever iconResourceID it was parsed with, and middle
                    // entries get 0.
                    for (int i = 0; i < lstTimeline.size(); i++) {
                        if (i == (lstTimeline.size() - 1)) {
                            // 最后一条记录，用已经使用的bg
                            lstTimeline.get(i).iconResourceID = R.drawable.bg_chat_dis_active;
                        } else if (i == 0) {

                            // 第一条记录，按订单状态选择图标
                            if (szStatus.equals("9"))
                                lstTimeline.get(i).iconResourceID = R.drawable.bulletin_read;
                            else if (szStatus.equals("-1"))
                                lstTimeline.get(i).iconResourceID = R.drawable.ic_order_cancel;

                        } else {
                            lstTimeline.get(i).iconResourceID = 0;
                        }

                    }

                    mAdapter = new TimelineAdapter(mApplication, SonghuoMyOrderTimeline.this, lstTimeline);
                    lv_timeline.setAdapter(mAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the loading dialog is dismissed
                // either way.
                pDialog.dismiss();
                pDialog = null;
            }
        });
    }

    private void initEvents() {
        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SonghuoMyOrderTimeline.this, SonghuoMyOrderRateActivity.class);
                intent.putExtra("id", szOrderID);
                startActivity(intent);
            }
        });

        btnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String szDetailURL = URLs.BaseURL_Pub + URLs.MyOrderDetail;

                // Appends the query to the detail URL; for order id 123 this gives
                // "...?&type=0&orderid=123".
                szDetailURL += "?&type=0&orderid=" + szOrderID;
                final WebDialog webdialog = new WebDialog(SonghuoMyOrderTimeline.this);
                webdialog.init("订单详情", "确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // webdialog is declared final so this listener can dismiss it.
                        webdialog.dismiss();
                    }
                });
                webdialog.loadUrl(szDetailURL);
                webdialog.show();
            }
        });
    }

}
