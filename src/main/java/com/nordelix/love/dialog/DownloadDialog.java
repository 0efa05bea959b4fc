/*
 * A dialog that shows an update remark and, when the download button is pressed, downloads the
 * file at the given URL to a local path and then starts an install intent for it. show() arms the
 * download button, onClick starts a worker thread that runs downloadFile, and downloadFile posts
 * PREPARE, WORK, OK or ERROR codes through sendMessage to the handler, which updates the progress
 * bar and texts. The fields fileSize and downloadSize are written by the worker thread and read by
 * the handler.
 */
package com.nordelix.love.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelix.love.R;
import com.nordelix.love.util.FileUtil;
import com.nordelix.love.util.IntentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "IndexActivity";

	private Context mContext = null;
	private ImageView imageView = null;

	private ProgressBar pb = null;
	private Button btn_ok = null;
	private Button btn_cancle = null;
	private RelativeLayout downloadLayout = null;
	private LinearLayout infoAreaLayout = null;
	private TextView infoTextView = null;
	private TextView infoRemarkTextView = null;
	private TextView tv;
	private TextView bt;

	private boolean isClick = false;
	private boolean downloadOk = false;
	private String url = null;
	private String updateRemark = null;
	private String filePath = null;
	int fileSize = 0;
	int downloadSize = 0;
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * filePath is fixed here from the context and URL, so getFilePath returns the target path even
	 * before any download has run.
	 */
	public DownloadDialog(Context contexts,String url,String updateRemark) {
		super(contexts, R.style.Theme_CustomDialog);
		mContext = contexts;
		this.url = url;
		this.updateRemark = updateRemark;
		filePath = FileUtil.getPath(this.mContext,url);
	}

	public void cancel() {
		super.cancel();
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		try {		    
			URL fileUrl = new URL(url);
			URLConnection conn = fileUrl.openConnection();
			InputStream input = conn.getInputStream();
			// getContentLength gives -1 when the length is unknown, so fileSize < 1 treats an
			// unknown or zero length as failure; the handler later uses fileSize as the progress
			// maximum and as a divisor.
			fileSize = conn.getContentLength();
			if (fileSize < 1 || input == null) {
				if (input != null) {
					input.close();
				}
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			sendMessage(DOWNLOAD_PREPARE);
			// The output file is opened only after the length check passes, so the error path
			// above never creates it.
			FileOutputStream output = new FileOutputStream(filePath);

			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = input.read(bytes)) != -1) {
				output.write(bytes, 0, len);
				output.flush();
				downloadSize = downloadSize + len;
				// One WORK message is posted per read of up to 1024 bytes, so a 1 MB body posts
				// about 1024 progress updates.
				sendMessage(DOWNLOAD_WORK);
			}
			sendMessage(DOWNLOAD_OK);
			input.close();
			output.close();
		} catch (Exception e) {
			sendMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}

	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the dialog, and every UI change below runs there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_ERROR:
				// The counters are cleared so that a later download starts its totals from zero.
				downloadSize = 0;
				fileSize = 0;
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_PREPARE:
				Toast.makeText(mContext, "准备下载", Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.VISIBLE);
				pb.setMax(fileSize);
				break;
			case DOWNLOAD_WORK:
				pb.setProgress(downloadSize);
				// downloadSize is widened to long before multiplying so the product cannot
				// overflow int: with 15,000,000 of 30,000,000 bytes, 1,500,000,000 stays in range
				// as a long and the result is 50.
				int result = (int) ((long) downloadSize * 100 / fileSize);
				tv.setText("已下载：" + result + "%");
				bt.setText(FileUtil.FormetFileSize(downloadSize)+"/"+FileUtil.FormetFileSize(fileSize));
				break;
			case DOWNLOAD_OK:
				downloadOk = true;
				downloadSize = 0;
				fileSize = 0;
				Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
				// The install intent points at the same filePath the worker wrote to, and the
				// dialog is cancelled once it is started.
				Intent intent = IntentUtil.getInstallAPKIntent(Uri.fromFile(new File(filePath)));
	            mContext.startActivity(intent);
				cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void init(){
		bt = (TextView) findViewById(R.id.down_bt);
		bt.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.down_tv);
		pb = (ProgressBar) findViewById(R.id.down_pb);
		infoTextView = (TextView) findViewById(R.id.info_tv);
		infoRemarkTextView = (TextView) findViewById(R.id.info_tv_remark);
		// The remark is rendered as HTML only when it is non-null and non-empty; otherwise the
		// layout's own text stays.
		if (updateRemark != null) {
			if (!updateRemark.equals("")) {
				infoRemarkTextView.setText(Html.fromHtml(updateRemark));
			}
		}
		infoAreaLayout = (LinearLayout) findViewById(R.id.info_tv_area);
		downloadLayout = (RelativeLayout) findViewById(R.id.download_area);
		btn_ok = (Button) findViewById(R.id.version_download);
		btn_cancle = (Button) findViewById(R.id.version_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_cancel:
			cancel();
			break;
		case R.id.version_download:
			// isClick is set by show() and cleared once a thread starts, so further taps while the
			// dialog stays open start no second download.
			if (isClick) {
				infoAreaLayout.setVisibility(View.GONE);
				downloadLayout.setVisibility(View.VISIBLE);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						downloadFile();
					}
				});
				thread.start();
				isClick = false;
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		init();
	}

	/**
	 * Called from the worker thread; the message is queued and handled on the handler's looper,
	 * not run inline.
	 */
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}
	
	@Override
	public void show() {
		// Re-arming the flags here lets a dialog that is shown again start a fresh download.
		isClick = true;
		downloadOk = false;
		super.show();
	}

}
