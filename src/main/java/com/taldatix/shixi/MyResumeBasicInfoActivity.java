/*
 * Edits the basic-info section of the current resume on one screen: name, sex, origin, birth date,
 * political status, phone, email and avatar photo. fillViews copies the stored item into text
 * views, and it shows 未填写 where a value is unset. Dialogs, a date popup and a province fragment
 * each write new text into one view and set modified. Submitting reads the views back through
 * fillBaseInfoParams and posts them, and a photo taken with the camera or picked from the gallery
 * is decoded into avatarBitmap and uploaded after that post. Back navigation first closes any open
 * dialog, then asks before it drops unsaved edits.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.MyResumeBaseInfoItem;
import com.taldatix.shixi.fragment.InfoSelectorFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.DataTransTools;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.UriPathResolver;
import com.taldatix.shixi.tools.ResumeManager;
import com.taldatix.shixi.tools.image.BitmapScaler;
import com.taldatix.shixi.tools.http.MultipartEntity;
import com.taldatix.shixi.tools.http.MultipartRequest;
import com.taldatix.shixi.widget.datapicker.view.MyDatePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are the working copy of the form, and baseInfo is rebuilt from them only on submit. An
 * enum name shown in sexView or statusView is turned back into a 1-based code by adding one to the
 * constant's ordinal.
 */
public class MyResumeBasicInfoActivity extends FragmentActivity implements View.OnClickListener {

	// 标题
	private TextView titleView;
	// 头像
	private ImageView headerImage;
	// 姓名
	private TextView nameView;
	// 性别
	private TextView sexView;
	// 籍贯
	private TextView originView;
	// 出生日期
	private TextView birthView;
	// 政治面貌
	private TextView statusView;
	// 手机
	private TextView phoneView;
	// 邮箱
	private TextView emailView;

	/**
	 * The arrow beside the avatar opens the same photo dialog as the avatar itself.
	 */
	private ImageView arrowIcon;

	/**
	 * Despite its name, this button submits the form; onClick routes it to submitBaseInfo.
	 */
	private Button logoutButton;

	/**
	 * alertView holds only the most recently built input dialog (name, email or phone), and
	 * choiceDialog the most recent sex or status sheet; onBackPressed checks these fields to close
	 * whichever is showing.
	 */
	private AlertView alertView, choiceDialog, avatarDialog;
	/**
	 * Assigned when the date popup is first built, and read by the save button's listener.
	 */
	private MyDatePicker datePicker;
	/**
	 * Created once and reused, so its save listener keeps the TextView passed on the first call.
	 */
	private PopupWindow datePopup;

	private InputMethodManager inputMethodManager;
	/**
	 * The EditText from the latest setupInputField call; dismissInputDialog uses its window token
	 * to hide the keyboard.
	 */
	private EditText inputEdit;

	// 用户基本信息
	private MyResumeBaseInfoItem baseInfo;

	private AlertDialog.Builder dialogBuilder;
	/**
	 * Built lazily by showDiscardDialog and reused until onDestroy clears it.
	 */
	private AlertDialog discardDialog;

	/**
	 * Set by every edit, cleared by fillViews and by a successful post; together with photoChanged
	 * it decides whether back asks for confirmation.
	 */
	private boolean modified;
	/**
	 * True while the province selector fragment is on the back stack, so the next back press pops
	 * it instead of showing the discard dialog.
	 */
	private boolean pickingProvince;
	/**
	 * Set in onActivityResult when avatarBitmap is non-null; postBaseInfo checks it to chain
	 * uploadAvatar.
	 */
	private boolean photoChanged;

	/**
	 * Created on first use and reused across both requests.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Static so the camera's output path survives a new instance of this activity; it is also
	 * written to the saved state for when the process itself is restarted.
	 */
	private static String capturePath;
	/**
	 * Static, so clearing it for a locked name keeps the hint empty for later screens in the same
	 * process.
	 */
	private static String nameHint = "请输入你的名字!";
	
	/**
	 * Bitmap sent by uploadAvatar; depending on the photo's rotation it is either an eighth-size
	 * copy or the full-size rotated image.
	 */
	private Bitmap avatarBitmap;

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: 180, 90 or 270. Any other tag value,
	 * including mirrored orientations, gives 0, and so does a file that cannot be read, because
	 * the exception is caught and only printed.
	 */
	public static int readExifRotation(String path) {
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int angle = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
			return angle;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A date formats as "2000-01-31"; that string reaches birthView and is later posted as
	 * birth_date.
	 */
	private String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Nothing is sent unless every field passes validation. If the photo changed, the avatar
	 * upload follows in every outcome: after a success, a failed status, a parse error or a
	 * network error. A success writes the item back to ResumeManager; only the no-photo success
	 * path finishes here.
	 */
	private void postBaseInfo(final MyResumeBaseInfoItem item) {
		// Filled and validated by fillBaseInfoParams; a false result means a toast was already
		// shown or an exception was printed.
		JSONObject postObject = new JSONObject();
		if (!fillBaseInfoParams(item, postObject)) {
			return;
		}

		ApiUrl url = ApiUrl.resumeUpdate(LoginManager
				.getInstance().getUser().getAuth(), "basicInfo");

		showLoading();
		AppJsonRequest jsonRequest = new AppJsonRequest(
				url.buildSignedUrl(), postObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						try {
							// A response without a status key throws JSONException and is reported
							// as a failed update.
							if (response.getString("status").equals("success")) {
								modified = false;

								// The photo upload finishes the activity itself, so this branch
								// returns before the trailing upload call below.
								if (photoChanged) {
									ResumeManager.getInstance()
											.getResume().baseInfo = item;
									uploadAvatar();
									return;
								} else {
									ResumeManager.getInstance()
											.getResume().baseInfo = item;
									finish();
								}
							} else {
								Toast.makeText(MyResumeBasicInfoActivity.this,
										"更新失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(MyResumeBasicInfoActivity.this,
									"更新失败", Toast.LENGTH_SHORT).show();
						}
						// Reached only after a failed status or a parse error, since both success
						// branches return or finish.
						if (photoChanged) {
							uploadAvatar();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						Toast.makeText(MyResumeBasicInfoActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
						if (photoChanged) {
							uploadAvatar();
						}
					}
				});

		RequestManager.getInstance().addRequest(jsonRequest);
	}

	/**
	 * Checks the fields in a fixed order (name, sex, phone, birth date, status, origin, email) and
	 * stops at the first failure with a toast. Fields that passed before the failure are already
	 * written into item. On success it writes all eleven keys into postObject. Any exception, such
	 * as an enum valueOf on text that matches no constant, is printed and gives false with no
	 * toast.
	 */
	private boolean fillBaseInfoParams(final MyResumeBaseInfoItem item,
			JSONObject postObject) {
		try {
			String temp = "";
			temp = nameView.getText().toString();
			// A blank name is refused here. The name view holds whatever the name dialog accepted.
			if (TextUtils.isEmpty(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "姓名不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!temp.equals(item.getName())) {
				item.setName(temp);
			}
			temp = sexView.getText().toString();
			// 未填写 is the placeholder fillViews writes for an unset value, so it counts as empty.
			if ("未填写".equals(temp) || TextUtils.isEmpty(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "性别不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// Reverses the display mapping in fillViews: a view showing Sex.values()[1] gives
				// code 2.
				int sex = DataTransTools.Sex.valueOf(temp).ordinal() + 1;
				if (sex != item.getSex()) {
					item.setSex(sex);
				}
			}
			temp = phoneView.getText().toString();
			if ("未填写".equals(temp) || TextUtils.isEmpty(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "请输入手机号",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (!CommonUtils.isPhone(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "输入手机号码格式不正确",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (!temp.equals(item.getPhone())) {
				item.setPhone(temp);
			}
			// The birth date text comes from formatDate through the date popup, or from the stored
			// value.
			temp = birthView.getText().toString();
			if ("未填写".equals(temp) || TextUtils.isEmpty(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "出生年月日不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (!temp.equals(item.getBirthDate())) {
				item.setBirthDate(temp);
			}
			temp = statusView.getText().toString();
			if ("未填写".equals(temp) || TextUtils.isEmpty(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "请选择政治面貌",
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// Same 1-based mapping as sex: PolStatus.values()[0] is sent as 1.
				int status = DataTransTools.PolStatus.valueOf(temp)
						.ordinal() + 1;
				if (status != item.getPoliticsStatus()) {
					item.setPoliticsStatus(status);
				}
			}
			temp = originView.getText().toString();
			if ("未填写".equals(temp) || TextUtils.isEmpty(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "请选择籍贯",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (!temp.equals(item.getOrigin())) {
				item.setOrigin(temp);
			}
			temp = emailView.getText().toString();
			if ("未填写".equals(temp) || TextUtils.isEmpty(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "请选择输入接收邮箱",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (!CommonUtils.isEmail(temp)) {
				Toast.makeText(MyResumeBasicInfoActivity.this, "输入邮箱格式不正确",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (!temp.equals(item.getEmail())) {
				item.setEmail(temp);
			}

			// id carries the item's resume id, while resume_id is filled from ResumeManager's
			// resume count.
			postObject.put("id", item.getResumeId());
			postObject.put("resume_id", ResumeManager
					.getInstance().getResumeCount());
			postObject.put("user_id", item.getUserId());
			postObject.put("isNameCanChange", item.isNameChangeable());
			postObject.put("name", item.getName());
			postObject.put("phone", item.getPhone());
			postObject.put("birth_date", item.getBirthDate());
			postObject.put("politics_status", item.getPoliticsStatus());
			postObject.put("sex", item.getSex());
			postObject.put("origin", item.getOrigin());
			postObject.put("email", item.getEmail());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Encodes the bitmap as JPEG at quality 60. A null bitmap gives null, and uploadAvatar then
	 * queues no request.
	 */
	private byte[] compressToBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = null;
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			buffer = bos.toByteArray();
		}
		return buffer;
	}

	/**
	 * Decodes the file at full size, then applies its EXIF rotation. For a 4000x3000 photo with no
	 * rotation, both the displayed bitmap and avatarBitmap are scaled with 500 and 375. With a
	 * 90-degree rotation, avatarBitmap becomes the full 3000x4000 rotated image, and only the
	 * displayed copy is scaled, with 375 and 500.
	 */
	private void loadAvatar(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// A path that cannot be decoded, including a null path from the gallery resolver, stops
		// here and leaves avatarBitmap as it was.
		if (bitmap == null) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int angle = readExifRotation(path);

		float width = bitmap.getWidth();
		float height = bitmap.getHeight();

		// The two scale calls produce two separate bitmaps, one for the view and one for upload.
		if (angle <= 0) {
			headerImage.setImageBitmap(BitmapScaler.scale(bitmap, (width / 8.0f),
					(height / 8.0f)));
			avatarBitmap = BitmapScaler.scale(bitmap, (width / 8.0f),
					(height / 8.0f));
		} else {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);

			// Rotation is applied to the full-size bitmap, so width and height are re-read
			// afterwards to scale the rotated shape.
			avatarBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			width = avatarBitmap.getWidth();
			height = avatarBitmap.getHeight();

			headerImage.setImageBitmap(BitmapScaler.scale(avatarBitmap,
					(width / 8.0f), (height / 8.0f)));
		}
	}

	/**
	 * Must run before fillViews, which writes into every view found here.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.top_bar_left_text_title_id);
		arrowIcon = (ImageView) findViewById(R.id.arrow_icon_id_headerimage);
		headerImage = (ImageView) findViewById(R.id.header_imageview_id);
		nameView = (TextView) findViewById(R.id.username_text_id);
		sexView = (TextView) findViewById(R.id.tv_sex);
		originView = (TextView) findViewById(R.id.tv_origin);
		birthView = (TextView) findViewById(R.id.tv_birth_day);
		statusView = (TextView) findViewById(R.id.tv_status);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		emailView = (TextView) findViewById(R.id.tv_receive_email);
		logoutButton = (Button) findViewById(R.id.logout_btn_id);
		// Used to hide the keyboard when an input dialog's button is pressed.
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		((TextView) findViewById(R.id.tv_origin_title)).setText("籍贯");

		titleView.setOnClickListener(this);
		arrowIcon.setOnClickListener(this);
		headerImage.setOnClickListener(this);
		nameView.setOnClickListener(this);
		sexView.setOnClickListener(this);
		originView.setOnClickListener(this);
		birthView.setOnClickListener(this);
		statusView.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		emailView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
	}

	private void submitBaseInfo() {
		postBaseInfo(baseInfo);
	}

	/**
	 * Memory and disk caching are keyed by the URL, which is why uploadAvatar changes the query
	 * string before it calls this again.
	 */
	private void loadHeaderImage() {
		String picUrl = baseInfo.getFaceLargeUrl();
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		ImageLoader.getInstance()
				.displayImage(picUrl, headerImage, imageOptions);
	}

	/**
	 * Resets the three flags, then loads the resume's stored base info through
	 * MyResumeBaseInfoItem.copyOf. With no resume loaded, baseInfo stays null and the views keep
	 * their layout text.
	 */
	private void fillViews() {
		modified = false;
		photoChanged = false;
		pickingProvince = false;
		if (ResumeManager.getInstance().getResume() == null) {
			baseInfo = null;
			return;
		}
		baseInfo = MyResumeBaseInfoItem.copyOf(ResumeManager.getInstance()
				.getResume().getBaseInfo());
		titleView.setText("基本信息");
		nameView.setText(baseInfo.name);

		// Codes are 1-based, so 0 or below means unset; code 1 shows Sex.values()[0].
		if (baseInfo.sex > 0) {
			sexView.setText(DataTransTools.Sex.values()[baseInfo.sex - 1].name());
		} else {
			sexView.setText("未填写");
		}

		if (!TextUtils.isEmpty(baseInfo.origin)) {
			originView.setText(baseInfo.origin);
		} else {
			originView.setText("未填写");
		}

		// A birth date beginning with 0000 is treated as unset, the same as an empty one.
		if (!TextUtils.isEmpty(baseInfo.birthDate) && !baseInfo.birthDate.startsWith("0000")) {
			birthView.setText(baseInfo.birthDate);
		} else {
			birthView.setText("未填写");
		}

		if (baseInfo.politicsStatus > 0) {
			statusView.setText(DataTransTools.PolStatus.values()[baseInfo.politicsStatus - 1].name());
		} else {
			statusView.setText("未填写");
		}

		if (!TextUtils.isEmpty(baseInfo.phone)) {
			phoneView.setText(baseInfo.phone);
		} else {
			phoneView.setText("未填写");
		}

		// Email has no placeholder branch; an empty value leaves the view empty, which the email
		// check still rejects on submit.
		emailView.setText(baseInfo.email);
		loadHeaderImage();
	}

	/**
	 * The input field is added by setupInputField after show(), with 接收邮箱 as its hint; the tag it
	 * sets is how the click handler finds etName.
	 */
	private void showEmailDialog() {
		alertView = new AlertView("提示", "请输入接收邮箱！", "取消", null,
				new String[] { "完成" }, this, AlertView.Style.Alert,
				new OnAlertItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						dismissInputDialog();

						// Position -1 is the cancel button, which closes the dialog. A click
						// coming from a different dialog object is ignored.
						if (o != alertView || position == -1) {
							if (position == -1) {
								alertView.dismiss();
							}
							return;
						}

						// An empty entry only toasts, and the email view keeps its old text.
						EditText etName = (EditText) ((View) alertView.getTag())
								.findViewById(R.id.etName);
						String text = etName.getText().toString();
						if (text.isEmpty()) {
							Toast.makeText(MyResumeBasicInfoActivity.this,
									"亲,您的输入为空哦!", Toast.LENGTH_SHORT).show();
						} else {
							emailView.setText(text);
							modified = true;
						}
					}
				});
		alertView.show();
		setupInputField(alertView, "接收邮箱");
		alertView.setCancelable(true);
	}

	/**
	 * Item 0 opens the camera (request 100) and item 1 the gallery (request 200). The chosen image
	 * reaches loadAvatar through onActivityResult.
	 */
	private void showAvatarDialog() {
		avatarDialog = new AlertView("上传头像", null, "取消", null,
				new String[] { "拍照", "从相册中选择" }, this,
				AlertView.Style.ActionSheet, new OnAlertItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						if (position == -1) {
							avatarDialog.dismiss();
						}

						// Cancel (-1) matches no case, so it only dismisses.
						switch (position) {
						case 0:
							Toast.makeText(MyResumeBasicInfoActivity.this, "拍照",
									Toast.LENGTH_SHORT).show();
							openCamera();
							break;
						case 1:
							Toast.makeText(MyResumeBasicInfoActivity.this, "图库",
									Toast.LENGTH_SHORT).show();
							openGallery();
							break;
						}
					}
				});
		avatarDialog.show();
		avatarDialog.setCancelable(true);
	}

	/**
	 * Returns without a dialog when no resume is loaded. The dialog's message depends on
	 * nameChangeable, and when the name is locked the hint is cleared.
	 */
	private void showNameDialog() {
		if (baseInfo == null) {
			return;
		}
		String messageStr = null;
		boolean nameEditable = baseInfo.nameChangeable;

		if (nameEditable) {
			messageStr = "名字只可修改一次";
		} else {
			messageStr = "名字不可修改";
			nameHint = "";
		}

		if (messageStr != null) {
			alertView = new AlertView("提示", messageStr, "取消", null,
					new String[] { "完成" }, this, AlertView.Style.Alert,
					new OnAlertItemClickListener() {

						@Override
						public void onItemClick(Object o, int position) {
							dismissInputDialog();

							if (o != alertView || position == -1) {
								if (position == -1) {
									alertView.dismiss();
								}
								return;
							}

							// With a locked name, 完成 closes the dialog and nameView is left as it
							// was.
							if (!baseInfo.nameChangeable) {
								setupInputField(alertView, baseInfo.getName());
								alertView.dismiss();
								return;
							}

							EditText etName = (EditText) ((View) alertView.getTag())
									.findViewById(R.id.etName);
							String text = etName.getText().toString();
							if (text.isEmpty()) {
								Toast.makeText(MyResumeBasicInfoActivity.this,
										"亲,您的输入为空哦!", Toast.LENGTH_SHORT)
										.show();
							} else {
								nameView.setText(text);
								modified = true;
							}
						}
					});
			alertView.show();
			setupInputField(alertView, nameHint);
			alertView.setCancelable(true);
		}
	}

	/**
	 * The single option in the first array and the one in the second both arrive here as a
	 * position; that position indexes Sex.values() directly, and -1 is cancel.
	 */
	private void showSexDialog() {
		choiceDialog = new AlertView("性别", null, "取消",
				new String[] { "男" }, new String[] { "女" }, this,
				AlertView.Style.ActionSheet, new OnAlertItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						if (position == -1) {
							choiceDialog.dismiss();
						} else {
							// The view then shows the enum name, which fillBaseInfoParams later
							// turns back into ordinal + 1.
							sexView.setText(DataTransTools.Sex.values()[position].name());
							modified = true;
						}
					}
				});
		choiceDialog.show();
		choiceDialog.setCancelable(true);
	}

	/**
	 * Asks before leaving with unsaved edits. 放弃 finishes the activity without posting, and 继续编辑
	 * just closes the dialog.
	 */
	private void showDiscardDialog() {
		if (discardDialog == null) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("是否放弃对简历修改?");
			dialogBuilder.setPositiveButton("放弃",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			dialogBuilder.setNegativeButton("继续编辑", null);

			discardDialog = dialogBuilder.create();
		}
		discardDialog.show();
	}

	/**
	 * Depends on inputEdit and alertView both being set by the last setupInputField call and
	 * dialog; the margin is reset because setupInputField raises the dialog while the keyboard is
	 * open.
	 */
	private void dismissInputDialog() {
		inputMethodManager.hideSoftInputFromWindow(
				inputEdit.getWindowToken(), 0);
		alertView.setMarginBottom(0);
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(this);
		}
		loadingDialog.show();
	}

	/**
	 * Safe to call before any request has run, since the dialog is only created in showLoading.
	 */
	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Posts avatarBitmap as a multipart file part named file to the face update URL. On a success
	 * status it builds a new avatar URL, stores it in baseInfo, in the logged-in user and in the
	 * resume, reloads the image and finishes. A failed status, a parse error or a network error
	 * only shows a toast and keeps the screen open.
	 */
	public void uploadAvatar() {
		// url
		ApiUrl url = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(), "face");
		showLoading();

		// post request
		MultipartRequest request = new MultipartRequest(url.buildSignedUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						hideLoading();
						Log.e("MyResume", "### response : " + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A non-success status returns early, so photoChanged stays true.
							if (!jsonObject.getString("status").equals("success")) {
								CommonUtils.showToast("上传失败", MyResumeBasicInfoActivity.this);
								return;
							}
							String imageUrl = baseInfo.getFaceLargeUrl();
							String newAvatarUrl = null;

							// An existing URL keeps its path and drops its query, so face.jpg?v=1
							// becomes face.jpg. With no URL yet, the path is built from the
							// filename returned by the server.
							if (!TextUtils.isEmpty(imageUrl)) {
								String[] parts = imageUrl.split("\\?");
								newAvatarUrl = parts[0];
							} else {
								newAvatarUrl = "http://cdn1.example//user/face/" + jsonObject.getString("filename");
							}
							// Appending the current time yields a URL not yet in the image caches,
							// so loadHeaderImage fetches the new photo instead of the cached one.
							newAvatarUrl += "?v=" + System.currentTimeMillis();
							baseInfo.setFaceLargeUrl(newAvatarUrl);
							LoginManager.getInstance().getUser().setFaceLargeFullUrl(newAvatarUrl);
							loadHeaderImage();

							ResumeManager.getInstance().getResume().baseInfo.setFaceLargeUrl(newAvatarUrl);
							photoChanged = false;
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showToast("上传失败", MyResumeBasicInfoActivity.this);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						CommonUtils.showToast("网络异常", MyResumeBasicInfoActivity.this);
					}
				});
		request.addParam("Connection", "keep-alive");

		// image
		MultipartEntity entity = request.getEntity();
		// The request is queued only when there are bytes to send.
		byte[] bytes = compressToBytes(avatarBitmap);
		if (bytes != null) {
			entity.addBytesPart("file", bytes);
			RequestManager.getInstance().addRequest(request);
		}
	}

	/**
	 * The first call inflates the layout, shows the popup centred, wires the save button to
	 * textView, and lets a tap on the background dismiss it. Later calls inflate a fresh view only
	 * to anchor the existing popup when it is hidden, so the TextView from the first call is still
	 * the one updated.
	 */
	public void showDatePicker(final TextView textView) {
		View dateView = getLayoutInflater().inflate(
				R.layout.dialog_datepicker, null);
		if (datePopup == null) {
			datePopup = new PopupWindow(dateView, -1, -1, true);
			datePopup.showAtLocation(dateView, Gravity.CENTER, 0, 0);
			datePopup.setAnimationStyle(R.style.dialogAnimation);
			ColorDrawable colorDrawable = new ColorDrawable(0);
			datePopup.setBackgroundDrawable(colorDrawable);
			datePopup.update();
			datePopup.setOutsideTouchable(true);
			datePopup.setFocusable(true);
			dateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					datePopup.dismiss();
				}
			});

			Button saveBtn = (Button) dateView.findViewById(R.id.saveBtn);
			datePicker = (MyDatePicker) dateView.findViewById(R.id.datePicker);
			saveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (datePopup != null) {
						// The picker's date is written as yyyy-MM-dd, the format
						// fillBaseInfoParams posts unchanged.
						String dateStr = formatDate(datePicker.getDate());
						textView.setText(dateStr);
						modified = true;
						datePopup.dismiss();
					}
				}
			});
			datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
		} else if (!datePopup.isShowing()) {
			// Reuses the popup built on the first call; the newly inflated dateView is used only
			// as the anchor.
			datePopup.showAtLocation(dateView, 85, 0, 0);
		}
	}

	/**
	 * Adds an EditText form to the dialog and stores it as the dialog's tag; the click handlers
	 * read the typed text from that tag. The hint disappears while the field has focus, and the
	 * dialog's bottom margin goes to 120 while the field is focused and the input method is
	 * active, so it sits above the keyboard.
	 */
	public void setupInputField(final AlertView customizeAlert, final String hint) {
		ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.alertext_form, null);
		inputEdit = (EditText) extView.findViewById(R.id.etName);
		inputEdit.setHint(hint);
		inputEdit.setTextColor(0xff000000);
		inputEdit.setHintTextColor(0xffcccccc);
		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					((TextView) view).setHint(hint);
				} else {
					((TextView) view).setHint("");
				}

				boolean isOpen = inputMethodManager.isActive();
				customizeAlert.setMarginBottom(isOpen && hasFocus ? 120 : 0);
				System.out.println(isOpen);
			}
		});
		customizeAlert.addExtView(extView);
		customizeAlert.setTag(extView);
	}

	/**
	 * Only runs when external storage is mounted; otherwise it logs and nothing opens. The photo
	 * goes into the public Pictures directory under a millisecond timestamp name, and capturePath
	 * records where the camera will write it, since the result intent is not read for that path.
	 */
	public void openCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			File externalFilesDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!externalFilesDir.exists()) {
				externalFilesDir.mkdirs();
			}
			// The timestamp name gives each capture its own file.
			File file = new File(externalFilesDir,
					(System.currentTimeMillis()) + ".jpg");
			capturePath = file.getAbsolutePath();
			Uri uri = Uri.fromFile(file);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			getImageByCamera
					.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera, 100);
		} else {
			Log.e("MyResume", "请确认已经插入SD卡");
		}
	}

	/**
	 * Lets the user pick any image type; the result arrives with request code 200 as a content
	 * Uri.
	 */
	public void openGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 200);
	}

	/**
	 * Request 100 reads the saved capturePath, and request 200 resolves the returned Uri to a file
	 * path. Cancelled results and other codes are ignored, so photoChanged keeps its old value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			String path = capturePath;
			Log.e("MyResume", "获取图片成功，path=" + path);
			loadAvatar(path);
			// Because loadAvatar keeps the previous bitmap when decoding fails, this flag reflects
			// whether any avatar bitmap is present.
			photoChanged = avatarBitmap != null;
		} else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				grantUriPermission(getPackageName(), uri, 1);
				String path = UriPathResolver.getPath(getBaseContext(), uri);
				Log.e("MyResume", "获取图片成功，path=" + path);
				loadAvatar(path);
				photoChanged = avatarBitmap != null;
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Open overlays close first, one per back press: the choice sheet, then the input dialog,
		// then the date popup.
		if (choiceDialog != null && choiceDialog.isShowing()) {
			choiceDialog.dismiss();
			return;
		} else if (alertView != null && alertView.isShowing()) {
			alertView.dismiss();
			return;
		} else if (datePopup != null && datePopup.isShowing()) {
			datePopup.dismiss();
			return;
		}

		// While the province fragment is open, this back press clears the flag and lets the
		// default handling pop the fragment. Otherwise unsaved text edits or a new photo bring up
		// the discard dialog instead of leaving.
		if (!pickingProvince) {
			if (modified || photoChanged) {
				showDiscardDialog();
				return;
			}
		} else {
			pickingProvince = false;
		}

		super.onBackPressed();
	}

	/**
	 * Routes each view registered in initViews. The phone, status and origin editors are built
	 * inline here, and the others go to helper methods.
	 */
	@Override
	public void onClick(final View v) {
		
		switch (v.getId()) {
		case R.id.logout_btn_id:
			submitBaseInfo();
			break;
		case R.id.top_bar_left_text_title_id:
			onBackPressed();
			break;
		case R.id.arrow_icon_id_headerimage:
			showAvatarDialog();
			break;
		case R.id.header_imageview_id:
			showAvatarDialog();
			break;
		case R.id.username_text_id:
			showNameDialog();
			break;
		case R.id.tv_receive_email:
			showEmailDialog();
			break;
		case R.id.tv_phone:
			// Same pattern as the email dialog: keyboard hidden first, -1 cancels, and empty input
			// only toasts. The entry is checked against the phone format only on submit.
			alertView = new AlertView("提示", "请输入手机号码！", "取消", null,
					new String[] { "完成" }, this, AlertView.Style.Alert,
					new OnAlertItemClickListener() {

						@Override
						public void onItemClick(Object o, int position) {
							dismissInputDialog();
							if (o != alertView || position == -1) {
								if (position == -1) {
									alertView.dismiss();
								}
								return;
							}

							EditText etName = (EditText) ((View) alertView.getTag())
									.findViewById(R.id.etName);
							String text = etName.getText().toString();
							if (text.isEmpty()) {
								Toast.makeText(MyResumeBasicInfoActivity.this,
										"亲,您的输入为空哦!", Toast.LENGTH_SHORT).show();
							} else {
								phoneView.setText(text);
								modified = true;
							}
						}
					});
			alertView.show();
			setupInputField(alertView, "请输入你的电话!");
			alertView.setCancelable(true);
			break;
		case R.id.tv_status:
			// Four options, whose position indexes PolStatus.values(); the order of this array
			// must match that enum's order.
			choiceDialog = new AlertView("政治面貌", null, "取消", null, new String[]{"共青团员", "中共党员", "群众", "民主党派"}, this,
					AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							if (position == -1) {
								choiceDialog.dismiss();
							} else {
								statusView.setText(DataTransTools.PolStatus.values()[position].name());
								modified = true;
							}
						}
					});
			choiceDialog.show();
			choiceDialog.setCancelable(true);
			break;
		case R.id.tv_sex:
			showSexDialog();
			break;
		case R.id.tv_birth_day:
			showDatePicker(birthView);
			break;
		case R.id.tv_origin:
			// The selector is added on top of the form inside R.id.container with the back-stack
			// name province, so a back press removes it.
			Fragment fragment = new InfoSelectorFragment()
					.setSelectorType("province").setTitle("籍贯");
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.view_in_alpha_animation,
					0, 0, R.anim.view_out_alpha_animation);

			ft.add(R.id.container, fragment).addToBackStack("province").commit();
			// Set so onBackPressed pops the fragment rather than asking about unsaved changes.
			pickingProvince = true;

			((InfoSelectorFragment) fragment)
					.setTextSelectedListener(new InfoSelectorFragment.OnTextSelectedListener() {

						@Override
						public void onTextSelected(String text) {
							originView.setText(text);
							modified = true;
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * The layout must be set before initViews looks up its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_resume_basic_info);
		// capturePath is restored only when the static value was lost, which happens when the
		// process was restarted while the camera was open.
		if (savedInstanceState != null && capturePath == null) {
			capturePath = savedInstanceState.getString("capturePath");
		}

		initViews();
		fillViews();
	}

	/**
	 * Saves the camera path so onActivityResult can still find the photo after the activity is
	 * recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capturePath", capturePath);
	}

	/**
	 * Dismisses the popup, the discard dialog and the loading dialog so that none of them stays
	 * attached to the window of a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (datePopup != null) {
			datePopup.dismiss();
			datePopup = null;
		}

		if (discardDialog != null) {
			discardDialog.dismiss();
			discardDialog = null;
		}

		hideLoading();
	}
}
