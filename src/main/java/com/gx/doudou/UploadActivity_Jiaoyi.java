/*
 * Lets the user compose and post a trade listing: a category from the server, text fields, a
 * cropped cover image and up to eight content pictures. initView binds the widgets, and initData
 * fetches the category list and then replaces the category button's listener with a chooser. Both
 * picture buttons go through ShowGetImageDialog, which starts the album or the camera with request
 * codes 0–3. onActivityResult sends cover images through a crop that comes back on code 202, and
 * appends content pictures to dataList. DoUpload validates the fields, then posts everything as
 * one multipart request, using rl_img's visibility as the "cover chosen" flag.
 */
package com.gx.doudou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.album.GridImageAdapter;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.MyGridView;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.util.MyToast;
import com.gx.doudou.util.PhotoUtils;
import com.gx.doudou.util.URLs;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity_Jiaoyi extends Activity implements OnClickListener {
	
	
	Button btn_upload_picture;
	Button btn_upload_picture_title;
	Button btn_upload_type;
	ImageView btn_upload_back;
	Button btn_upload_ok;
	EditText et_content;
	EditText et_title;
	EditText et_phone;
	EditText et_username;
	EditText et_place;
	EditText et_price;
	TextView tv_upload_type;
	
	/**
	 * Parallel lists filled in the same order by initData, so the index the user picks in the
	 * category dialog gives both the shown name and the id sent to the server.
	 */
	List<String> lstType = new ArrayList<String>();
	List<String> lstTypeID = new ArrayList<String>();
	
	View rl_img;
	
	/**
	 * Sentinel for "no category chosen"; DoUpload refuses to post until the chooser replaces it
	 * with a real id.
	 */
	String nowType = "-1";
	
	/**
	 * Upload progress dialog, created anew in each DoUpload and dismissed in the request's
	 * onFinish or on the file-failure paths.
	 */
	private FlippingLoadingDialog pDialog;
	
	CheckBox chk_price_oc;
	
	
	/**
	 * The cover: after a crop it points at the cropped file, which DoUpload sends.
	 */
	File imgFile;
	
	/**
	 * Camera target for the cover, which is cropped on request code 1.
	 */
	File imgFile_Camera;
	
	Uri imgUri;
	
	ImageView imgTitle;
	
	
	private MyGridView gridView;
	private GridImageAdapter gridImageAdapter;
	
	/**
	 * Camera target for content pictures (request code 3); on return its path is appended to
	 * dataList.
	 */
	File imgFile_Multi;
	
	/**
	 * Timestamp-based file name from getCurrentDateTime plus ".jpg", reused for either camera
	 * target.
	 */
	String imageFilePath_camera = "";
	
	/**
	 * Downsampled bitmap decoded on request code 3; destoryImage recycles it when the activity is
	 * destroyed.
	 */
	private Bitmap photo = null;
	
	
	/**
	 * Content picture paths: given to gridImageAdapter, appended to on codes 2 and 3, and sent as
	 * file0, file1, … by DoUpload.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	
	/**
	 * Cap on content pictures: ShowGetImageDialog blocks at this count and asks the album only for
	 * the remaining slots.
	 */
	private int iMaxContentPictureCount = 8;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoyi_upload);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run first, because initData's callback writes to tv_upload_type and
		// btn_upload_type. Until the categories load, clicks on the category button reach onClick,
		// which has no branch for it.
		initView();
		initData();
	}
	
	

	private void initView()
	{
		
		btn_upload_back = (ImageView)findViewById(R.id.btn_upload_back);
		btn_upload_back.setOnClickListener(this);
		
		
		tv_upload_type = (TextView)findViewById(R.id.tv_upload_type);
		
		btn_upload_type = (Button)findViewById(R.id.btn_upload_type);
		btn_upload_type.setOnClickListener(this);
		
		
		
		btn_upload_picture = (Button)findViewById(R.id.btn_upload_picture);
		btn_upload_picture.setOnClickListener(this);					
		
		btn_upload_picture_title = (Button)findViewById(R.id.btn_upload_picture_title);
		btn_upload_picture_title.setOnClickListener(this);	
		
		btn_upload_ok = (Button)findViewById(R.id.btn_upload_ok);
		btn_upload_ok.setOnClickListener(this);		
		
		et_title = (EditText)findViewById(R.id.et_title);
		et_content = (EditText)findViewById(R.id.et_content);
		et_price = (EditText)findViewById(R.id.et_price);
		et_place = (EditText)findViewById(R.id.et_place);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_username = (EditText)findViewById(R.id.et_username);
		
		rl_img = findViewById(R.id.rl_img);
		
		chk_price_oc = (CheckBox)findViewById(R.id.chk_price_oc);
		
		chk_price_oc.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking disables the price and forces "0". Unchecking re-enables the field but
				// also writes "0", so the price is never left empty by the toggle.
				et_price.setEnabled(!isChecked);
				et_price.setText("0");
			}
			
		});
		
		
		imgTitle = (ImageView)findViewById(R.id.imgTitle);
		
		
		
		gridView = (MyGridView) findViewById(R.id.imgGrid);
 	   // The adapter is built on dataList; after each change to the list, onActivityResult calls
 	   // notifyDataSetChanged.
 	   gridImageAdapter = new GridImageAdapter(this, dataList);		
 	  gridView.setAdapter(gridImageAdapter);

		
	}
	
	private void initData()
	{
		
		String szURL = URLs.BaseURL_Pub + URLs.Jiaoyi_Type;
		// Local dialog, captured by the handler and dismissed in onFinish, which runs whether the
		// request succeeds or fails.
		final FlippingLoadingDialog pDialog =new FlippingLoadingDialog(this, "数据加载中");
    	pDialog.show();
    	
    	
    	AsyncHttpClient client = new AsyncHttpClient();  
    	client.get(szURL, new AsyncHttpResponseHandler() {  
    	@Override  
    	public void onSuccess(String response) 
    	{  
    		
    		try
    		{
    			
    			// Expects an array of objects with "name" and "id"; e.g. [{"id":"5","name":"A"}]
    			// yields lstType ["A"] and lstTypeID ["5"]. On a JSON error, the entries added
    			// before it stay in the lists.
    			JSONArray object = new JSONArray(response);
    			

    			
    			for (int i = 0; i < object.length(); ++i)
    			{
    				JSONObject obj = object.getJSONObject(i);
    				
    				lstType.add(obj.getString("name"));
    				
    				lstTypeID.add(obj.getString("id"));
    				
    			}
    			
    			
    		}
    		catch(JSONException e){}
    		
    		
    		
    		
    		int sz = lstType.size();
    		
    		 // If nothing was parsed, the array is empty and the chooser opens with no items.
    		 final String[] jiaoyi_type = lstType.toArray(new String[sz]);
    		 
    		 // Installed only from onSuccess, so the category chooser exists only after a
    		 // successful response.
    		 OnClickListener typeBtnListener = new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				new AlertDialog.Builder(UploadActivity_Jiaoyi.this)  
    				.setTitle("选择交易类别") 
    				 .setIcon(R.drawable.ic_launcher)  
    				 .setItems(jiaoyi_type, new DialogInterface.OnClickListener() {  
    				       
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							tv_upload_type.setText(jiaoyi_type[which]);
    							// The chosen index maps to the id through the parallel list; this
    							// id is what DoUpload sends as jiaoyi_type.
    							nowType = lstTypeID.get(which);
    						}  
    				   })  
    				 .create().show();
    			}
    		 };
    		 
    		 btn_upload_type.setOnClickListener(typeBtnListener);
    	} 
    	
    	@Override
    	public void onFinish()
    	{
    		super.onFinish();
    		pDialog.dismiss();    		
    	}
    	
    	});
		
	}
	
	


	@Override
	public void onClick(View v) {
		// Dispatch is by widget identity; buttons with no branch, such as the category button
		// before the list loads, do nothing here.
		if (v == btn_upload_back)
		{
			finish();
		}
		else if (v == btn_upload_picture_title)
		{
			// false selects the single cover flow (request codes 0/1); true selects the
			// content-picture flow (codes 2/3).
			ShowGetImageDialog(this, false);
		}
		
		else if (v == btn_upload_picture)
		{
			ShowGetImageDialog(this, true);
		}
		
		else if (v == btn_upload_ok)
		{
			DoUpload();
		}
	}
	
	
	/**
	 * 上传数据事件
	 */
	private void DoUpload()
	{
		
		String szTitle = et_title.getText().toString();
		String szContent = et_content.getText().toString();
		String szPhone = et_phone.getText().toString();
		String szPrice = et_price.getText().toString();
		String szPlace = et_place.getText().toString();
		String szUsername = et_username.getText().toString();
		
		// Checks run in a fixed order, and only the first failure is reported: category, title,
		// content, phone, price, place, name, cover. Any field that is empty after trimming counts
		// as missing.
		if (nowType.equals("-1"))
		{
			MyToast.ShowToastShort(this, "请选择交易类别", R.drawable.ic_chat_error);
		}
		
		else if (szTitle.trim().length() == 0)
		{
			MyToast.ShowToastShort(this, "请输入交易标题", R.drawable.ic_chat_error);
		}
		
		else if (szContent.trim().length() == 0)
		{
			MyToast.ShowToastShort(this, "请输入交易简介", R.drawable.ic_chat_error);
		}
		
		else if (szPhone.trim().length() == 0)
		{
			MyToast.ShowToastShort(this, "请输入您的联系方式", R.drawable.ic_chat_error);
		}
		
		else if (szPrice.trim().length() == 0)
		{
			MyToast.ShowToastShort(this, "请输入价格", R.drawable.ic_chat_error);
		}
		
		else if (szPlace.trim().length() == 0)
		{
			MyToast.ShowToastShort(this, "请输入交易地点", R.drawable.ic_chat_error);
		}
		
		else if (szUsername.trim().length() == 0)
		{
			MyToast.ShowToastShort(this, "请输入您的姓名", R.drawable.ic_chat_error);
		}
		
		else if (rl_img.getVisibility() == View.GONE)
		{
			MyToast.ShowToastShort(this, "请选择一张封面图片上传", R.drawable.ic_chat_error);
		}
		
		else
		{
		
			pDialog = new FlippingLoadingDialog(this, "请保持网络通畅，您的交易信息正在上传");
			pDialog.show();
			
			String szURL = URLs.BaseURL_Pub + URLs.Upload_Contribute;
		
			RequestParams params = new RequestParams();  
			
			
			// Constant value sent with every post from this screen.
			params.add("type", "3");
			params.add("jiaoyi_type", nowType);
			params.add("title", szTitle);
			params.add("content", szContent);
			params.add("phone", szPhone);
			params.add("place", szPlace);
			params.add("price", szPrice);
			params.add("username", szUsername);
			params.add("openid", common.MyQQ_OPENID);
			
			
			
			File img_File;
			// Writes a resized copy, bounded by Max_Upload_Image_Size_In_Pixel, into the image
			// directory under the same file name, and uploads that copy.
			String szImgDes = common.Doudou_Image_Path + imgFile.getName();
			common.AdjustBitmapFromFile(imgFile.getPath(), szImgDes, common.Max_Upload_Image_Size_In_Pixel);	
			
			img_File = new File(szImgDes);

			// If the resized copy cannot be opened, the original cropped file is sent instead. If
			// that fails too, the dialog is closed and nothing is posted.
			try {
				params.put("file", img_File);		
				
			} catch(FileNotFoundException e1) {
				try
				{
					params.put("file", imgFile);		
				}
				catch (FileNotFoundException e2) {
					pDialog.dismiss();
					MyToast.ShowToastShort(this, "您的机型暂不能上传图片\n\n请将问题反馈给兜兜官方，我们会持续改进", R.drawable.ic_chat_error);
					return;
				}
			}
			
	    	File myFile;
	    	
	    	try{
	    	// Each content picture is resized the same way and sent under its own key; with three
	    	// pictures, the keys are file0, file1 and file2.
	    	for (int i = 0; i < dataList.size(); ++i)
	    	{
	    		String szFilePath = dataList.get(i);
	    		myFile = new File(szFilePath);
				szImgDes = common.Doudou_Image_Path + myFile.getName();

				common.AdjustBitmapFromFile(szFilePath, szImgDes, common.Max_Upload_Image_Size_In_Pixel);
				
				File theFile = new File(szImgDes);

	    		params.put("file" + String.valueOf(i), theFile);					    		
	    	}
	    	}
			catch (FileNotFoundException e2) {
				//即时加工失败，则传入原始照片试试
		    	try{
			    	for (int i = 0; i < dataList.size(); ++i)
			    	{
			    		String szFilePath = dataList.get(i);
		    		
			    		myFile = new File(szFilePath);
			    		params.put("file" + String.valueOf(i), myFile);						    		
			    	}		
		    	}catch(FileNotFoundException e)
		    	{
					pDialog.dismiss();
					MyToast.ShowToastShort(this, "您的机型暂不能上传图片\n\n请将问题反馈给兜兜官方，我们会持续改进", R.drawable.ic_chat_error);
					return;
		    	}
			}
			
		    
			AsyncHttpClient client = new AsyncHttpClient();  
			// The post is asynchronous; DoUpload returns at once, and the result arrives in the
			// handler below.
			client.post(szURL, params, new AsyncHttpResponseHandler() {  
			@Override  
			public void onSuccess(String response) 
			{
				
				String szReturn = response;
				
				// The server answers in plain text: "ok" means success, "fail" a server-side
				// failure, and any other text is shown to the user as-is.
				if (response.equals("ok"))
				{
					szReturn = "交易发布成功！";
					MyToast.ShowToastShort(getApplicationContext(), szReturn, R.drawable.ic_chat_emote_normal);	
					
					Intent intent = new Intent();

					// Tells the calling activity that a listing was posted.
					setResult(Activity.RESULT_OK, intent);
					
					finish();
					
					finish();					
				}
				else if(response.equals("fail"))
				{
					szReturn = "系统问题，交易发布失败。";
					MyToast.ShowToastShort(UploadActivity_Jiaoyi.this, szReturn, R.drawable.ic_chat_error);		
				}						
				else{
					MyToast.ShowToastShort(UploadActivity_Jiaoyi.this, szReturn, R.drawable.ic_chat_error);	
				}
				
			}
	
			@Override
			public void onFinish()
			{
				super.onFinish();
				// Runs after success or failure, so the progress dialog closes in every outcome.
				pDialog.dismiss();
				}
			
			});
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//判断，如果用户在选取页面中点击了返回键，则不进行下面的操作

		
		if((requestCode==0 || requestCode==2) && data == null)
		{
			return;
		}
		
		
		
		//判断照相和选取是否成功
		if  (requestCode==2  &&  resultCode!=RESULT_OK )  {  
			return;  
		}	
		
		if(requestCode==1 || requestCode==3) {  
		  if(resultCode!=RESULT_OK) {  
			  return;  
		  }  	  
		}
		

		getContentResolver();
		
		if (requestCode==0)
		{
			
	   	   	if (resultCode == RESULT_OK) {
	   			try {
	   				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
	   				
	   				// The cover needs exactly one path; any other count is ignored without a
	   				// message.
	   				if ((tDataList == null) || (tDataList.size() != 1))
	   				{
	   					
	   					
	   					return;
	   				}
	   				
	   				

	   				String szPath = tDataList.get(0);
	   				
	   				// Starts the crop; the 202 branch expects its output path in the "path" extra.
	   				PhotoUtils.cropPhoto(this, this, szPath);

	   			} catch (Exception e) {
	   				System.out.println(e.getMessage());
	   				return;
	   			}
	   			
	   	   	}
			
		}
		
		else if (requestCode==1)
		{
		   	   
	   		// The camera wrote into imgFile_Camera, which was created before the capture started,
	   		// so the crop reads from that same path.
	   		if (imgFile_Camera != null)
	   		{
				if (imgFile_Camera != null && imgFile_Camera.exists())
				{
					
					String szPath = imgFile_Camera.getPath();
					
					PhotoUtils.cropPhoto(this, this, szPath);
				}
	   		}
		}
		
		else if (requestCode==202)
		{
	   	   	if (resultCode == RESULT_OK) {
	   			try {
	   			        //获取裁剪后的图片，并显示出来
	   			        String szImgPath = data.getExtras().getString("path");
	   			        
		   				// From here on, imgFile names the cropped file, which DoUpload resizes and
		   				// sends.
		   				imgFile = new File(szImgPath);
						
		   				FileInputStream fis = new FileInputStream(szImgPath);	   				
		   				// Decoded at full size for the preview.
		   				Bitmap bitmap  = BitmapFactory.decodeStream(fis);
		   				fis.close();
	   	            	imgTitle.setImageBitmap(bitmap);		   				
			
		   				// This visibility is what DoUpload checks to decide that a cover exists.
		   				rl_img.setVisibility(View.VISIBLE);
	   			        return;
	   			} catch (Exception e) {
	   				System.out.println(e.getMessage());
	   				return;
	   			}
	   			
	   	   	}			
		}
		
		else if (requestCode==2)
		{
		   	   
	   		

			if (resultCode == RESULT_OK){  
			try {
				// Album results are appended, not replacing earlier picks; the album was given a
				// limit equal to the remaining slots.
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				if(tDataList != null){
					dataList.addAll(tDataList);
					gridImageAdapter.notifyDataSetChanged();
				}

			}catch(Exception e)
			{
				System.out.println(e.getMessage());
				return;
			}
			

	   	}
		}
		
		else if (requestCode==3)
		{
			// The file was created empty before the capture, so existence alone does not prove the
			// camera wrote to it.
			if (imgFile_Multi != null && imgFile_Multi.exists()){  
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Decodes at about one tenth of the width and height (the decoder may round the
				// factor down to a power of two), keeping memory low.
				option.inSampleSize = 10;    //这个数字越大,图片大小越小.  
				photo = BitmapFactory.decodeFile(imgFile_Multi.getPath(), option);
				dataList.add(imgFile_Multi.getPath());
				gridImageAdapter.notifyDataSetChanged();
			}
		}

		
	}
	
	private void destoryImage() {
		// Nulling after recycle makes a second call a no-op.
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		destoryImage();		
		super.onDestroy();
	}
	
	/**
	 * 选取图片对话框出现事件
	 * @param activity
	 * @param bMultiImg
	 */
	private void ShowGetImageDialog(final Activity activity, final boolean bMultiImg)
	{
	
		// Only the content flow is capped; the cover flow always opens, since it holds a single
		// image.
		if (bMultiImg && (dataList.size() == iMaxContentPictureCount))
		{
			new AlertDialog.Builder(activity).setTitle("错误").setMessage("内容图片最多" + iMaxContentPictureCount + "张,如果需要继续添加图片，请删除原有图片。").setIcon(R.drawable.ic_launcher).setPositiveButton("确定", null).create().show();				
			return;
		}						
		
	   // Item index 0 opens the album and index 1 the camera, matching the check below.
	   final CharSequence[] items = {"相册","拍照"};  
	   
	    AlertDialog dlg = new AlertDialog.Builder(activity).setTitle("请选择图片").setItems(items, new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int item) {  
	                //这里item是根据选择的方式， 
	                if(item==1){  
	                	
	                	                	
	                	// The camera writes into external storage, so without mounted storage the
	                	// capture is refused.
	                	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	   	                	Intent getImageByCamera= new Intent ("android.media.action.IMAGE_CAPTURE");  
	   	  
	   	             	// Names are per second, so two captures in the same second share a file
	   	             	// name and the later one overwrites it.
	   	             	imageFilePath_camera = getCurrentDateTime() + ".jpg";
	    	                Uri imageUri =null;  	
	   					 	
	                	  
	                		
	                		// mkdir creates a single level, so the main directory is made before
	                		// the image directory.
	                		File pictureFileDir = new File(common.Doudou_Main_Path);
		                  	if (!pictureFileDir.exists()) {
		                  		pictureFileDir.mkdir();
		                	}
		                  	
		                  	
		                  	File pictureFileDir1 = new File(common.Doudou_Image_Path);
		                  	if (!pictureFileDir1.exists()) {
		                  		pictureFileDir1.mkdir();
		                	}
		                  	
		                  	
		                  	if (!bMultiImg)
		                  	{
				                
				  
				                imgFile_Camera = new File(common.Doudou_Image_Path,  imageFilePath_camera);
				               
				                
				                // The empty file is created before launching the camera, so the
				                // result branch can find the path, and a failure to create it
				                // stops the flow with a message.
				                if (!imgFile_Camera.exists()) {
				                      try {
				                    	  imgFile_Camera.createNewFile();
				                      } catch (IOException e) {
				                              e.printStackTrace();
				                              MyToast.ShowToastShort(activity, "没有创建文件的权限", R.drawable.ic_chat_error);
				                              return;
				                      }
				                }
				                
				          
		                    
			                imageUri = Uri.fromFile(imgFile_Camera);
			                

				                
		                  	}
		                  	
		                  	else
		                  	{

				  
				                imgFile_Multi = new File(common.Doudou_Image_Path,  imageFilePath_camera);
				               
				                
				                if (!imgFile_Multi.exists()) {
				                      try {
				                    	  imgFile_Multi.createNewFile();
				                      } catch (IOException e) {
				                              e.printStackTrace();
				                              MyToast.ShowToastShort(activity, "没有创建文件的权限", R.drawable.ic_chat_error);
				                              return;
				                      }
				                }
				                
				          
		                    
			                imageUri = Uri.fromFile(imgFile_Multi);
		                  	}
	                               
		                   

		                  
	   	             	// 下面这句指定调用相机拍照后的照片存储的路径
	   	             	getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	   	             	
	   	             	if (!bMultiImg)
	   	             	{
	   	             		// The request code tells onActivityResult which camera target to read:
	   	             		// 1 for imgFile_Camera, 3 for imgFile_Multi.
	   	             		activity.startActivityForResult(getImageByCamera, 1);
	   	             	}
	   	             	else
	   	             	{
	   					   activity.startActivityForResult(getImageByCamera, 3);
	   	             	}
	                
	                	} else  {  
	                		MyToast.ShowToastShort(activity, "没有存储卡，不能进行拍照！", R.drawable.ic_chat_nosdcard);
	                	             	     
	                	}  
	                
	                }
	                
	                else  {  
	                	
	                	if (!bMultiImg)
	                	{
				         	Intent intent = new Intent(UploadActivity_Jiaoyi.this, AlbumnActivity.class);
				         	Bundle bundle = new Bundle();
							ArrayList<String> tDataList = new ArrayList<String>();
							bundle.putStringArrayList("dataList", tDataList);	
							// The cover album is limited to one pick, which the code-0 branch
							// requires.
							bundle.putInt("max", 1);
				         	intent.putExtras(bundle);
				         	activity.startActivityForResult(intent, 0);
	                	}
	                	else
	                	{
				         	Intent intent = new Intent(UploadActivity_Jiaoyi.this, AlbumnActivity.class);
				         	Bundle bundle = new Bundle();
							ArrayList<String> tDataList = new ArrayList<String>();
							bundle.putStringArrayList("dataList", tDataList);	

							// Remaining slots, e.g. 8 − 5 pictures already chosen = 3 more
							// allowed.
							int iNowMax = iMaxContentPictureCount - dataList.size();
							
							bundle.putInt("max", iNowMax);
				         	intent.putExtras(bundle);
				         	activity.startActivityForResult(intent, 2);
	                	}
	                
	                }  
	      }  
	    }).create();  
	    
	   dlg.show();  
	}
	


	//取得日期时间
	public static String getCurrentDateTime()
	{
		Calendar c = Calendar.getInstance();
		// Builds year, month, day, "_", hour, minute, second as digits; Calendar.MONTH is
		// zero-based, hence the +1.
		String szTime = String.valueOf(c.get(Calendar.YEAR)) + formatTime(c.get(Calendar.MONTH)+1) +
				formatTime(c.get(Calendar.DATE)) + "_" +
	            formatTime(c.get(Calendar.HOUR_OF_DAY)) + formatTime(c.get(Calendar.MINUTE))+ 
	            formatTime(c.get(Calendar.SECOND));
		
		return szTime;
	}
	
	private static String formatTime(int t)
	{
		// Pads to two digits, so 7 becomes "07", keeping every field a fixed width.
		if (t < 10)
			return "0" + t;
		else
			return "" + t;
	}
	

}
