/*
 * Static helpers and process-wide state for the app: the signed-in profile kept in static fields
 * and mirrored into the "login_status" preferences, a saved upload draft in "upload_load", image
 * decoding, downscaling and corner rounding, a short-lived floating coin overlay, list entry
 * animations chosen from the "chat" preferences, and page URLs and image-fitting HTML snippets.
 * Login, Login_My, FullInfo and Logout write both the statics and the preferences, while
 * CheckSPLoginStatus reloads the statics from preferences, so a fresh process must call it before
 * reading the profile fields. createFloatCoin fills the shared floatView, windowManager and lp,
 * and DestroyFloatting tears the overlay down. Both AdjustBitmapFromFile overloads rely on
 * decodeSampledBitmapFromFileName, which sizes its decode through calculateInSampleSize.
 */
package com.gx.doudou.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.doudou.MyApp;
import com.gx.doudou.R;
import com.gx.doudou.coin.FloatView;
import com.gx.doudou.entity.Upload_info;
import com.gx.doudou.util.URLs;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class common {
	
	/**
	 * Appends the current time in milliseconds to the type, so "img" at 12345 ms gives "img12345",
	 * and a null type gives just "12345". Two calls with the same type in the same millisecond
	 * return equal strings.
	 */
	public static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: new StringBuilder().append(type)
						.append(System.currentTimeMillis()).toString();

	}

	
	public static String order_no = "";
	/**
	 * Fetched once when the class loads, so every caller shares the same loader instance.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static final String wx_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * None of these option fields is assigned in this class, so each stays null until a caller
	 * sets it.
	 */
	public static DisplayImageOptions options_list_thumbnail; 
	public static DisplayImageOptions options_normal;
	public static DisplayImageOptions options_songhuo_subtype;
	public static DisplayImageOptions options_chat_head;
	public static DisplayImageOptions options_item_detail;
	public static String Chat_Camera_File_Path;

	/**
	 * Reads the same "isLoad" flag that LoadUploadInfo checks and SetUploadInfo writes, and is
	 * false when nothing has been saved.
	 */
	public static boolean isLoadUpload(Context context) {
		SharedPreferences sp = context.getSharedPreferences("upload_load", Context.MODE_PRIVATE);
		boolean bLoad=sp.getBoolean("isLoad", false);
		return bLoad;
	}
	
	/**
	 * Reads a separate preference file, "upload_load_jiaoyi", which no method in this class
	 * writes.
	 */
	public static boolean isLoadUpload_jiaoyi(Context context) {
		SharedPreferences sp = context.getSharedPreferences("upload_load_jiaoyi", Context.MODE_PRIVATE);
		boolean bLoad=sp.getBoolean("isLoad", false);
		return bLoad;
	}
	
	
/**
 * Returns null unless the "isLoad" flag is set. Any missing string key comes back as "" rather
 * than null, so the returned fields are never null.
 */
public static Upload_info LoadUploadInfo(Context context) {
		
		String szTitle,szContent,szTime,szPlace,szCell;
		
		Upload_info info=new Upload_info();
		SharedPreferences sp = context.getSharedPreferences("upload_load", Context.MODE_PRIVATE);
		boolean bLoad=sp.getBoolean("isLoad", false);
		if(bLoad){
		    szTitle=sp.getString("title", "");
		    szContent=sp.getString("content", "");
		    szTime=sp.getString("time", "");
		    szPlace=sp.getString("place", "");
		    szCell=sp.getString("cell", "");
		    
		    info.title=szTitle;
		    info.content=szContent;
		    info.place=szPlace;
		    info.time=szTime;
		    info.cell=szCell;		       		
		}
		else {
			info=null;
		}
		return info;
	}

	/**
	 * A null info only clears the flag and leaves the old strings in the file, which
	 * LoadUploadInfo then ignores. A null field in a non-null info is stored through putString,
	 * which removes that key, so it reads back as "". commit writes synchronously before
	 * returning.
	 */
	public  static void SetUploadInfo(Context context,Upload_info info){
		SharedPreferences sp = context.getSharedPreferences("upload_load", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(info==null)
		{
			editor.putBoolean("isLoad", false);
		}
		else {
			editor.putBoolean("isLoad", true);
			editor.putString("title", info.title);
			editor.putString("content", info.content);
			editor.putString("time", info.time);
			editor.putString("place", info.place);	
			editor.putString("cell", info.cell);
			
		}
		editor.commit();
	}
	
	// 部分常量
	public static final String Doudou_Main_Path = Environment.getExternalStorageDirectory().getPath()
			+ "/doudou/";
	/**
	 * Built from the external storage path when the class loads, so the images folder and the
	 * splash file below both sit under the "doudou" folder.
	 */
	public static final String Doudou_Image_Path = Doudou_Main_Path + "images/";
	public static final String QQ_Avatar_Base_URL = "http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/";
	public final static String Doudou_Image_Splash= Doudou_Image_Path+"new.png";
	
	
	public static Typeface myfont = null;
	
	// 常用URLS
	public static String AboutUs = URLs.BaseURL + "aboutbase.aspx?id=a41ab899-3540-4f32-9b01-95c5002633b3";
	public static String JoinUs = URLs.BaseURL + "aboutbase.aspx?id=95ed321e-da6c-4d38-836a-a590792495f4";
	public static String ContactUs = URLs.BaseURL + "aboutbase.aspx?id=16a84e27-2803-4662-a8a9-9d2811d6680e";
	
	public static String Sao = URLs.BaseURL + "aboutbase.aspx?id=f8e3ea6b-6f6f-472f-8c30-fa6a68ecce40";
	public static String TuiJian = URLs.BaseURL + "vr/";
	
	/**
	 * The script is left open on purpose: callers must append a width, a height and ")" to
	 * complete the call. Each img that is relatively wider than w/h and wider than w is scaled to
	 * width w. Otherwise it is scaled to height h if it is taller than h. Example with w=400 and
	 * h=600: an 800x400 image has ratio 2 ≥ 0.67, so it becomes 400x200.
	 */
	public static String ImageJS="(function(f,o,w,h){for(var i=0;i<o.length;i++)f(o[i],w,h);})(function(i,w,h){var _w = i.width,_h = i.height;if (0==_w||0==_h)return;((_w/_h>= w/h)&&(_w>w)&&(_h=(_h*w)/_w)&&(_w=w))||((_h>h)&&(_w=(_w*h)/_h)&&(_h=h));(i.width=_w)&&(i.height=_h);},document.getElementsByTagName('img'),";
	/**
	 * Keeps images block-level and no wider than their container.
	 */
	public static String AdjustImageCSS="<style type='text/css'>img {display:block;margin-bottom:5px;max-width: 100%;}</style>\n";
	/**
	 * A zero limit leaves that dimension unbounded, and images are only ever shrunk. Example: a
	 * 1000x500 image with limits 500x500 has wRatio 0.5 and hRatio 1, so Ratio is 0.5 and the
	 * result is 500x250.
	 */
	public static String AdjustImageJs="function AutoResizeImage(maxWidth,maxHeight,objImg){var img = new Image();img.src = objImg.src;var hRatio;var wRatio;var Ratio = 1;var w = img.width;var h = img.height;wRatio = maxWidth / w;hRatio = maxHeight / h;if (maxWidth ==0 && maxHeight==0){Ratio = 1;}else if (maxWidth==0){if (hRatio<1) Ratio = hRatio;}else if (maxHeight==0){if (wRatio<1) Ratio = wRatio;}else if (wRatio<1 || hRatio<1){Ratio = (wRatio<=hRatio?wRatio:hRatio);}if (Ratio<1){w = w * Ratio;h = h * Ratio;}objImg.height = h;objImg.width = w;}";

	public static void init_AdjustImageCSS(){
	    // Build.VERSION.SDK is a string, hence the parse. On API 19 or later the CSS becomes "",
	    // so HTML built afterwards omits it. Nothing here restores the CSS.
	    int Version=Integer.parseInt(android.os.Build.VERSION.SDK);
	    if(Version>=android.os.Build.VERSION_CODES.KITKAT){
	    	AdjustImageCSS="";
	    }
	}
	
	public static String ShiYong = URLs.BaseURL + "aboutbase.aspx?name="+ "兜兜使用" ;
	public static String GuiZe = URLs.BaseURL + "aboutbase.aspx?name="+ "兜兜规则" ;
	public static String ShuoMing = URLs.BaseURL + "aboutbase.aspx?name="+ "兜兜说明" ;
	public static String User_Level = URLs.BaseURL + "aboutbase.aspx?name="+ "用户级别" ;
	
	

	public static int CHANGED_MY_REAL_NAME = 100001;

	// 个人信息
	static public boolean isLogin = false;
	/**
	 * These flags and the MyQQ_ fields are the in-memory copy of "login_status". They hold their
	 * defaults in a new process until CheckSPLoginStatus runs.
	 */
	static public boolean isFullInfo = false;
	static public boolean isRegistered = false;
	static public int UserLevel = -1;
	static public boolean isSelfUser = false;    
	static public Tencent mTencent; 
	static public String My_Address_ID=null;
	static public String MyQQ_name;
	static public String MyQQ_QQNum;
	static public String MyQQ_gender;
	static public String MyQQ_avatar;
	static public String MyQQ_avatar_small;
	static public String MyQQ_OPENID;
	static public String MyQQ_Phone;
	static public String MyQQ_RealName;

	
	/**
	 * Non-null only while a coin is attached to the window manager, which is what keeps
	 * createFloatCoin from adding a second one.
	 */
	public static FloatView floatView = null;
	public static WindowManager windowManager = null;
	public static WindowManager.LayoutParams lp = null;
	
	
	public static int Max_Upload_Image_Size_In_Pixel=400;

	/**
	 * Does nothing while a coin is already showing. Otherwise it builds a rotating coin view and
	 * fills the window parameters object shared through gApp, so those changes persist there. It
	 * then adds the coin as a centred overlay. About 950 ms later the coin is gone: it is hidden
	 * after 50 ms and removed 900 ms after that. new Handler() binds to the calling thread's
	 * Looper, so this must run on a thread that has one, such as the main thread.
	 */
	public static void createFloatCoin(int mouseX, int mouseY, final Context ctx, MyApp gApp) { 
		if (floatView == null) {
			floatView = new FloatView(ctx);

			floatView.setImageResource(R.drawable.coin);
			floatView.setRotateAnimation();

			//获取WindowManager
			windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			//设置LayoutParams(全局变量）相关参数
			lp = gApp.getWindowParams();
			lp.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION;
			lp.format = PixelFormat.TRANSLUCENT;
			// The coin never takes key focus, and touches outside it still reach the windows
			// behind.
			lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			lp.gravity = Gravity.CENTER;

			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			
			// This style supplies the animation that plays when the coin is shown and when it is
			// set to GONE.
			lp.windowAnimations = R.style.anim_view;

			windowManager.addView(floatView, lp);

			floatView.setVisibility(View.VISIBLE);

			// hide the coin shortly after showing it, then remove it once the exit animation has run
			new Handler().postDelayed(new Runnable() {
				public void run() {
					floatView.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							DestroyFloatting();
						}
					}, 900);
				}
			}, 50);

		}
	}

	/**
	 * Clears floatView so the next createFloatCoin builds a new view. A second call does nothing
	 * because floatView is already null.
	 */
	public static void DestroyFloatting() {
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}

	}

	/**
	 * isLogin is set before parsing. If a key is missing, getString throws, the stack trace is
	 * printed and nothing is written to preferences, yet isLogin stays true in memory. This path
	 * never touches isFullInfo or the stored contact fields.
	 */
	public static void Login(JSONObject Json, Context context) {
		isLogin = true;
		try {
			MyQQ_name = Json.getString("nickname");
			MyQQ_gender = Json.getString("gender");
			MyQQ_avatar = Json.getString("figureurl_qq_2");
			MyQQ_avatar_small = Json.getString("figureurl_qq_1");
			// The ID is cut out of the large avatar URL, as getOpenID shows.
			MyQQ_OPENID = getOpenID(MyQQ_avatar);

			SharedPreferences preferences = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("islogin", true);
			editor.putBoolean("isselfuser", false);
			
			editor.putString("login_name", MyQQ_name);
			editor.putString("login_openid",MyQQ_OPENID);
			editor.putString("login_gender",MyQQ_gender);
			editor.putString("login_avatar",MyQQ_avatar);
			editor.putString("login_avatar_small",MyQQ_avatar_small);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Signs in an account registered in the app itself. The ID is "dd_" plus the phone, so cell
	 * "555" gives "dd_555", and the real name copies the nickname. login_qqnum receives whatever
	 * MyQQ_QQNum already holds; if that is null, putString removes the key, so it reads back as
	 * "".
	 */
	public static void Login_My(String nickName, String sex,String cell, String headImg, Context context) {
		isLogin = true;
		isFullInfo=true;
		isSelfUser=true;
		
		MyQQ_avatar = headImg;
		MyQQ_avatar_small = headImg;
		MyQQ_gender = sex;
		MyQQ_name = nickName;
		MyQQ_OPENID = "dd_" + cell;
		MyQQ_Phone = cell;
		MyQQ_RealName=nickName;
		
		SharedPreferences preferences = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("islogin", true);
		editor.putBoolean("isselfuser", true);
		editor.putBoolean("isfullinfo", true);
		
		editor.putString("login_name", MyQQ_name);
		editor.putString("login_openid", MyQQ_OPENID);
		editor.putString("login_gender", MyQQ_gender);
		editor.putString("login_avatar", MyQQ_avatar);
		editor.putString("login_avatar_small", MyQQ_avatar_small);
		editor.putString("login_realname", MyQQ_RealName);
		editor.putString("login_qqnum", MyQQ_QQNum);
		editor.putString("login_phone", MyQQ_Phone);
		editor.commit();
	}
	
	/**
	 * Adds contact details on top of an existing login. It writes only these keys and isfullinfo
	 * and leaves isLogin unchanged.
	 */
	public static void FullInfo(String szName,String szPhone,String szQQ,Context context){
		isFullInfo=true;
		MyQQ_Phone = szPhone;
		MyQQ_RealName = szName;
		MyQQ_QQNum=szQQ;	
		
	    SharedPreferences preferences = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit(); 
			editor.putBoolean("isfullinfo", true);
			editor.putString("login_realname", MyQQ_RealName);
			editor.putString("login_qqnum", MyQQ_QQNum);
			editor.putString("login_phone", MyQQ_Phone);
		editor.commit();
		return;
	}
	
	/**
	 * Both replaceAll arguments are regular expressions, so the dots in the base URL match any
	 * character; for real avatar URLs the text still matches literally. Example: base URL +
	 * "ABC/100" becomes "ABC".
	 */
	private static String getOpenID(String szInput) {
		String szOutput = szInput.replaceAll(QQ_Avatar_Base_URL, "");
		return szOutput.replaceAll("/100", "");
	}

	/**
	 * The string fields are reloaded only when their flags are set; otherwise the statics keep
	 * their in-memory values. The contact fields also need isFullInfo.
	 */
	public static void CheckSPLoginStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
		isLogin = sp.getBoolean("islogin", false);
		isSelfUser=sp.getBoolean("isselfuser", false);
		isFullInfo=sp.getBoolean("isfullinfo", false);

		if (isLogin) {
			MyQQ_name = sp.getString("login_name", "");
			MyQQ_OPENID = sp.getString("login_openid", "");
			MyQQ_gender = sp.getString("login_gender", "");
			MyQQ_avatar = sp.getString("login_avatar", "");
			MyQQ_avatar_small = sp.getString("login_avatar_small", "");
			if(isFullInfo){
				MyQQ_RealName = sp.getString("login_realname", "");
			    MyQQ_QQNum = sp.getString("login_qqnum", "");
				MyQQ_Phone = sp.getString("login_phone", "");
			}
		}
	}

	/**
	 * The in-memory real name, phone and QQ number keep their values, and "login_avatar_small"
	 * stays in the file. Clearing isfullinfo stops CheckSPLoginStatus from reloading the contact
	 * fields.
	 */
	public static void Logout(Context context) {
		isFullInfo=false;
		isLogin = false;
		isSelfUser=false;
		MyQQ_name = "";
		MyQQ_gender = "";
		MyQQ_avatar = "";
		MyQQ_avatar_small = "";
		MyQQ_OPENID = "";
		
		SharedPreferences preferences = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("islogin", false);
		editor.putBoolean("isselfuser", false);
		editor.putBoolean("isfullinfo", false);
		editor.putString("login_name", "");
		editor.putString("login_openid", "");
		editor.putString("login_gender", "");
		editor.putString("login_avatar", "");
		editor.putString("login_realname", "");
		editor.putString("login_qqnum", "");
		editor.putString("login_phone", "");
		editor.commit();
	}

	/**
	 * Draws an anti-aliased rounded rectangle as a mask, and SRC_IN then keeps source pixels only
	 * where the mask has alpha, leaving the corners transparent. The result is a new ARGB_8888
	 * bitmap of the same size, and the source is left as it was. roundPixels is both corner radii,
	 * so 0 gives square corners.
	 */
	public static Bitmap getRoundCornerImage(Bitmap bitmap, int roundPixels) {
		Bitmap roundConcerImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(roundConcerImage);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
		// The mode must be set after the mask is drawn and before the source, or the source would
		// simply be painted over everything.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return roundConcerImage;
	}

	/**
	 * Writes a downsampled JPEG copy at quality 90. The sample factor is an integer that the
	 * decoder takes as a power of two, so the output can exceed the bound. Example with bound 400:
	 * a 1000x600 image gets round(2.5)=3 and round(1.5)=2, so the factor is 3, decoded as 2,
	 * giving 500x300. An undecodable file yields a null bitmap, and compress then throws a
	 * NullPointerException, which the IOException handler does not catch.
	 */
	public static void AdjustBitmapFromFile(String original_fileName, String new_fileName,int iMaxSizeInPixel) {
		Bitmap bmp;
		bmp = decodeSampledBitmapFromFileName(original_fileName, iMaxSizeInPixel, iMaxSizeInPixel);
		File file = new File(new_fileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			bmp.compress(CompressFormat.JPEG, 90, os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same downscaling as the overload above, but in place. The image is fully decoded into memory
	 * before the file is deleted and rewritten, which is why the decode must come first.
	 */
	public static void AdjustBitmapFromFile(String fileName,int iMaxSizeInPixel){
		Bitmap bmp;
		bmp = decodeSampledBitmapFromFileName(fileName, iMaxSizeInPixel, iMaxSizeInPixel);
		File file = new File(fileName);
		OutputStream os = null;
		try {
			file.delete();
			os = new FileOutputStream(file);
			bmp.compress(CompressFormat.JPEG, 90, os);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Paints src with a yellow, 22-pixel, bold time label at (0,100) and saves the result as a
	 * quality-100 JPEG named after the current time. It returns the stamped bitmap. The time
	 * fields are not zero-padded, so 9:05:03 is drawn as "9:5:3".
	 */
	private Bitmap createBitmap(final Bitmap src,final String watermark) { 
        Time t = new Time();  
        t.setToNow(); 
        int w = src.getWidth(); 
        int h = src.getHeight(); 
        String mstrTitle = "拍照时间："+t.hour+":"+t.minute+":"+t.second; 
        Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图 
        Canvas canvas = new Canvas(bmpTemp); 
        Paint p = new Paint();         
        Typeface font = Typeface.create("宋体", Typeface.BOLD); 
        p.setColor(Color.YELLOW);  
        p.setTypeface(font); 
        p.setTextSize(22); 
        canvas.drawBitmap(src, 0, 0, p);
        canvas.drawText(mstrTitle,0,100, p);
        canvas.save(Canvas.ALL_SAVE_FLAG); 
        canvas.restore(); 
        
        String name = android.text.format.DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg"; 
       
        File file = new File("/sdcard/myImage/", name); 
        
        try { 
            FileOutputStream bitmapWtriter = new FileOutputStream(file); 
            bmpTemp.compress(Bitmap.CompressFormat.JPEG, 100, bitmapWtriter); 
        } catch (FileNotFoundException e) { 
            e.printStackTrace(); 
        } 
        return bmpTemp; 
    }
	
	/**
	 * The first pass, with inJustDecodeBounds set, only fills outWidth and outHeight without
	 * allocating pixels. The second pass decodes at the chosen sample size. On a file that cannot
	 * be read, both sizes come back as -1, the factor stays 1, and the second decode returns null.
	 */
	public static Bitmap decodeSampledBitmapFromFileName(String fileName,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName, options);
	}

	/**
	 * Takes the larger of the two rounded ratios, so both sides end up near or under their limits.
	 * Example with 400x400 limits: a 3000x2000 image gives round(7.5)=8 and 5, so the factor is 8.
	 * An image already within both limits keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * The label positions match the "animstyle" values 0 to 5 handled in SetListViewAnimation.
	 */
	public static String[] AnimName = {"无动画", "放大效果", "左边飞入", "右边飞入", "底部飞入", "渐隐渐现"};
	/**
	 * Reads "animstyle", defaulting to 1. A value of 0 installs the plain adapter. Values 1 to 5
	 * wrap the adapter in the matching animation adapter. Any other value hits the default case
	 * and keeps the scale-in wrapper built up front. The wrapper is given the list before it
	 * becomes that list's adapter.
	 */
	public static void SetListViewAnimation(Context context,BaseAdapter adapter,ListView listview){
		SharedPreferences sp = context.getSharedPreferences("chat", Context.MODE_PRIVATE);
		int iAnim = sp.getInt("animstyle", 1);
		AnimationAdapter animAdapter=new ScaleInAnimationAdapter(adapter);
		if(iAnim==0){
			listview.setAdapter(adapter);
		}
		else{
			switch(iAnim){
			case 1:animAdapter=new ScaleInAnimationAdapter(adapter);break;
			case 2:animAdapter=new SwingLeftInAnimationAdapter(adapter);break;
			case 3:animAdapter=new SwingRightInAnimationAdapter(adapter);break;
			case 4:animAdapter=new SwingBottomInAnimationAdapter(adapter);break;
			case 5:animAdapter=new AlphaInAnimationAdapter(adapter);break;
			default:break;
			}
		   animAdapter.setAbsListView(listview);
		   listview.setAdapter(animAdapter);		
		}
	} 
	
	/**
	 * Decodes the bytes of the given string itself. If the leading bytes match a byte order mark,
	 * the text is read with that encoding; otherwise it is read with the platform's charset, the
	 * one getBytes() wrote it in. Every line gets a trailing "\n", and empty input returns "".
	 */
	public static String convertCodeAndGetText(String str_filepath){
		
		String text="";
		try {
			InputStream in_nocode = new ByteArrayInputStream(str_filepath.getBytes());
			BufferedInputStream in = new BufferedInputStream(in_nocode);
			// The mark lets reset rewind after the peek, so the reader receives the byte order
			// mark bytes as well.
			in.mark(4);
			byte[] first3bytes = new byte[3];
			BufferedReader reader = null;
			//找到文档的前三个字节并自动判断文档类型。
			in.read(first3bytes);
			in.reset();
			if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB
					&& first3bytes[2] == (byte) 0xBF) {// utf-8
				reader = new BufferedReader(new InputStreamReader(in, "utf-8"));

			} else if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFE) {

				reader = new BufferedReader(new InputStreamReader(in, "unicode"));
			} else if (first3bytes[0] == (byte) 0xFE
					&& first3bytes[1] == (byte) 0xFF) {

				reader = new BufferedReader(new InputStreamReader(in, "utf-16be"));
			} else if (first3bytes[0] == (byte) 0xFF
					&& first3bytes[1] == (byte) 0xFF) {

				reader = new BufferedReader(new InputStreamReader(in, "utf-16le"));
			} else {

				reader = new BufferedReader(new InputStreamReader(in));
			}
			String str = reader.readLine();

			while (str != null) {

				// readLine strips "\n", "\r" and "\r\n" endings alike, so every line, including
				// the last, ends with a single "\n".
				text = text + str + "\n";
				str = reader.readLine();
			}

			reader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;	
	}
	
	/**
	 * Returns a white, centred, 28sp text view with a shadow. The LayoutParams class here is
	 * WindowManager.LayoutParams because of the import, filling the parent both ways. The view
	 * starts GONE, and AdapterView.setEmptyView toggles an empty view's visibility itself.
	 */
	public static View getEmptyView(Context context,String szDisplay) {
		TextView emptyView_tv = new TextView(context);
		emptyView_tv.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView_tv.setGravity(Gravity.CENTER);
		emptyView_tv.setText(szDisplay);
		emptyView_tv.setBackgroundColor(Color.WHITE);
		emptyView_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
	    emptyView_tv.setShadowLayer(3F, 2, 2,Color.BLACK);	 
		emptyView_tv.setVisibility(View.GONE);
		return emptyView_tv;
	}
}
