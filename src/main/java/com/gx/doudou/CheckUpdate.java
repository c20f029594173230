/*
 * Checks a server text file for the latest version and offers to download and open the new
 * package. onCreate starts a background thread that reads and parses the version JSON. Its verdict
 * reaches the main thread through myHandler (0 for the same name, 1 for a different one); a
 * failure goes through handler as a toast. Choosing to update saves the notes to the "ini"
 * preferences, downloads the package to external storage on another thread, then hands the file to
 * the package viewer; flagDownload lets the cancel button stop the copy.
 */
package com.gx.doudou;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.gx.doudou.update.Config;
import com.gx.doudou.util.MyToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUpdate extends Activity{
	public ProgressDialog pBar;
	/**
	 * Set by getServerVerCode on the check thread and read later on the main thread when the
	 * dialog is built.
	 */
	String newVerDate = null;
	String szUpdateInfo = null;// 更新信息
	private static final String TAG = "Update";
	/**
	 * Created with the activity on the main thread, so the runnables posted to it from worker
	 * threads run there.
	 */
	private Handler handler = new Handler();
	private String oldVerName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_update);
		new Thread(checkThread).start();// 开启查询是否更新的线程
	}
	/**
	 * Receives the check thread's verdict on the main thread, where dialogs can be shown.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // 进行判断，是否有更新
			case 0:
				notNewVersionShow();// 已是最新版本无需更新
				break;
			case 1:
				doNewVersionUpdate();// 有更新下载
				break;
			}
			super.handleMessage(msg);
		}
	};

	Runnable checkThread = new Runnable() {
		public void run() {
			if (getServerVerCode()) {
				Message msg = new Message();
				oldVerName = Config.getVerName(CheckUpdate.this);
				// Versions are compared by name string only, so any difference counts as an
				// update. For example, a local "1.2" and a server "1.1" still give 1.
				if (oldVerName.equals(newVerName)) {
					msg.what = 0;
				} else {
					msg.what = 1;
				}
				myHandler.sendMessage(msg);
			} else {
				// the version could not be read: the user is told and the screen closes
				handler.post(new Runnable() {
					public void run() {
						MyToast.ShowToastShort(CheckUpdate.this, "检查更新失败！",
								R.drawable.ic_chat_error);
						CheckUpdate.this.finish();
					}
				});
			}
		}
	};

	private String newVerName = "";

	/**
	 * Returns the whole body of doudou.txt with the line breaks dropped. On an error it returns
	 * whatever was read so far, possibly "", which then fails JSON parsing.
	 */
	private String CheckVersion() {
		StringBuffer sb = new StringBuffer();

		URL url;
		BufferedReader buffer = null;
		try {
			url = new URL(Config.UPDATE_SERVER + "doudou.txt");
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream(), "UTF-8"));
			String s = "";
			while ((s = buffer.readLine()) != null) {
				sb.append(s);
			}
		} catch (Exception e) {
			// 出错时返回已读取的内容
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true when the body parses as a JSON array. If the first element lacks an integer
	 * "verCode" or a string verName, verDate or desc, newVerName is reset to "" and false is
	 * returned. An empty array still returns true and leaves newVerName as it was.
	 */
	private boolean getServerVerCode() {
		boolean result = false;
		try {
			String ver_json = CheckVersion();
			ver_json = JSONTokener(ver_json);

			JSONArray array = new JSONArray(ver_json);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					// verCode is only checked to parse as an integer; its value is not kept.
					Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					newVerDate = obj.getString("verDate");
					szUpdateInfo = obj.getString("desc");
				} catch (Exception e) {
					newVerName = "";
					return result;
				}
			}
			result = true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 去掉开头的BOM，防止客户端解析失败
	 * 
	 * @param szIn
	 * @return
	 */
	public String JSONTokener(String szIn) {
		return ((szIn != null && szIn.startsWith("\ufeff")) ? szIn.substring(1)
				: szIn);
	}

	/**
	 * 如果是最新版本，显示下面信息
	 */
	private void notNewVersionShow() {
		// oldVerName was set on the check thread before the message was sent.
		String verName = oldVerName;
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(",\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(CheckUpdate.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								CheckUpdate.this.finish();
							}
						}).create();// 创建对话框
		// 显示
		dialog.show();
	}

	/**
	 * 有新版本更新，询问是否下载
	 */
	private void doNewVersionUpdate() {
		Config.getVerCode(this);
		Config.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本:");
		sb.append(newVerName);
		sb.append("\n\n");
		sb.append("新版本更新时间为：\n");
		sb.append(newVerDate);
		sb.append("\n更新内容为：\n");
		sb.append(szUpdateInfo);
		sb.append("\n\n是否更新?");
		Dialog dialog = new AlertDialog.Builder(CheckUpdate.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 将更新信息写入到配置文件
						SharedPreferences sp = getSharedPreferences("ini", MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();
						et.putString("UpdateInfo", szUpdateInfo);
						et.putString("UpdateDate", newVerDate);
						et.commit();

						// 下载更新
						pBar = new ProgressDialog(CheckUpdate.this);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						// This button clears flagDownload, so the download loop stops at its next
						// chunk.
						pBar.setButton("取消下载", new Bt1DialogListener());
						downFile(Config.UPDATE_SERVER + "doudou.apk");
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 点击"暂不更新"按钮之后关闭此页面
						CheckUpdate.this.finish();
					}
				}).create();// 创建对话框
		// 显示
		dialog.show();

		// Back on the dialog finishes the screen; returning false leaves the key to the dialog's
		// own handling as well.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					CheckUpdate.this.finish();
				}
				return false;
			}
		});
	}
	
	/**
	 * 监听对话框里面的button点击事件
	 */
	class Bt1DialogListener implements
			android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			flagDownload = false;
			pBar.cancel();
		}
	}

	/**
	 * Cleared by Bt1DialogListener on the main thread and read by the download thread.
	 */
	boolean flagDownload = true;

	/**
	 * Streams the response in 1024-byte chunks into doudou.apk at the external storage root,
	 * overwriting any earlier file. After the copy, down() hands the file on; on an exception,
	 * downFailed() reports it.
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"doudou.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							// A cancel returns here, skipping both down and downFailed; the
							// finally block still runs.
							if (!flagDownload)
								return;
							fileOutputStream.write(buf, 0, ch);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
						fileOutputStream.flush();
					}

					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				} finally {
					// the file and the connection are let go, also after a cancel or a failure
					get.abort();
					try {
						if (fileOutputStream != null)
							fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	void downFailed() {
		// called on the download thread: the spinner and the toast belong to the main thread
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				MyToast.ShowToastShort(CheckUpdate.this, "下载失败！",
						R.drawable.ic_chat_error);
			}
		});
	}

	void down() {
		handler.post(new Runnable() {
			public void run() {
				// Runs on the main thread: closes the spinner, then opens the downloaded file.
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * ACTION_VIEW with the package-archive type has the system installer open the downloaded file;
	 * this screen then finishes.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "doudou.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
		this.finish();
	}
}
