/*
 * Edits the logged-in user's profile card (name, sex, school, major, education, graduation year,
 * email, phone and avatar) and submits it through the RegistrationManager singleton. Stored user
 * info pre-fills the fields and seeds picker values as params. Each picker also writes its value
 * as a param, and submitInfo copies those params into the posted data. A new avatar comes from the
 * camera or the gallery, goes through a square crop, is shown rotated per its EXIF tag, and is
 * uploaded only after the register call succeeds. Either the register result or the upload
 * response finishes the activity. The continue button stays disabled until all eight text fields
 * are non-empty.
 */
package com.taldatix.shixi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.fragment.SelectionDialogFragment;
import com.taldatix.shixi.fragment.intention.SelectorFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RegistrationManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.UriPathResolver;
import com.taldatix.shixi.tools.http.MultipartEntity;
import com.taldatix.shixi.tools.http.MultipartRequest;
import com.taldatix.shixi.tools.user.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Listens to its own clicks and text changes, and to RegistrationManager results, which arrive in
 * onResult.
 */
public class CardInfoEditActivity extends FragmentActivity implements View.OnClickListener, TextWatcher, RegistrationManager.ResultListener{
	private Button continueBtn;
	private ImageView headerImage;
	private EditText realnameEdit,emailEdit,phoneEdit;
	private TextView sexTV;
	private EditText universityEdit;
	private TextView majorTV;
	private TextView educationTV;
	private TextView graduationTV;
	/**
	 * Set by fillUserInfo from LoginManager; onResult marks it pending after a successful register
	 * with no avatar waiting.
	 */
	private User user;
	private AlertView alertView;

    private Dialog progressDialog;

	private String imagePath;      //拍照路径
	/**
	 * Crop destination, set before the crop starts and read again when the crop result arrives;
	 * the "tmp" suffix keeps it from overwriting the source file.
	 */
	private Uri tempUri;
    
    /**
     * The rotated, cropped avatar shown in headerImage; uploadAvatar compresses this bitmap, so it
     * must be set before an upload.
     */
    private Bitmap avatarBitmap;
    
    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three plain rotations give a
     * non-zero value; any other tag, a missing tag or a read failure yields 0.
     */
    public static int readImageRotation(String path){
        int degree  = 0;
        try {
             ExifInterface exifInterface = new ExifInterface(path);
             int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
             switch (orientation) {
                 case ExifInterface.ORIENTATION_ROTATE_90:
                         degree = 90;
                         break;
                 case ExifInterface.ORIENTATION_ROTATE_180:
                         degree = 180;
                         break;
                 case ExifInterface.ORIENTATION_ROTATE_270:
                         degree = 270;
                         break;
             }
        } catch (Exception e) {
                e.printStackTrace();
        }
        return degree;
   }
    /**
     * The crop library returns its result to this activity's onActivityResult; the output is
     * square and at most 300 by 300 pixels.
     */
    private void cropImage(Uri source,Uri dest){
        com.soundcloud.android.crop.Crop.of(source, dest).asSquare().withAspect(1, 1).withMaxSize(300, 300).start(this);
    }
    
    /**
     * Returns null for a null bitmap. Otherwise it returns a JPEG at full quality, which may be
     * far larger than the pixel data suggests.
     */
    private byte[] bitmapToJpegBytes(Bitmap bitmap) {

        int quality = 100;
        byte[] bytes = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null) {

            Log.e("MyResume", "image width:" + bitmap.getWidth() + "  height:" + bitmap.getHeight());
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            bytes = baos.toByteArray();
        }
        return bytes;
    }
    
    /**
     * Memory and disk caching mean a changed avatar needs a changed URL to be refetched, which is
     * why uploadAvatar appends a version query. Null or empty URLs, and failures, show the default
     * head icon.
     */
    private void loadHeaderImage(String url){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .showImageOnFail(R.drawable.default_head_icon)
        .showImageForEmptyUri(R.drawable.default_head_icon)
        .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url, headerImage, options);
    }
    
    /**
     * Decodes the file and undoes the camera's rotation, so the preview and the uploaded bytes are
     * both upright.
     */
    private void showRotatedAvatar(String path){
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int angle = readImageRotation(path);
        Log.e("MyResume", "width:" + (float) bitmap.getWidth()
                + " height:" + (float) bitmap.getHeight());

        Matrix matrix = new Matrix();
        if(angle>0)
            matrix.postRotate(angle);

        // The whole bitmap is copied through the matrix; for a 90 or 270 degree angle, width and
        // height swap.
        avatarBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        headerImage.setImageBitmap(avatarBitmap);
        // With an identity matrix createBitmap may hand back the source bitmap itself. Recycling
        // it then would break avatarBitmap, so the source is freed only when it was actually
        // rotated.
        if(!matrix.isIdentity()){
            if(!bitmap.isRecycled())
                bitmap.recycle();
        }
        
    }
    /**
     * The callback is registered before reset and load so no result is missed. onResult only acts
     * on "studentregister", so the base-info result here just hides the progress dialog.
     */
    private void initUserData(){
    	showProgress();
    	RegistrationManager.getInstance().setBaseInfoCallback(this);
    	RegistrationManager.getInstance().reset();
    	RegistrationManager.getInstance().loadBaseInfo();
    }
    /**
     * Must run before fillUserInfo, which writes into these views.
     */
    private void bindViews(){
        this.findViewById(R.id.top_bar_left_image_back).setOnClickListener(this);
        headerImage = (ImageView) this.findViewById(R.id.header_imageview_id);
        headerImage.setOnClickListener(this);
        continueBtn = (Button) this.findViewById(R.id.continue_btn_id);
        this.findViewById(R.id.major_layout_id).setOnClickListener(this);
        this.findViewById(R.id.education_layout_id).setOnClickListener(this);
        this.findViewById(R.id.graduation_layout_id).setOnClickListener(this);
        continueBtn.setOnClickListener(this);
        // Starts disabled; afterTextChanged enables it once every watched field has text.
        continueBtn.setEnabled(false);
        this.findViewById(R.id.sex_layout_id).setOnClickListener(this);
		realnameEdit = (EditText)this.findViewById(R.id.realname_edit_id);
		emailEdit = (EditText)this.findViewById(R.id.email_edit_id);
		phoneEdit = (EditText)this.findViewById(R.id.phone_edit_id);
		sexTV = (TextView)this.findViewById(R.id.sex_edit_id);
		universityEdit = (EditText)this.findViewById(R.id.university_edit_id);
		majorTV = (TextView)this.findViewById(R.id.major_edit_id);
		educationTV = (TextView)this.findViewById(R.id.education_edit_id);
		graduationTV = (TextView)this.findViewById(R.id.graduation_edit_id);
        realnameEdit.addTextChangedListener(this);
        sexTV.addTextChangedListener(this);
        universityEdit.addTextChangedListener(this);
		majorTV.addTextChangedListener(this);
		educationTV.addTextChangedListener(this);
		graduationTV.addTextChangedListener(this);
		emailEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);
    }
    /**
     * Besides filling the views, it seeds the sex, degree, major, major_name and graduation_date
     * params. A save that never opens a picker still sends the stored values. The setText calls
     * fire afterTextChanged, so a fully stored profile enables continue at once.
     */
    private void fillUserInfo(){
        ((TextView) this.findViewById(R.id.top_bar_title_id)).setText("小名片");
    	user = LoginManager.getInstance().getUser();
    	String faceUrl =  user.getFaceLargeFullUrl();
    	loadHeaderImage(faceUrl);
		// The name can be edited only while the user's nameChanged flag is true.
		if(user.isNameChanged()){
			realnameEdit.setEnabled(true);
		}else{
			realnameEdit.setEnabled(false);
		}
		JSONObject info = user.getInfoObject();
		if(info!=null){
			String name = CommonUtils.optString(info, "name", "");
			 // Defaults when keys are absent: sex 1, degree 3, major 1; these defaults go straight
			 // into the params below.
			 int sex = CommonUtils.optInt(info, "sex", 1);
			 String collegeName = CommonUtils.optString(info, "college_name", "");
			 int degree = CommonUtils.optInt(info, "degree", 3);
			 int major = CommonUtils.optInt(info, "major", 1);
			 String majorName = CommonUtils.optString(info, "majorName", "");
			 String gradutionDate = CommonUtils.optString(info, "graduation_date", "");
			 String email = CommonUtils.optString(info, "email", "");
			 String phone = CommonUtils.optString(info, "phone", "");
			 String degreeName = CommonUtils.optString(info, "degreeName", "");
			 String  graduationName = CommonUtils.optString(info, "graduationName", "");

            realnameEdit.setText(name);
            universityEdit.setText(collegeName);
            emailEdit.setText(email);
            phoneEdit.setText(phone);
  
            // Only 2 shows the second label; any other value, including the default 1, shows the
            // first.
            if(sex==2){
            	((TextView) this.findViewById(R.id.sex_edit_id)).setText("女");
            }else{
				((TextView) this.findViewById(R.id.sex_edit_id)).setText("男");
            }
            // Params hold string values, so the ints are concatenated into strings.
            RegistrationManager.getInstance().putParam("sex", ""+sex);
            ((TextView) this.findViewById(R.id.education_edit_id)).setText(degreeName);
            RegistrationManager.getInstance().putParam("degree", ""+degree);
            ((TextView) this.findViewById(R.id.major_edit_id)).setText(majorName);
            RegistrationManager.getInstance().putParam("major_name",majorName);
            RegistrationManager.getInstance().putParam("major", ""+major);
            ((TextView) this.findViewById(R.id.graduation_edit_id)).setText(graduationName);
            RegistrationManager.getInstance().putParam("graduation_date", gradutionDate);
		}

    }
    /**
     * Hides the soft keyboard against each edit field's window token before the major selector
     * covers the form.
     */
    private void hideKeyboard(){
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()){ 
            imm.hideSoftInputFromWindow(realnameEdit.getApplicationWindowToken(), 0);
            imm.hideSoftInputFromWindow(emailEdit.getApplicationWindowToken(), 0);
            imm.hideSoftInputFromWindow(universityEdit.getApplicationWindowToken(), 0);
            imm.hideSoftInputFromWindow(phoneEdit.getApplicationWindowToken(), 0);
        }
    }
    /**
     * The listener reads the array again and takes the label by the chosen index, so array order
     * decides the mapping below.
     */
    private void showEducationPicker(){
        String[] options = getResources().getStringArray(R.array.education_menus);
        SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setTitle("学历")
                .setOptions(options,2, new SelectionDialogFragment.SelectionListener() {
                    @Override
                    public void onOptionSelected(int which, DialogInterface dialog) {
                        String[] options = getResources().getStringArray(R.array.education_menus);
                        String value = options[which];
                        ((TextView) findViewById(R.id.education_edit_id)).setText(value);
                        // Reverses the index and skips 3. Index 0 gives 5 then 6, index 1 gives 5,
                        // index 2 gives 3 then 4, index 3 gives 2, index 4 gives 1, and index 5
                        // gives 0.
                        int degree = 5 - which;
                        degree = degree >= 3 ? degree + 1 : degree;
                        RegistrationManager.getInstance().putParam("degree", "" + degree);
                    }
                })
        .show(getSupportFragmentManager(), "selection");
    }
    /**
     * The chosen label goes to the text view, and its position decides the stored code.
     */
    private void showSexPicker(){
        String[] options = getResources().getStringArray(R.array.sex_menus);
        SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setTitle("性别")
                .setOptions(options,2, new SelectionDialogFragment.SelectionListener() {
                    @Override
                    public void onOptionSelected(int which, DialogInterface dialog) {
                        String[] options = getResources().getStringArray(R.array.sex_menus);
                        String value = options[which];
                        ((TextView) findViewById(R.id.sex_edit_id)).setText(value);
                        // Codes are 1-based: the first option stores "1" and the second "2",
                        // matching the check in fillUserInfo.
                        RegistrationManager.getInstance().putParam("sex", "" + (which + 1));
                    }
                })
                .show(getSupportFragmentManager(), "selection");
    }
    /**
     * Options come from getGraduationYears, and the click handler rebuilds that list to look up
     * the chosen label.
     */
    private void showGraduationPicker(){
        SelectionDialogFragment dialog = new SelectionDialogFragment();
        dialog.setTitle("毕业年份")
                .setOptions(getGraduationYears(),2, new SelectionDialogFragment.SelectionListener() {
                    @Override
                    public void onOptionSelected(int which, DialogInterface dialog) {
                        String value = getGraduationYears()[which];
                        ((TextView) findViewById(R.id.graduation_edit_id)).setText(value);
                        // Drops the trailing year character and appends a fixed month and day. An
                        // option of year Y plus that character becomes "Y-06-30".
                        String date = value.substring(0, value.length() - 1) + "-06-30";
                        RegistrationManager.getInstance().putParam("graduation_date", date);
                    }
                })
                .show(getSupportFragmentManager(), "selection");
    }
    /**
     * Checks run in order: name, school, email presence, then email format. Each failure toasts
     * and returns, but params already stored by earlier checks stay in RegistrationManager. Phone
     * is stored without a check, and validateFields still has to pass before anything is sent.
     */
    private void submitInfo(){
        final EditText realname = (EditText) findViewById(R.id.realname_edit_id);
        String realnameStr = realname.getEditableText().toString();
        if(TextUtils.isEmpty(realnameStr)){
        	CommonUtils.showToast("真实姓名不能为空", this);
        	return;
        }else{
            RegistrationManager.getInstance().putParam("name", realnameStr);
            //修改名字标记
            if(!realnameStr.equals(LoginManager.getInstance().getUser().getName())){
                // Flags a rename only when the text differs from the logged-in user's current
                // name.
                RegistrationManager.getInstance().putData("nameChanged",1);
            }
        }

        final EditText university = (EditText) findViewById(R.id.university_edit_id);
        String college = university.getEditableText().toString();
        if(TextUtils.isEmpty(college)){
        	CommonUtils.showToast("学校不能为空", this);
        	return;
        }else{
            RegistrationManager.getInstance().putData("college", college);
            RegistrationManager.getInstance().putParam("college_name",college);
        }

        final EditText email = (EditText) findViewById(R.id.email_edit_id);
        String emailStr = email.getEditableText().toString();
        
        if(TextUtils.isEmpty(emailStr)){
        	CommonUtils.showToast("邮箱不能为空", this);
        	return;
        }else if(!CommonUtils.isEmail(emailStr)){
        	CommonUtils.showToast("邮箱格式不正确", this);
        	return;
        }else{
            RegistrationManager.getInstance().putData("email", emailStr);
            RegistrationManager.getInstance().putData("email", emailStr);
        }
        final EditText phone = (EditText) findViewById(R.id.phone_edit_id);
        String phoneStr = phone.getEditableText().toString();
        
        // An empty phone is accepted here; only the continue button's enabled state depends on it.
        RegistrationManager.getInstance().putData("phone", phoneStr);
        // The progress dialog shown here is hidden in onResult, or reopened by uploadAvatar when
        // an avatar is pending.
        if(validateFields()) {
            showProgress();
            // The picker values kept as params go into the posted body with the fields.
            for (String key : new String[]{"name", "sex", "degree", "major", "major_name", "graduation_date", "college_name"}) {
                // Copies each param into the posted data, so picker values and the name and
                // college set above all reach the request.
                RegistrationManager.getInstance().putData(key, RegistrationManager.getInstance().getParam(key));
            }
            RegistrationManager.getInstance().submitStudentInfo(this);
        }
        
    }
    
    /**
     * Only the four education fields are re-checked, by their displayed text. The first empty one
     * gives a single toast and false.
     */
    private boolean validateFields(){
    	int[] ids = new int[]{
    		R.id.university_edit_id,
    		R.id.major_edit_id,
    		R.id.education_edit_id,
    		R.id.graduation_edit_id
    	};
    	for(int i=0;i<ids.length;i++){
    		if(TextUtils.isEmpty(((TextView) this.findViewById(ids[i])).getText().toString())){
        		CommonUtils.showToast("信息录入不完整", this);
    			return false;
    		}
    	}
    	return true;

    }


    /**
     * Action sheet with two items; position -1 comes from the cancel button and only dismisses the
     * sheet.
     */
    private void showAvatarSheet(){
        //底部弹出框
        alertView = new AlertView("上传头像", null, "取消", null,
                new String[]{"拍照", "从相册中选择"},this, AlertView.Style.ActionSheet, new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The switch below matches nothing for -1, so cancel does nothing beyond the
                // dismiss.
                if (position == -1) {
                    alertView.dismiss();
                }
                switch (position) {
                    case 0:
                    	Toast.makeText(CardInfoEditActivity.this, "拍照", Toast.LENGTH_SHORT).show();
                    	openCamera();
                        break;
                    case 1:
                    	Toast.makeText(CardInfoEditActivity.this, "图库", Toast.LENGTH_SHORT).show();
                    	openGallery();
                        break;
                }
            }
        });
        alertView.show();
        alertView.setCancelable(true);
    }
    
    /**
     * Creates the dialog lazily and reuses it, and never shows it twice.
     */
    private void showProgress(){
        if(progressDialog==null)
            progressDialog = DialogUtils.createProgressDialog(this);
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }
    
    /**
     * Safe to call before any dialog exists; it does nothing then.
     */
    private void hideProgress(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }

    }
    /**
     * True from a successful crop until the upload response arrives; onResult checks it to decide
     * whether the register result uploads or finishes.
     */
    private boolean pendingUpload;
	@Override
	public void onResult(String api, boolean status, String msg) {
		hideProgress();
		RegistrationManager info = RegistrationManager.getInstance();
		
		 // Results for other APIs, such as the base-info load, only hide the progress dialog.
		 if("studentregister".equals(api)){
             // After a successful register a pending avatar is uploaded; its upload handler is
             // what finishes the activity.
             if(pendingUpload && status){
                 uploadAvatar();
             }else if(status){
				user.setPending(true);
                 finish();
             }else{
            	 	CommonUtils.showToast(msg, this);
             }
         }

	}

	//获取年份
	public String[] getGraduationYears(){
		// Gives six labels from three years ahead down to two years back. For a current year Y the
		// list runs Y+3, Y+2, Y+1, Y, Y-1, Y-2, each with the year character appended.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		String[] years = new String[6];
		for(int i = 0;i< 6;i++){
			years[i] = (year + 3 - i) + "年";
		}
		return years;
	}
    
    /**
     * Runs for every watched field and re-checks all eight. Any single empty one disables
     * continue, whichever field changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
		boolean nameEmpty = TextUtils.isEmpty(realnameEdit.getEditableText().toString());
		boolean sexEmpty = TextUtils.isEmpty(sexTV.getText().toString());
		boolean universityEmpty = TextUtils.isEmpty(universityEdit.getText().toString()) ;
		boolean majorEmpty = TextUtils.isEmpty(majorTV.getText().toString());
		boolean graduationEmpty = TextUtils.isEmpty(graduationTV.getText().toString());
		boolean educationEmpty = TextUtils.isEmpty(educationTV.getText().toString());
		boolean emailEmpty = TextUtils.isEmpty(emailEdit.getEditableText().toString());
		boolean phoneEmpty = TextUtils.isEmpty(phoneEdit.getEditableText().toString());

        if(nameEmpty || educationEmpty || graduationEmpty || majorEmpty || sexEmpty  ||universityEmpty || emailEmpty || phoneEmpty){
            continueBtn.setEnabled(false);
        }else{
            continueBtn.setEnabled(true);
        }
    }
	/**
	 * Sets the major text to the stored "major" param value.
	 */
	public void refreshMajor(){
		((TextView) this.findViewById(R.id.major_edit_id)).setText(RegistrationManager.getInstance().getParam("major"));
	}
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }
    /**
     * Posts the avatar as a multipart "file" part to a signed URL built from the user's auth. No
     * request is sent and no dialog shown when the bitmap gives no bytes.
     */
    public void uploadAvatar(){
        ApiUrl api = ApiUrl.resumeUpdate(LoginManager.getInstance().getUser().getAuth(),"face");
        MultipartRequest fileRequest = new MultipartRequest(api.buildSignedUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideProgress();
                Log.e("MyResume","### response : "+s);
                try {
                	// Cleared before parsing, so a response that fails to parse still leaves no
                	// pending upload.
                	pendingUpload = false;
                    JSONObject fileDataJson = new JSONObject(s);
                    String faceUrl = LoginManager.getInstance().getUser().getFaceLargeFullUrl();
                    // An existing URL keeps only its part before the first '?'. Without one, the
                    // address is built from the "filename" field of the response.
                    if(!TextUtils.isEmpty(faceUrl)){
                    	faceUrl = faceUrl.split("\\?")[0];
                    }else{
                    	faceUrl = "http://cdn1.example//user/face/" + fileDataJson.getString("filename");

                    }
                    // A timestamp query makes the URL new, so the disk and memory caches in
                    // loadHeaderImage load the new face instead of the cached one.
                    String newUrl= faceUrl + "?v="+System.currentTimeMillis();
                    LoginManager.getInstance().getUser().setFaceLargeFullUrl(newUrl);
                    LoginManager.getInstance().getUser().setPending(true);
                    finish();

                }catch (Exception e){
                    // A parse failure leaves the activity open with the dialog already hidden.
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	hideProgress();
            CommonUtils.showToast("网络异常", CardInfoEditActivity.this);
            }
        });
        fileRequest.addParam("Connection", "keep-alive");
        MultipartEntity multipartEntity = fileRequest.getEntity();

        // avatarBitmap comes from the crop result path, which also sets pendingUpload.
        byte[] bytes = bitmapToJpegBytes(avatarBitmap);
        if(bytes!=null){
            multipartEntity.addBytesPart("file", bytes);
            showProgress();
            RequestManager.getInstance().addRequest(fileRequest);
        }
    }
    public void openCamera(){
        // With external storage not mounted the camera is never started and the tap does nothing.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!pictureDir.exists()) {
                pictureDir.mkdirs();
            }
            // Named by the current time in milliseconds; the absolute path is saved so the camera
            // result can find the photo.
            File target = new File(pictureDir, System.currentTimeMillis() + ".jpg");
            imagePath = target.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 100);
        }
    }
    public void openGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 200);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception in the three branches is printed and swallowed, so a failed pick leaves
        // the old avatar in place.
        try {
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) {
                    Log.e("MyResume", "获取图片成功，path=" + imagePath);
                    // The camera result carries no data, so the saved imagePath is the only link
                    // to the photo.
                    tempUri = Uri.fromFile(new File(imagePath + "tmp"));
                    cropImage(Uri.fromFile(new File(imagePath)),tempUri);
                }
            } else if (requestCode == 200) {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The gallery URI is turned into a file path only to place the crop output
                    // next to it; the crop reads from the URI itself.
                    String path = UriPathResolver.getPath(getBaseContext(),uri);
                    tempUri = Uri.fromFile(new File(path + "tmp"));
                    cropImage(uri,tempUri);
                }
            }else if(requestCode ==  6709) {
                // result of the crop screen
                if(resultCode == RESULT_OK && tempUri != null){
                    // tempUri must already be set by the camera or gallery branch; without it the
                    // crop result is ignored.
                    grantUriPermission(getPackageName(), tempUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    String path = UriPathResolver.getPath(getBaseContext(),tempUri);
                    Log.e("MyResume", "获取图片成功，path=" + path);
                    showRotatedAvatar(path);
                    // The cropped avatar is not uploaded now; onResult uploads it after the
                    // register call succeeds.
                    pendingUpload = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
	@Override
	public void onClick(View v) {
		// Only the major row sets category, which routes it to the shared selector block after the
		// switch.
		String category = null;
		String title = "";
		switch (v.getId()) {
		case R.id.top_bar_left_image_back:
			this.onBackPressed();
			break;
		case R.id.header_imageview_id:
			showAvatarSheet();
			break;
		case R.id.sex_layout_id:
			showSexPicker();
			break;
		case R.id.major_layout_id:
			category = "major";
			title = "专业";
			break;
		case R.id.education_layout_id:
			showEducationPicker();
			break;
		case R.id.graduation_layout_id:
			showGraduationPicker();
			break;
		case R.id.continue_btn_id:
			submitInfo();
			break;
		default:
			break;
		}
		// Keyboard and focus are cleared first, so the selector fragment appears over a form with
		// no active input.
		if(category!=null){
			hideKeyboard();
			emailEdit.clearFocus();
			realnameEdit.clearFocus();
			universityEdit.clearFocus();
			phoneEdit.clearFocus();
			Fragment f = new SelectorFragment()
	        .setSelectorType(category).setTitle(title);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        ft.setCustomAnimations(R.anim.view_in_alpha_animation, 0, 0, R.anim.view_out_alpha_animation);
	        // The selector is added to the back stack, so back removes it and returns to the form.
	        ft.add(R.id.container, f).addToBackStack("reg_content").commit();			
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_info_edit);
		// Order matters: the progress dialog and load start first, views are bound next, and
		// stored values then fill the bound views.
		initUserData();
		bindViews();
		fillUserInfo();
	}
}
