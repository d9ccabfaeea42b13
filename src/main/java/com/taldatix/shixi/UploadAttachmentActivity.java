/*
 * Lets the user pick a pdf, doc or docx resume, preview it and upload it. On creation it checks
 * the storage read permission and opens FileExploreActivity once the permission is held or
 * granted. A picked path is stored and previewed; cancelling the picker closes the screen. Submit
 * sends the file as a multipart request signed with the user's auth token; success posts a
 * SignalEvent, sets result code 2 and finishes.
 */
package com.taldatix.shixi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.event.SignalEvent;
import com.taldatix.shixi.tools.http.MultipartRequest;
import com.silang.superfileview.SuperFileView2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.regex.Pattern;

public class UploadAttachmentActivity extends Activity implements View.OnClickListener {
	private TextView titleView;
	private SuperFileView2 fileView;
	private Button submitButton;
	private Dialog progressDialog;
	/**
	 * Null until the picker returns OK; validateAndUpload refuses to upload while it is null.
	 */
	private String filePath;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.top_bar_title_id);
		findViewById(R.id.top_bar_left_image_back).setOnClickListener(this);
		titleView.setText("上传附件简历");
		fileView = (SuperFileView2) findViewById(R.id.mSuperFileView);
		submitButton = (Button) findViewById(R.id.btn_sure);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Request code 0 must match the check in onRequestPermissionsResult; when a rationale is due,
	 * a toast is shown before asking again.
	 */
	private void checkPermissionAndPick() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
				showPermissionDenied();
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
		} else {
			openFilePicker();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Once the storage permission is granted the picker opens, as it does when it was held.
		if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openFilePicker();
		}
	}

	private void showPermissionDenied() {
		Toast.makeText(this, "Allow external storage reading", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The filter matches names ending in .pdf, .doc or .docx, case-sensitively, e.g. "cv.pdf"
	 * passes and "cv.PDF" does not; request code 1 is matched in onActivityResult.
	 */
	private void openFilePicker() {
		Intent intent = new Intent(this, FileExploreActivity.class);
		// 类型过滤 .doc docx .pdf
		intent.putExtra("arg_filter", Pattern.compile(".*\\.(pdf|doc|docx)$"));
		intent.putExtra("arg_closeable", true);
		startActivityForResult(intent, 1);
	}

	private void validateAndUpload() {
		if (filePath == null) {
			CommonUtils.showToast("请选择附件简历", this);
		} else {
			uploadFile();
		}
	}

	/**
	 * The endpoint is built from the logged-in user's auth token with the "custom" type, and the
	 * file goes in the part named "file".
	 */
	public void uploadFile() {
		ApiUrl apiUrl = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "custom");
		MultipartRequest multipartRequest = new MultipartRequest(apiUrl.buildSignedUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						hideProgress();
						EventBus.getDefault().post(new SignalEvent());
						UploadAttachmentActivity.this.setResult(2);
						finish();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						hideProgress();
						CommonUtils.showToast("网络异常", UploadAttachmentActivity.this);
					}
				}
		);
		multipartRequest.addParam("Connection", "keep-alive");
		multipartRequest.getEntity().addFilePart("file", new File(filePath));
		showProgress();
		RequestManager.getInstance().addRequest(multipartRequest);
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = DialogUtils.createLoadingDialog(this);
		}
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next showProgress build a new dialog.
			progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the picker without a file closes this screen, since there is nothing to upload.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			filePath = data.getStringExtra("result_file_path");
			if (!TextUtils.isEmpty(filePath)) {
				Log.d("Path: ", filePath);
				fileView.displayFile(new File(filePath));
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_sure:
				validateAndUpload();
				break;
			case R.id.top_bar_left_image_back:
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_attachment);
		initViews();
		checkPermissionAndPick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fileView != null) {
			// Stops the preview so the file view releases what it holds when the activity goes
			// away.
			fileView.onStopDisplay();
		}
	}
}
