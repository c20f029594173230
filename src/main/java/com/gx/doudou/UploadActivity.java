/*
 * Lets a user compose a contribution (title, content, phone, optional time and place), pick one
 * cropped cover image and several content images, and send everything as a multipart POST. Images
 * come from the album screen or the camera, and each pick returns through onActivityResult, where
 * the request code selects the branch. Camera and album cover picks are passed to
 * PhotoUtils.cropPhoto. The PHOTORESOULT branch sets imgFile and reveals rl_img, which the submit
 * check requires. A text draft is kept through common: it is loaded in onCreate, saved before each
 * upload or from the leave dialog, and cleared when the server replies "ok".
 */
package com.gx.doudou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.doudou.album.GridImageAdapter;
import com.gx.doudou.base.common;
import com.gx.doudou.controls.MyGridView;
import com.gx.doudou.dialog.FlippingLoadingDialog;
import com.gx.doudou.dialog.MMAlert;
import com.gx.doudou.entity.Upload_info;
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

public class UploadActivity extends Activity {

	Button btn_upload_picture;
	Button btn_upload_picture_title;
	Button btn_upload_ok;
	TextView tv_upload_type = null;
	TextView tv_upload_tip = null;
	EditText et_content = null;
	EditText et_title = null;
	EditText et_phone = null;
	EditText et_time = null;
	EditText et_place = null;
	ImageView btn_upload_back = null;
	ImageView imgTitle;
	ImageView imageView = null;
	/**
	 * Declared but not assigned anywhere in this class.
	 */
	Uri imgUri;

	/**
	 * Request codes for startActivityForResult. The album cover pick uses 0 and the camera content
	 * shot uses 3, both as literals.
	 */
	private final int PHOTORESOULT = 202;// 对照片进行处理
	private final int Take_Picture = 1;
	private final int Get_ContentImage = 2;

	/**
	 * Timestamp file name for the next camera shot, built as getCurrentDateTime() plus ".jpg".
	 */
	String imageFilePath_camera = "";
	String[] uploadTypes = { "头条", "僰人一笑", "珙县环境监督", "珙县信息交易免费平台",
			"问题反馈" };
	
	/**
	 * Index into uploadTypes, sent as the "type" request parameter. Index 3 never stays here,
	 * because choosing it opens UploadActivity_Jiaoyi instead.
	 */
	int nowType = 0;
	/**
	 * The cropped cover image that gets uploaded. It is set only in the PHOTORESOULT branch.
	 */
	File imgFile;
	/**
	 * Target files for camera shots. They are created before the camera starts so that
	 * onActivityResult can read the photo back from the same path.
	 */
	File imgFile_Camera;
	File imgFile_Multi;
	
	/**
	 * Upload progress dialog. It is dismissed in onFinish or on the early returns when a file
	 * cannot be attached.
	 */
	private FlippingLoadingDialog pDialog;
	/**
	 * Downsampled bitmap of the last camera content shot, released in onDestroy.
	 */
	private Bitmap photo = null;

	/*********** 私有变量 ************/
	private ArrayList<String> dataList = new ArrayList<String>();
	private int iMaxContentPictureCount = 8; // 内容最多加载几张图片

	/******************* 相册部分控件 *******************/
	private GridImageAdapter gridImageAdapter;
	private MyGridView gridView;
	/**
	 * Cover preview container. Its visibility is the submit button's test for whether a cover has
	 * been chosen.
	 */
	View rl_img;
	/**
	 * Shown for attachment failures and for every non-"ok" server reply.
	 */
	final String UploadErr = "您的机型暂不能上传图片，您的投稿以保存，退出后再次进入即可看到。\n\n请将问题反馈给兜兜官方，我们会持续改进";

	public UploadActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		
		// An optional "type" extra preselects the category label and nowType.
		String szType = getIntent().getStringExtra("type");
		if(szType != null)
		{
			tv_upload_type.setText(szType);
			// The loop does not break, so the last matching index wins. If the text matches
			// nothing, the label shows it but nowType stays 0.
			for(int i=0; i<uploadTypes.length; i++)
			{
				if(uploadTypes[i].equals(szType))
					nowType = i;
			}
		}
		
		// Restores a draft saved by SaveContent. The five fields map one to one, with phone stored
		// as cell.
		boolean bLoad = common.isLoadUpload(UploadActivity.this);
		if(bLoad)
		{
			Upload_info info = common.LoadUploadInfo(UploadActivity.this);
			et_title.setText(info.title);
			et_content.setText(info.content);
			et_phone.setText(info.cell);
			et_place.setText(info.place);
			et_time.setText(info.time);
			MyToast.ShowToastShort(UploadActivity.this, "您上次保存的投稿已自动加载，请继续编辑。", 0);
		}
		
		//支持其他应用分享过来的图片
		Intent it = getIntent();
		if(it != null)
		{
			// For images shared from another app, only the preview is set here. imgFile and rl_img
			// visibility change only in the PHOTORESOULT branch, so the cover check on submit
			// still applies.
			if(it.getAction() != null && it.getAction().equals(Intent.ACTION_SEND))
			{
				Bundle extras = it.getExtras();
				if(extras.containsKey(Intent.EXTRA_STREAM))
				{
					Uri uri = (Uri)extras.get(Intent.EXTRA_STREAM);
					imgTitle.setImageURI(uri);
				}
			}
		}
	}

	private void initView() {
		tv_upload_type = (TextView) findViewById(R.id.tv_upload_type);
		tv_upload_tip = (TextView) findViewById(R.id.tv_upload_tip);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_time = (EditText) findViewById(R.id.et_time);
		et_place = (EditText) findViewById(R.id.et_place);
		rl_img = findViewById(R.id.rl_img);
		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		
		
		// dataList is passed to the adapter, and every change this class makes to dataList is
		// followed by notifyDataSetChanged.
		gridView = (MyGridView) findViewById(R.id.imgGrid);
		gridImageAdapter = new GridImageAdapter(this, dataList);
		gridView.setAdapter(gridImageAdapter);
		

		// 选择上传类别的click
		Button btn_upload_type = (Button) findViewById(R.id.btn_upload_type);
		btn_upload_type.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(UploadActivity.this)
						.setTitle("选择上传类别").setItems(uploadTypes, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								tv_upload_type.setText(uploadTypes[which]);
								nowType = which;
								// Category index 3 has its own screen, so this activity hands off
								// and finishes.
								if(nowType == 3)
								{
									Intent intent = new Intent(UploadActivity.this, UploadActivity_Jiaoyi.class);
									startActivity(intent);
									finish();
								}
							}
						}).create();
				dialog.show();
			}
		});

		// 选择内容图片
		btn_upload_picture = (Button) findViewById(R.id.btn_upload_picture);
		btn_upload_picture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// true selects the content-image flow (album request Get_ContentImage or camera
				// request 3). The cover button below passes false.
				ShowGetImageDialog(UploadActivity.this, true);
			}
		});

		btn_upload_ok = (Button) findViewById(R.id.btn_upload_ok);
		btn_upload_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String szTitle = et_title.getText().toString();
				String szContent = et_content.getText().toString();
				String szPhone = et_phone.getText().toString();
				// The checks run in order: title, content, phone, then cover. Only the first
				// failure is shown. Trimmed lengths are used, so whitespace-only input is
				// rejected.
				if(szTitle.trim().length()==0)
				{
					MyToast.ShowToastShort(UploadActivity.this, "请输入投稿的标题", R.drawable.ic_chat_error);
				}
				else if(szContent.trim().length() == 0)
				{
					MyToast.ShowToastShort(UploadActivity.this, "请至少输入内容才能投稿吧", R.drawable.ic_chat_error);
				}
				else if(szPhone.trim().length() == 0)
				{
					MyToast.ShowToastShort(UploadActivity.this, "请输入您的联系方式\n投稿一旦采用，后台客服人员将会联系您，有神秘礼物相送哦", R.drawable.ic_chat_error);
				}
				else if(rl_img.getVisibility() == View.GONE)
				{
					MyToast.ShowToastShort(UploadActivity.this, "请选择一张封面图片上传", R.drawable.ic_chat_error);
				}
				else
				{
					String szTime = et_time.getText().toString();
					String szPlace = et_place.getText().toString();
					// The draft is saved with the raw time and place, before the placeholders
					// below, so a failed upload can be resumed with the fields as typed.
					SaveContent(szTitle, szContent, szPhone, szTime, szPlace);
					if(szTime.length() == 0)
						szTime = "用户未填写";
					if(szPlace.length() == 0)
						szPlace = "用户未填写";
					
					// Time and place are folded into the content text. For example, content "abc",
					// an empty time and place "X" become "内容：abc\n时间：用户未填写\n地点：X".
					szContent = "内容：" + szContent + "\n时间：" + szTime + "\n地点：" + szPlace;
					pDialog = new FlippingLoadingDialog(UploadActivity.this, "请保持网络通畅，您的投稿正在上传");
					pDialog.show();

					String szURL = URLs.BaseURL_Pub + URLs.Upload_Contribute;
					RequestParams params = new RequestParams();
					// The category is sent as its index, for example "0" for the first entry of
					// uploadTypes.
					params.add("type", String.valueOf(nowType)); // 上传类型
					params.add("title",szTitle);
					params.add("content", szContent);
					params.add("phone", szPhone);
					params.add("username", common.MyQQ_name);
					params.add("openid", common.MyQQ_OPENID);
					
					//打包图片
					File img_File = null;
					// The cover is resized into the app image folder under the same file name. The
					// resized copy is attached as "file".
					String szImgDes = common.Doudou_Image_Path + UploadActivity.this.imgFile.getName();
					common.AdjustBitmapFromFile(UploadActivity.this.imgFile.getPath(), szImgDes, common.Max_Upload_Image_Size_In_Pixel);
					img_File = new File(szImgDes);
					try
					{
						params.put("file", img_File);
					} catch (FileNotFoundException e)
					{
						try
						{
							// If the resized copy cannot be opened, the original cropped file is
							// sent. If that also fails, the upload is abandoned before any request
							// is made.
							params.put("file", UploadActivity.this.imgFile);
						} catch (FileNotFoundException e1)
						{
							pDialog.dismiss();
							MyToast.ShowToastShort(UploadActivity.this, UploadErr, R.drawable.ic_chat_error);
							return;
						}
						
					}
					try
					{
						// Content images are attached as file0, file1, and so on, in dataList
						// order. Each one is first resized into the image folder under its own
						// name.
						for(int i=0; i<dataList.size(); i++)
						{
							String szFilePath = dataList.get(i);
							File myFile = new File(szFilePath);
							String szDes = common.Doudou_Image_Path + myFile.getName();
							common.AdjustBitmapFromFile(szFilePath, szDes, common.Max_Upload_Image_Size_In_Pixel);
							File theFile = new File(szDes);
							params.put("file" + String.valueOf(i), theFile);
						}
					} catch (FileNotFoundException e)
					{
						try
						{
							// On any failure, the whole list is attached again from the original
							// paths under the same keys, starting from file0.
							for(int i=0; i<dataList.size(); i++)
							{
								String szFilePath = dataList.get(i);
								File myFile = new File(szFilePath);
								params.put("file" + String.valueOf(i), myFile);
							}
						} catch (FileNotFoundException e1)
						{
							pDialog.dismiss();
							MyToast.ShowToastShort(UploadActivity.this, UploadErr, R.drawable.ic_chat_error);
							return;
						}
						
					}
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(szURL, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							String szReturn = "";
							// Only the exact body "ok" counts as success. It clears the stored
							// draft and closes the screen.
							if(response.equals("ok"))
							{
								szReturn = "投稿成功！\n\n等待管理员审核后即可显示。";
								common.SetUploadInfo(UploadActivity.this, null);
								MyToast.ShowToastShort(getApplicationContext(), szReturn,
										R.drawable.ic_chat_emote_normal);
								UploadActivity.this.finish();
							}
							else 
							{
								// Both branches give the same message, so any other reply shows
								// UploadErr and keeps the screen and draft.
								if(response.equals("fail"))
								{
									szReturn = UploadErr;
								}
								else
								{
									szReturn = UploadErr;
								}
								MyToast.ShowToastShort(UploadActivity.this, szReturn, R.drawable.ic_chat_error);
							}
						}

						@Override
						public void onFinish()
						{
							super.onFinish();
							// The library runs this after success or failure, so the progress
							// dialog is always closed once the request ends.
							pDialog.dismiss();
						}
					});
				}
			}
		});
		
		btn_upload_back = (ImageView)findViewById(R.id.btn_upload_back);
		btn_upload_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The screen closes here only when the form is empty. Otherwise the dialog's
				// listener, ocl, decides.
				if(CheckContentAndShowDialog())
					finish();
			}
		});
		
		btn_upload_picture_title = (Button)findViewById(R.id.btn_upload_picture_title);
		btn_upload_picture_title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ShowGetImageDialog(UploadActivity.this, false);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(CheckContentAndShowDialog())
				finish();
			// Back is always consumed, so the system never closes the activity directly. Closing
			// goes through CheckContentAndShowDialog.
			bReturn = true;
		}
		else
		{
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	/**
	 * Returns true only when all five fields are empty. Otherwise it shows the save prompt and
	 * returns false, leaving it to ocl to finish. Unlike the submit check, whitespace counts as
	 * content here.
	 */
	private boolean CheckContentAndShowDialog() 
	{
		boolean bReturn = false;
		// Lengths are never negative, so a sum of 0 or less means every field is empty.
		if(et_content.getText().length() +
			et_time.getText().length() +
			et_phone.getText().length() +
			et_place.getText().length() +
			et_title.getText().length() <=0 )
		{
			bReturn = true;
		}
		else
		{
			Dialog dialog = new AlertDialog.Builder(UploadActivity.this)
			.setIcon(R.drawable.ic_launcher).setTitle("您的投稿尚未保存")
			.setMessage("您的投稿尚未保存。保存后下次投稿时会自动恢复您编辑过的内容。\n保存投稿吗？")
			.setNegativeButton("不保存", ocl)
			.setPositiveButton("保存", ocl)
			.create();
			dialog.show();
		}

		return bReturn;
	}
	
	DialogInterface.OnClickListener ocl =new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// "Don't save" finishes without touching any stored draft. "Save" overwrites the draft
			// first. Cancelling the dialog reaches default, so the user stays on the form.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				UploadActivity.this.finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				SaveContent(et_title.getText().toString(), et_content.getText().toString(), 
						et_phone.getText().toString(), et_time.getText().toString(), et_place.getText().toString());
				UploadActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds an Upload_info from the five strings and stores it through common.SetUploadInfo. The
	 * phone number goes into the cell field.
	 */
	private void SaveContent(String szTitle, String szContent,
			String szPhone,	String szTime, String szPlace)
	{
		Upload_info info = new Upload_info();
		info.title = szTitle;
		info.content = szContent;
		info.time = szTime;
		info.place = szPlace;
		info.cell = szPhone;
		
		common.SetUploadInfo(this, info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册选择没有返回数据时直接返回
		if ((requestCode == 0 || requestCode == Get_ContentImage) && data == null) {
			return;
		}
		if (requestCode == Get_ContentImage && resultCode != RESULT_OK) {
			return;
		}
		// A cancelled camera shot leaves the pre-created empty file untouched and adds nothing to
		// the form.
		if((requestCode == Take_Picture || requestCode == 3) && resultCode != RESULT_OK)
			return;
		getContentResolver();
		if (requestCode == 0) {// 相册选择封面
			if (resultCode == RESULT_OK) {
				try
				{
					@SuppressWarnings("unchecked")
					ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
					// A cover pick is used only when exactly one path comes back. That path is
					// handed to PhotoUtils.cropPhoto.
					if(tDataList != null && tDataList.size() == 1)
					{
						String szPath = tDataList.get(0);
						PhotoUtils.cropPhoto(this, UploadActivity.this,szPath);// 剪切图片
					}
				}
				catch(Exception e)
				{
					System.out.println(e.getMessage());
				}
			}

		} 
		// 先拍照，再剪切
		else if (requestCode == Take_Picture)
		{	//拍照
			// imgFile_Camera was created and passed to the camera in ShowGetImageDialog before the
			// camera was launched, so the photo is read back from that path.
			if(imgFile_Camera != null && imgFile_Camera.exists())
			{
				String szPath = imgFile_Camera.getPath();
				PhotoUtils.cropPhoto(this, UploadActivity.this,szPath);// 剪切图片
			}
		}
		else if (requestCode == PHOTORESOULT) 
		{ // 拿到剪切后的图片
			if (resultCode == RESULT_OK) {
				try
				{
					// The cropped image path arrives in the "path" extra. The preview is decoded
					// from that file, and any exception is printed and leaves the form unchanged.
					String szImgPath = data.getExtras().getString("path");
					
					imgFile = new File(szImgPath);
					FileInputStream fis = new FileInputStream(szImgPath);
					imgTitle.setImageBitmap(BitmapFactory.decodeStream(fis));
					fis.close();
					
					rl_img.setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
		else if(requestCode == Get_ContentImage)
		{
			if (resultCode == RESULT_OK) {
				try
				{
					@SuppressWarnings("unchecked")
					ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
					// Album paths are appended to any already chosen, in the order returned.
					if(tDataList != null)
					{
						dataList.addAll(tDataList);
						gridImageAdapter.notifyDataSetChanged();
					}
				}
				catch(Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
		else if(requestCode == 3)
		{ // 拍照得到的内容图片，从文件读取
			if(imgFile_Multi != null && imgFile_Multi.exists()) 
			{
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A sample size above 1 decodes a reduced bitmap, keeping memory low. The
				// full-size path is what goes into dataList and is uploaded.
				option.inSampleSize = 10;
				photo = BitmapFactory.decodeFile(imgFile_Multi.getPath(), option);
				dataList.add(imgFile_Multi.getPath());
				gridImageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Offers album or camera for the cover (bMultiImg false) or for content images (true). Content
	 * picks are refused once dataList.size() equals iMaxContentPictureCount.
	 */
	private void ShowGetImageDialog(final Activity activity,final boolean bMultiImg)
	{
		String title = "请选择图片";
		// 判断超过最大值的情况
		if(bMultiImg && dataList.size() == iMaxContentPictureCount)
		{
			new AlertDialog.Builder(activity).setTitle("错误")
					.setMessage("内容图片最多" + iMaxContentPictureCount + "张,如果需要继续添加图片，请删除原有图片。")
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton("确定", null).create().show();
		}
		else
		{
			String[] items = new String[] {"相册", "拍照"};
			MMAlert.showAlert(this, title, items, null,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if(whichButton == 0)	// 相册
							{
								if(bMultiImg)
								{
									Intent intent = new Intent(UploadActivity.this, AlbumnActivity.class);

									Bundle bundle = new Bundle();
									ArrayList<String> tDataList = new ArrayList<String>();
									bundle.putStringArrayList("dataList", tDataList);
									// The album is limited to the free slots. For example, with 3
									// images already chosen and a cap of 8, it may return up to 5.
									int iNowMax = iMaxContentPictureCount - dataList.size();
									bundle.putInt("max", iNowMax);
									intent.putExtras(bundle);
									activity.startActivityForResult(intent, Get_ContentImage);
								}
								else
								{
									Intent intent = new Intent(UploadActivity.this, AlbumnActivity.class);

									Bundle bundle = new Bundle();
									ArrayList<String> tDataList = new ArrayList<String>();
									bundle.putStringArrayList("dataList", tDataList);
									// A cover pick allows one image and uses request code 0, whose
									// branch requires exactly one result.
									bundle.putInt("max", 1);
									intent.putExtras(bundle);
									activity.startActivityForResult(intent, 0);
								}
								
							}
							else if(whichButton == 1)	// 拍照
							{
								// The camera writes into external storage, so the shot is offered
								// only when the storage is mounted.
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									// Names have one-second resolution. A second shot within the
									// same second reuses the existing file, because createNewFile
									// is skipped when the file exists.
									imageFilePath_camera = getCurrentDateTime()+".jpg";
									File dir = new File(common.Doudou_Main_Path);
									if(!dir.exists())
										dir.mkdir();
									
									dir = new File(common.Doudou_Image_Path);
									if(!dir.exists())
										dir.mkdir();
									Uri uri;
									if(!bMultiImg)
									{
										// The file is created up front so the camera has a target
										// to write into. If creation fails, the camera is not
										// launched. The cover stays imgFile until a crop replaces it.
										imgFile_Camera = new File(common.Doudou_Image_Path,imageFilePath_camera);
										if(!imgFile_Camera.exists())
										{
											try {
												imgFile_Camera.createNewFile();
											} catch (IOException e)
											{
												e.printStackTrace();
												MyToast.ShowToastShort(activity, "没有创建文件的权限", R.drawable.ic_chat_error);
												return;
											}
										}
										uri = Uri.fromFile(imgFile_Camera);
									}
									else
									{
										// The content shot's file is kept in imgFile_Multi so that
										// request 3 can add its path to dataList.
										imgFile_Multi = new File(common.Doudou_Image_Path,imageFilePath_camera);
										if(!imgFile_Multi.exists())
										{
											try
											{
												imgFile_Multi.createNewFile();
											} catch (IOException e)
											{
												e.printStackTrace();
												MyToast.ShowToastShort(activity, "没有创建文件的权限", R.drawable.ic_chat_error);
												return;
											}
										}
										uri = Uri.fromFile(imgFile_Multi);
									}

									// 调用相机拍照
									Intent getImageByCamera = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
									// Request Take_Picture leads to cropping as a cover. Request 3
									// adds the shot directly as a content image.
									if(!bMultiImg)
										activity.startActivityForResult(getImageByCamera, Take_Picture);
									else
										activity.startActivityForResult(getImageByCamera, 3);
								}
								else
								{
									MyToast.ShowToastShort(activity, "没有存储卡，不能进行拍照！", R.drawable.ic_chat_nosdcard);
								}
							}
						}
					});
		}
	}

	/*
	 * 清空相关资源
	 */
	private void destoryImage() {
		// Setting photo to null after recycle keeps a later call from recycling it twice.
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
	 * Builds a yyyyMMdd_HHmmss stamp. Calendar.MONTH starts at 0, so 1 is added, and each
	 * two-digit part is padded by formatTime.
	 */
	public static String getCurrentDateTime() {
		Calendar c = Calendar.getInstance();
		String szTime = "" + c.get(Calendar.YEAR) + formatTime(c.get(Calendar.MONTH)
				+ 1) + formatTime(c.get(Calendar.DAY_OF_MONTH)) + "_" + formatTime(c.get(Calendar.HOUR_OF_DAY))
				+ formatTime(c.get(Calendar.MINUTE)) + formatTime(c.get(Calendar.SECOND));
		return szTime;
	}

	private static String formatTime(int t) {
		// Pads single digits with a leading zero, so 7 becomes "07" while 12 stays "12".
		return (t >= 10) ? ("" + t) : ("0" + t);
	}
}
