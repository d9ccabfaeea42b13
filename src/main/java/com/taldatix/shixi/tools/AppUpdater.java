/*
 * Checks the server for a newer app version and, when one is offered, shows a dialog whose action
 * downloads the APK through the system DownloadManager. checkUpdate sends a CheckVersionRequest
 * carrying the installed version name. Its callback reads need_update, force_update, version and
 * url, and passes them to showUpdateDialog, whose Runnable calls downloadApk. The didSelect flag
 * separates a check the user asked for, which also reports "already latest" and errors, from a
 * background check, which stays silent unless an update exists. If the download cannot be queued,
 * the URL is opened in a browser instead.
 */
package com.taldatix.shixi.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.taldatix.shixi.R;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.request.CheckVersionRequest;
import com.taldatix.shixi.fragment.MessageDialogFragment;

import java.io.File;

import org.json.JSONObject;

public class AppUpdater {
	private FragmentActivity activity;
	private boolean manualCheck = false;

	public AppUpdater(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fallback used by downloadApk: hands the URL to whatever app handles ACTION_VIEW for it.
	 */
	private void openInBrowser(String url) {
		Intent updateIntent = new Intent(Intent.ACTION_VIEW);
		updateIntent.setData(Uri.parse(url));
		activity.startActivity(updateIntent);
	}

	/**
	 * Any exception while building or queueing the request ends in the browser fallback instead,
	 * including the IllegalArgumentException that DownloadManager.Request raises for URLs that are
	 * not http or https.
	 */
	public void downloadApk(String url) {
		try {
			// Clears an earlier copy at this fixed path before the new download is queued; the
			// request below writes the same file name, jobapp.apk, into the public Download
			// directory.
			new File("/sdcard/Download/jobapp.apk").delete();
			DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			// The MIME type is derived from the URL's extension and is null when the extension is
			// unknown.
			String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir("/Download/", "jobapp.apk");
			request.setTitle("更新下载");
			long id = dm.enqueue(request);
			// The queue id is written synchronously, with commit, under the key downloadId in the
			// default preferences.
			pref.edit().putLong("downloadId", id).commit();
			CommonUtils.showToast("已添加下载任务至下载列表", activity);
		} catch (Exception e) {
			openInBrowser(url);
		}

	}

	/**
	 * force 1 makes the dialog non-cancelable, so it cannot be dismissed without choosing; any
	 * other value allows cancel. version is substituted into the new_version_message format
	 * string.
	 */
	public void showUpdateDialog(final String url, int force, String version) {
		String message = String.format(activity.getResources().getString(R.string.new_version_message), version);

		MessageDialogFragment messageDialog = new MessageDialogFragment().configure(message, new Runnable() {

			@Override
			public void run() {
				downloadApk(url);
			}
		});
		if (force == 1) {
			messageDialog.setCancelable(false);
		} else {
			messageDialog.setCancelable(true);
		}
		// The dialog is shown under the tag update only when a fragment manager is available.
		if (activity != null && activity.getSupportFragmentManager() != null) {
			messageDialog.show(activity.getSupportFragmentManager(), "update");
		}
	}

	/**
	 * didSelect is true for a check the user asked for; only then are "already latest", server
	 * failure messages and request errors shown.
	 */
	public void checkUpdate(final boolean didSelect) {
		manualCheck = didSelect;
		String version = CommonUtils.getVersionName(activity);
		CheckVersionRequest.CheckVersionRequestBuilder builder = new CheckVersionRequest.CheckVersionRequestBuilder().setAppVersion(version);
		builder.setCallback(new AuthRequest.Callback() {

			@Override
			public void onSuccess(JSONObject rootObject) {
				try {
					if ("success".equals(rootObject.getString("status"))) {
						// Missing or non-integer fields default to 0, so a response that lacks
						// need_update is treated as no update.
						int need = CommonUtils.optInt(rootObject, "need_update", 0);
						int force = CommonUtils.optInt(rootObject, "force_update", 0);
						String newVersion = CommonUtils.optString(rootObject, "version", "");
						if (need == 1) {
							// getString throws when url is absent; the empty catch below then
							// drops the response without showing a dialog.
							String url = rootObject.getString("url");
							showUpdateDialog(url, force, newVersion);
						} else {
							if (didSelect) {
								Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (didSelect) {
							// Uses the server's message when it is present and neither empty nor
							// the literal text null; otherwise it uses the fixed network-error
							// text.
							String message = CommonUtils.optString(rootObject, "message", "网络异常");
							Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onError(String message) {
				if (didSelect) {
					// On request failure, a manual check shows the current_version_message text in
					// a dialog with no action attached.
					String defaultMessage = activity.getResources().getString(R.string.current_version_message);
					MessageDialogFragment messageDialog = new MessageDialogFragment().configure(defaultMessage, null);
					messageDialog.show(activity.getSupportFragmentManager(), "update");
				}
			}
		});
		builder.asBase().send();
	}

}
