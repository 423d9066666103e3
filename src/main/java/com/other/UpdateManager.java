/*
 * Checks a version file on a worker thread, compares its version code with the installed
 * package's, and offers, downloads and installs a newer package. checkUpdate starts the check, and
 * the worker sends exactly one of UPDATE, NO_UPDATE or CHECK_ERROR to mHandler. Accepting the
 * offer opens a progress dialog and starts a download thread. That thread posts a DOWNLOAD message
 * for every chunk and DOWNLOAD_FINISH at the end, which closes the dialog and starts the
 * installer. Worker threads only write fields and post messages, so dialogs, toasts and the
 * progress bar are touched on the handler's thread.
 */
package com.other;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.qscx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 检查更新：读取服务器上的版本文件，有新版本时下载并安装
 */
public class UpdateManager {
	private static final int UPDATE = 1;// 有新版本
	private static final int NO_UPDATE = 2;// 已是最新版本
	private static final int CHECK_ERROR = 3;// 无法连接服务器
	private static final int DOWNLOAD = 4;// 下载中
	private static final int DOWNLOAD_FINISH = 5;// 下载完成
	private static final String APK_NAME = "qscx.apk";

	private Context mContext;
	private String type;
	private String versionName;
	private String apkUrl;
	private String mSavePath;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * A Handler built with no looper argument binds to the looper of the thread creating this
	 * object, so UpdateManager has to be constructed on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				showNoticeDialog();
				break;
			case NO_UPDATE:
				// 开机检查时不提示
				if (type.equals("update")) {
					Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
				}
				break;
			case CHECK_ERROR:
				// The same rule covers a failed check: only the "update" type shows this toast.
				if (type.equals("update")) {
					Toast.makeText(mContext, "检查更新失败，请检查网络", Toast.LENGTH_LONG).show();
				}
				break;
			case DOWNLOAD:
				// The download thread writes progress just before it posts each DOWNLOAD message.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 检查软件更新，type 为 "main"（启动时）或 "update"（关于页面）
	public void checkUpdate(String type) {
		// type is stored before the worker starts, so the handler applies the type of the most
		// recent call.
		this.type = type;
		new Thread() {
			public void run() {
				int what;
				try {
					// Any failure, such as the network, XML parsing, a missing tag or a
					// non-numeric code, ends as CHECK_ERROR, so each check posts exactly one
					// message.
					what = isUpdate() ? UPDATE : NO_UPDATE;
				} catch (Exception e) {
					e.printStackTrace();
					what = CHECK_ERROR;
				}
				mHandler.sendEmptyMessage(what);
			}
		}.start();
	}

	private boolean isUpdate() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse("http://203.0.113.10/app/version.xml");
		// trim() is needed because Integer.parseInt throws on surrounding whitespace. versionName
		// and apkUrl are stored as they are.
		int serviceCode = Integer.parseInt(text(doc, "versionCode").trim());
		versionName = text(doc, "versionName");
		apkUrl = text(doc, "url");
		int versionCode = mContext.getPackageManager().getPackageInfo(
				mContext.getPackageName(), 0).versionCode;
		// The check is strictly greater than: server 3 against installed 3 gives NO_UPDATE, and
		// server 3 against installed 2 gives UPDATE.
		return serviceCode > versionCode;
	}

	private static String text(Document doc, String tag) {
		// Takes the first element with that tag anywhere in the document. With no such element
		// item(0) is null and the call throws.
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	private void showNoticeDialog() {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		// versionName was set by isUpdate before the UPDATE message was posted.
		builder.setMessage("检测到新版本 V" + versionName + "，立即更新吗？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}

	private void showDownloadDialog() {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		// mProgress must be assigned before downloadApk starts, because each DOWNLOAD message
		// calls setProgress on it.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The read loop checks this flag before each chunk, so the download stops at the
				// next chunk. The partial file stays on disk and DOWNLOAD_FINISH is never sent.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		// The path is fixed on the calling thread before the worker starts, and installApk later
		// rebuilds the same path with APK_NAME.
		mSavePath = mContext.getExternalFilesDir(null).getPath();
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(6000);
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(new File(mSavePath, APK_NAME));
					int count = 0;
					byte buf[] = new byte[1024];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) > 0) {
						count += numread;
						// The float division keeps fractions that integer division would turn into
						// 0. With length 2048, the first 1024-byte chunk gives 50 and the second
						// gives 100.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
						fos.write(buf, 0, numread);
					}
					fos.close();
					is.close();
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void installApk() {
		File apkfile = new File(mSavePath, APK_NAME);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
