/*
 * Shows one category's entries in a paged list loaded over HTTP. onCreateView reads the "name",
 * "id" and "type" arguments and, unless the id is the text "null", hooks load-more to
 * onFooterRefresh and calls initData. initData GETs page 0, fills picList or bizList according to
 * _Type, and attaches the matching adapter. Each load-more POSTs the next page and appends it. A
 * page of fewer than 10 entries ends paging. For two specific category names, a header button
 * opens the upload screen or asks the user to log in first.
 */
package com.gx.doudou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gx.doudou.base.MyHttp;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.ColumnDetail_Biz;
import com.gx.doudou.controls.ColumnDetail_Pic;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.JsonUtils;
import com.gx.doudou.util.URLs;
import com.gx.doudou.view.indicator.CirclePageIndicator;
import com.gx.doudou.view.indicator.HackyViewPager;
import com.gx.doudou.views.CustomListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAllFragment extends Fragment {
    /**
     * _ID and _Name come from the fragment arguments "id" and "name". _ID is compared with the
     * literal text "null" to decide whether anything loads, and _Name selects the header and the
     * isNews extra.
     */
    String _ID, _Name;
    CustomListView lv_single_main;
    private FlippingLoadingDialog pDialog = null;
    /**
     * Both lists stay null until initData's request succeeds, and only the list that matches _Type
     * is ever filled. The adapters and the append in onFooterRefresh read these lists directly.
     */
    ArrayList<ColumnDetail_Biz> bizList = null;
    ArrayList<ColumnDetail_Pic> picList = null;
    /**
     * Page number sent to the server. The first load asks for page 0, and each load-more raises it
     * by one first and lowers it again if the request fails.
     */
    int iPageIndex = 0;
    /**
     * Sent as the display query parameter on both requests; nothing in this class changes it.
     */
    String szDisplayType = "0";
    ItemAdapter_pic mAdapter_pic = null;
    ItemAdapter_biz mAdapter_biz = null;
    /**
     * Set from the "display" field of the first business response. When it is true, business rows
     * show their hot value.
     */
    boolean bDisplayHot = false;
    final int UPDATE = 10001;
    View baoliao_head;
    /**
     * Comes from the "type" argument and defaults to 1. A value of 0 selects picture rows and
     * Item_Pic, and any other value selects business rows and Item_Biz. The request URL's id and
     * display parts are only added for 0 or 1.
     */
    int _Type;
    Button btnBL = null;
    boolean bShowSliding = false;
    View contextView;
    ArrayList<String> lstURL = new ArrayList<String>();
    ArrayList<String> lstID = new ArrayList<String>();
    ArrayList<String> lstName = new ArrayList<String>();
    String[] ImageURLs;
    String[] ImageTitles;

    HackyViewPager main_pager;
    CirclePageIndicator main_indicator;
    ScrollView main_scrollview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_all, container, false);
        Bundle mBundle = getArguments();
        _Name = mBundle.getString("name");
        _ID = mBundle.getString("id");
        _Type = mBundle.getInt("type", 1);
        lv_single_main = (CustomListView) v
                .findViewById(R.id.lv_single_main);

        baoliao_head = v.findViewById(R.id.baoliao_head);
        btnBL = (Button) v.findViewById(R.id.btnBL);

        contextView = v;
        // When the id argument is the text "null", no listener is set and no request is made, so
        // the list stays empty.
        if (!_ID.equals("null")) {
            // The upload header is shown only for these two category names, and its button
            // requires a logged-in user.
            if (_Name.equals("有奖爆料") || _Name.equals("爆料有奖")) {
                baoliao_head.setVisibility(View.VISIBLE);
                btnBL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // common.isLogin is a shared flag. When it is false, a dialog is shown
                        // whose two buttons are both handled by ocl.
                        if (!common.isLogin) {
                            Dialog dialog = new AlertDialog.Builder(
                                    getActivity())
                                    .setIcon(
                                            R.drawable.ic_launcher)
                                    .setTitle("您尚未登录")
                                    .setMessage(
                                            "需要登录才能爆料，您尚未登录。\n立即登录兜兜吗？")
                                    .setNegativeButton("不登陆", ocl)
                                    .setPositiveButton("登陆", ocl).create();
                            dialog.show();
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    UploadActivity.class);

                            startActivity(intent);
                        }
                    }
                });
            }


            // Pull-to-refresh is off. Only reaching the end of the list triggers loading, and it
            // goes through onFooterRefresh.
            lv_single_main.setCanRefresh(false);
            lv_single_main.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    onFooterRefresh();
                }
            });
            // The first request uses iPageIndex, which is still 0 here.
            initData();

        }

        return v;
    }

    /**
     * The positive button opens the login screen, and the negative button only closes the dialog.
     */
    DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    ShowLogin();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    Timer tSlidding = new Timer();
    TimerTask taskSlidding = new TimerTask() {
        @Override
        public void run() {
        }
    };

    private void ShowLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The "login" extra is passed as true to LoginActivity.
        intent.putExtra("login", true);
        startActivity(intent);
    }


    /**
     * Each call shows a new loading dialog, raises the page number and POSTs for that page. For
     * example, after the initial page 0, the first load-more asks for page=1. If that fails,
     * onFailure puts the index back to 0, so the next attempt asks for page=1 again.
     */
    public void onFooterRefresh() {
        pDialog = new FlippingLoadingDialog(getActivity(), "努力加载更多数据");
        pDialog.show();

        iPageIndex++;
        String urlString = "";
        if (_Type == 0 || _Type == 1) {
            urlString += URLs.BaseURL_Pub + URLs.SingleCategory + "?id="
                    + _ID + "&display=" + szDisplayType;
        }
        // The page parameter comes last, giving a URL such as ...?id=X&display=0&page=1.
        urlString += "&page=" + iPageIndex;

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {

                super.onFinish();
                // onFinish runs after success or failure, so the list's loading state and the
                // loading dialog are cleared either way.
                lv_single_main.onLoadMoreComplete();
                pDialog.dismiss();
                pDialog = null;

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // the failed page is asked for again by the next load-more
                iPageIndex--;
            }

            @Override
            public void onSuccess(String response) {
                if (_Type == 0) {
                    ArrayList<ColumnDetail_Pic> item_picList = JsonUtils
                            .ColumnByID_Pic(response);
                    // A page with fewer than 10 entries is treated as the last one. Any entries
                    // are appended, a toast reports that everything is shown, and the footer is
                    // removed with load-more switched off. After that, onFooterRefresh is no
                    // longer triggered. For example, 7 entries are appended and paging stops, and
                    // 0 entries also stop paging. Exactly 10 entries leave paging on.
                    if (item_picList.size() < 10) {
                        if (item_picList.size() > 0) {
                            picList.addAll(item_picList);
                            mAdapter_pic.notifyDataSetChanged();
                        }
                        Toast.makeText(getActivity(), "全部显示了，亲", Toast.LENGTH_SHORT).show();

                        lv_single_main.remove_footerView();
                        lv_single_main.setCanLoadMore(false);
                    } else {
                        picList.addAll(item_picList);
                        mAdapter_pic.notifyDataSetChanged();
                    }
                } else {
                    // Any _Type other than 0 is parsed as business entries, which matches the
                    // branch initData took.
                    ArrayList<ColumnDetail_Biz> item_bizList = JsonUtils
                            .ColumnByID_Biz(response);
                    if (item_bizList.size() < 10) {

                        if (item_bizList.size() > 0) {
                            bizList.addAll(item_bizList);
                            mAdapter_biz.notifyDataSetChanged();
                        }

                        Toast.makeText(getActivity(), "全部显示了，亲", Toast.LENGTH_SHORT).show();

                        lv_single_main.remove_footerView();
                        lv_single_main.setCanLoadMore(false);
                    } else {
                        bizList.addAll(item_bizList);
                        mAdapter_biz.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * GETs page 0. On success, it replaces the list for the current _Type with the parsed entries,
     * creates the matching adapter, and passes it with the list view to
     * common.SetListViewAnimation. It then sets the item click listener. The loading dialog is
     * closed in onFinish whatever the outcome.
     */
    private void initData() {
        String urlString = URLs.BaseURL_Pub;
        if (_Type == 0 || _Type == 1) {
            urlString += URLs.SingleCategory + "?id=" + _ID + "&display="
                    + szDisplayType;
        }
        pDialog = new FlippingLoadingDialog(getActivity(), "数据加载中");
        pDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        urlString += ("&page=" + iPageIndex);
        client.get(urlString, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                if (_Type == 0) {
                    picList = JsonUtils.ColumnByID_Pic(response);

                    mAdapter_pic = new ItemAdapter_pic();
                    common.SetListViewAnimation(getActivity(), mAdapter_pic,
                            lv_single_main);
                    lv_single_main.setOnItemClickListener(new ItemClickListener());
                    // This is the same 10-entry rule as load-more. A first page under 10 means
                    // there are no further pages, so the footer is removed before the user can
                    // scroll for more.
                    if (picList.size() < 10) {

                        lv_single_main.remove_footerView();
                        lv_single_main.setCanLoadMore(false);
                    }
                } else {

                    bizList = JsonUtils.ColumnByID_Biz(response);
                    mAdapter_biz = new ItemAdapter_biz();
                    common.SetListViewAnimation(getActivity(), mAdapter_biz,
                            lv_single_main);
                    lv_single_main.setOnItemClickListener(new ItemClickListener());
                    if (bizList.size() < 10) {

                        lv_single_main.remove_footerView();
                        lv_single_main.setCanLoadMore(false);
                    }

                    // For business categories only, the raw response is parsed again as a JSON
                    // object to read "display". If the field is missing, a JSONException is
                    // printed and bDisplayHot keeps its previous value, which starts as false.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        String szDisplay = jsonObject.getString("display");
                        bDisplayHot = szDisplay.equals("1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog is always closed and
                // the reference cleared.
                pDialog.dismiss();
                pDialog = null;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds rows from picList. getItem and getItemId both return the position itself, and each
     * row shows the entry's name and a thumbnail.
     */
    class ItemAdapter_pic extends BaseAdapter {

        @Override
        public int getCount() {

            return picList.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder;
            // A newly inflated row stores its child views in a holder kept as the view's tag, so
            // recycled rows skip findViewById.
            if (view == null) {
                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate(R.layout.listview_item, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.content);
                holder.image = (ImageView) view
                        .findViewById(R.id.content_icon);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            holder.text.setText(picList.get(position).name);
            String szAvatar = picList.get(position).avatar;
            // The image URL is the absolute form of CommonImage.ashx?id= followed by the entry's
            // avatar value. It is loaded through the shared ImageLoader with
            // common.options_list_thumbnail.
            String szURL = MyHttp.getAbsoluteUrl("CommonImage.ashx?id=")
                    + szAvatar;

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(szURL, holder.image,
                    common.options_list_thumbnail);
            return view;
        }

        private class ViewHolder {
            public TextView text;
            public ImageView image;
        }
    }

    /**
     * Builds rows from bizList. Each row shows the name, intro, address, phone and thumbnail, plus
     * the hot value and VIP badge when they apply.
     */
    class ItemAdapter_biz extends BaseAdapter {

        @Override
        public int getCount() {

            return bizList.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder;
            if (view == null) {

                LayoutInflater vi = getActivity().getLayoutInflater();
                view = vi.inflate(R.layout.listview_item_single_column,
                        parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) view.findViewById(R.id.content);
                holder.image = (ImageView) view
                        .findViewById(R.id.content_icon);
                holder.image_vip = (ImageView) view
                        .findViewById(R.id.content_icon_vip);
                holder.jian_jie = (TextView) view.findViewById(R.id.jian_jie);
                holder.di_zhi = (TextView) view.findViewById(R.id.di_zhi);
                holder.dian_hua = (TextView) view.findViewById(R.id.dian_hua);
                holder.Redu_Value = (TextView) view.findViewById(R.id.Redu_Value);

                view.setTag(holder);

            } else
                holder = (ViewHolder) view.getTag();

            holder.text.setText(bizList.get(position).name);
            String szJianjie;
            // An empty intro is shown as a fixed placeholder text instead of a blank line.
            if (bizList.get(position).intro.length() == 0)
                szJianjie = "尚无简介";
            else
                szJianjie = bizList.get(position).intro;
            holder.jian_jie.setText(szJianjie);
            holder.di_zhi.setText("地址： " + bizList.get(position).address);
            holder.dian_hua.setText("电话：" + bizList.get(position).phone);
            // Both branches set visibility because rows are recycled. Without that, a reused row
            // could keep the hot value shown by another entry.
            if (bDisplayHot) {
                holder.Redu_Value.setVisibility(View.VISIBLE);
                holder.Redu_Value.setText(bizList.get(position).hot);
            } else {
                holder.Redu_Value.setVisibility(View.GONE);
            }

            String szAvatar = bizList.get(position).avatar;
            String szURL = MyHttp.getAbsoluteUrl("CommonImage.ashx?id=")
                    + szAvatar;

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(szURL, holder.image,
                    common.options_list_thumbnail);

            // Only a VIP value of exactly "1" shows the badge, and every other value hides it, for
            // the same recycling reason.
            if (bizList.get(position).VIP.equals("1"))
                holder.image_vip.setVisibility(View.VISIBLE);
            else
                holder.image_vip.setVisibility(View.GONE);
            return view;
        }

        private class ViewHolder {
            public TextView text;
            public ImageView image;
            public TextView jian_jie;
            public TextView di_zhi;
            public TextView dian_hua;
            public TextView Redu_Value;
            public ImageView image_vip;
        }
    }

    /**
     * Opens the detail screen for the tapped entry and passes its id and name. Picture entries go
     * to Item_Pic and business entries to Item_Biz, following _Type.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // list positions are offset by one for the header view
            int iRealPosition = position - 1;
            if (_Type == 0) {
                Intent intent = new Intent(getActivity(), Item_Pic.class);

                String szID = picList.get(iRealPosition).id;
                String szName = picList.get(iRealPosition).name;

                intent.putExtra("id", szID);
                intent.putExtra("name", szName);

                // Picture entries from these three category names also carry isNews set to true.
                if (_Name.equals("头条") || _Name.equals("有奖爆料") || _Name.equals("爆料有奖"))
                    intent.putExtra("isNews", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), Item_Biz.class);
                intent.putExtra("id", bizList.get(iRealPosition).id);
                intent.putExtra("name", bizList.get(iRealPosition).name);
                // Business entries always carry showcoin set to true.
                intent.putExtra("showcoin", true);
                startActivity(intent);
            }
        }

    }


}
