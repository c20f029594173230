/*
 * Base FragmentActivity for screens that share a title bar, an optional search bar and an optional
 * top banner. onCreate stores the application object. onPostCreate caches the title view, wires
 * the title buttons and the search box, then sizes the banners and loads the top banner from the
 * server. Subclasses switch parts off through DisplaySearchBar, DisplayTopBanner and
 * showTitleBtnLeft, which are read only in onPostCreate. The menu key and the right title button
 * both open the same menu screen.
 */
package com.gx.doudou.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gx.doudou.Item_Biz;
import com.gx.doudou.MainTopRightMenu;
import com.gx.doudou.MyApp;
import com.gx.doudou.MyWebview;
import com.gx.doudou.R;
import com.gx.doudou.SingleCategory;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity
{
    /**
     * Built in onPostCreate, so it is null before then. It is reused for every banner image this
     * activity loads.
     */
    protected DisplayImageOptions displayOptions;

    private ImageView             ivTitleBtnLeft;

    private ImageButton ivTitleBtnRightMenu;

    /**
     * This flag and the two below are read only in onPostCreate, so they must be set earlier, for
     * example in the subclass's onCreate.
     */
    protected boolean             DisplaySearchBar = true;

    protected boolean             DisplayTopBanner = true;

    private ImageView topbanner;

    protected MyApp                       mApplication;

    protected ImageLoader         imageLoader      = ImageLoader.getInstance();

    protected boolean             showTitleBtnLeft = true;
    
    /**
     * Cached in onPostCreate and null until then.
     */
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The cast requires the manifest's application class to be MyApp.
        mApplication = (MyApp) getApplication();
    }

    protected void setTitleText(String szTitle)
    {
        // Uses the cached view, so calling this before onPostCreate, for example from onCreate,
        // throws NullPointerException.
        tvTitle.setText(szTitle);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    private void setImageSize_TopBottom()
    {
        // banner height follows the screen width at a fixed aspect ratio
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int iWidth = display.getWidth();
        // A 1080 px wide screen gives 1080 / 7.3846 ≈ 146.25, and the int cast truncates this to a
        // 146 px banner height.
        double dHeight = iWidth / 7.3846;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) dHeight);

        // This local shadows the topbanner field. Both banners are optional, and the null checks
        // let layouts without them pass.
        View topbanner = findViewById(R.id.topbanner);
        View bottombanner = findViewById(R.id.bottombanner);

        // The top banner is loaded from the network only when the view exists and the flag is on.
        // The bottom banner is sized either way.
        if (null != topbanner && DisplayTopBanner)
        {
            topbanner.setLayoutParams(lp);
            {
                initTopBanner();
            }
        }

        if (null != bottombanner)
        {
            bottombanner.setLayoutParams(lp);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // RGB_565 uses two bytes per pixel instead of four. The top_image placeholder shows while
        // loading, for an empty URI and on failure.
        displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.top_image)
                .showImageForEmptyUri(R.drawable.top_image).showImageOnFail(R.drawable.top_image).cacheOnDisc(true).build();

        tvTitle = (TextView) findViewById(R.id.ivTitleName);
        // The layout must contain ivTitleBtnRight and ivTitleName, because neither lookup is
        // null-checked.
        ivTitleBtnRightMenu = (ImageButton) findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRightMenu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showBottomMenu();

            }
        });
        // The left button is made visible, and a tap on its container finishes this activity.
        if (showTitleBtnLeft)
        {
            ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
            ivTitleBtnLeft.setVisibility(View.VISIBLE);

            findViewById(R.id.linearTitleLeft).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        if (DisplaySearchBar)
        {
            // When DisplaySearchBar is true the layout must contain all three search views.
            final EditText main_top_search_et = (EditText) findViewById(R.id.main_top_search_et);
            main_top_search_et.clearFocus();
            final EditText main_top_search_et_hidden = (EditText) findViewById(R.id.main_top_search_et_hidden);
            main_top_search_et_hidden.setFocusable(true);

            main_top_search_et_hidden.setVisibility(View.GONE);
            final ImageView main_top_search_btn = (ImageView) findViewById(R.id.main_top_search_btn);
            main_top_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                {
                    // Only the keyboard's search action is consumed. Other actions return false
                    // and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        performSearch(main_top_search_et.getText().toString());
                        // Clearing the box after a search means the screen shows an empty field
                        // when the user comes back.
                        main_top_search_et.setText("");
                        return true;
                    }
                    return false;
                }
            });

            main_top_search_btn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    performSearch(main_top_search_et.getText().toString());

                    main_top_search_et.setText("");
                }
            });
        }
        setImageSize_TopBottom();
    }

    /**
     * Shows the placeholder, then requests the banner JSON with type=1. On success it reads
     * avatar, url, inner and inner_name, and a missing key throws JSONException. That leaves the
     * placeholder in place with no click action. A failed request also leaves the placeholder.
     * Subclasses may override this method.
     */
    protected void initTopBanner()
    {
        topbanner = (ImageView) findViewById(R.id.topbanner);
        if (null != topbanner)
        {
            topbanner.setImageResource(R.drawable.top_image);
            Random rand = new Random();
            String urlString = URLs.BaseURL_Pub + URLs.Sliding + "?type=1";
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(urlString, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(String response)
                {
                    try
                    {
                        JSONObject json = new JSONObject(response);

                        String szAvatar = json.getString("avatar");
                        final String szURL = json.getString("url");
                        final String szInner = json.getString("inner");
                        final String szInner_name = json.getString("inner_name");
                        // An empty avatar keeps the placeholder image.
                        if (szAvatar.length() > 0)
                        {
                            String szImgURL = URLs.BaseURL_Sliding_Img + szAvatar;

                            imageLoader.displayImage(szImgURL, topbanner, displayOptions);
                        }

                        // url takes precedence over inner. A tap opens the web page if url is set,
                        // otherwise the item screen, and adds no listener when both are empty.
                        if (szURL.length() > 0)
                        {
                            topbanner.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intentURL = new Intent(BaseFragmentActivity.this, MyWebview.class);
                                    intentURL.putExtra("bcontent", false);
                                    intentURL.putExtra("url", szURL);
                                    startActivity(intentURL);
                                }
                            });
                        }
                        else if (szInner.length() > 0)
                        {
                            topbanner.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                    Intent intent = new Intent(BaseFragmentActivity.this, Item_Biz.class);
                                    intent.putExtra("id", szInner);
                                    intent.putExtra("name", szInner_name);
                                    startActivity(intent);
                                }
                            });
                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void performSearch(String szSearch)
    {
        // Trimming makes whitespace-only input count as empty, but the untrimmed text is what gets
        // sent as the search key.
        if (szSearch.trim().length() == 0)
        {
            MyToast.ShowToastShort(BaseFragmentActivity.this, "请输入您要搜索的文字\n\n注意：不能搜索空文字",
                    R.drawable.ic_chat_keyboard_normal);
        }
        else
        {
            // The results open in SingleCategory with type 2, an empty id, and the typed text as
            // key.
            Intent iSearch = new Intent(this, SingleCategory.class);
            iSearch.putExtra("name", "搜索结果");
            iSearch.putExtra("id", "");
            iSearch.putExtra("type", 2);
            iSearch.putExtra("key", szSearch);
            startActivity(iSearch);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key opens the menu screen and returns false. Other keys go to super, and its
        // result is returned, so keys it leaves (volume) reach the window.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            showBottomMenu();
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /** ico menu event **/
    protected void showBottomMenu()
    {
        // Shared by the right title button and the menu key. Subclasses can override it to change
        // both at once.
        Intent intent = new Intent(BaseFragmentActivity.this, MainTopRightMenu.class);
        startActivity(intent);
    }

    // loading animator
    protected void showTitleLoadingIndicator()
    {
        // The layout must contain main_title_loading_indicator, or this call and the one below
        // throw NullPointerException.
        findViewById(R.id.main_title_loading_indicator).setVisibility(View.VISIBLE);
    }

    protected void hideTitleLoadingIndicator()
    {
        findViewById(R.id.main_title_loading_indicator).setVisibility(View.GONE);
    }

}
