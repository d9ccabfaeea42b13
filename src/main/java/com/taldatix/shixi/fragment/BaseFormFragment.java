/*
 * Base for form screens. initViews wires the optional more, confirm and title views to onClick,
 * which sends more to a delete-confirmation dialog, confirm to onConfirm and the title to onBack.
 * Back presses go through onBackPressed, which first closes whichever of the two dialogs is
 * showing. Otherwise it runs onBack, which finishes the activity or shows the discard dialog when
 * discardPrompt is set, or, once per setPassThroughBack(true), defers to the base class.
 * Subclasses supply getConfirmMessage, onConfirmDelete and onConfirm, and showLoading and
 * hideLoading share one lazily created loading dialog.
 */
package com.taldatix.shixi.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.DialogUtils;

/**
 * Base class for forms's fragments.
 */
public abstract class BaseFormFragment extends BaseFragment implements View.OnClickListener{

	private View confirmButton;
	private View moreButton;
	private TextView titleText;
	private boolean discardPrompt = false;
	private AlertDialog confirmDialog;
	private AlertDialog discardDialog;
	/**
	 * One-shot flag: onBackPressed clears it after handing a single back press to the base class.
	 */
	private boolean passThroughBack = false;
	private Dialog loadingDialog;
	
	/**
	 * The dialog is built on the first call and reused, so getConfirmMessage is read only once; a
	 * message that changes later is not shown.
	 */
	private void showConfirmDialog(){
		if(confirmDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage(getConfirmMessage());
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onConfirmDelete();
				}
			});
			builder.setNegativeButton("取消", null);
			confirmDialog = builder.create();
		}
		confirmDialog.show();
	}
	
	public void showLoading(){
		if(loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(getContext());
		}
		loadingDialog.show();
	}
	
	/**
	 * Each view is optional; a layout without one leaves that field null, and onClick then never
	 * matches it.
	 */
	@Override
	public void initViews(View contentView) {
		moreButton = contentView.findViewById(R.id.more_action_btn_id);
		confirmButton = contentView.findViewById(R.id.sure_btn_id);
		View titleViewId = contentView.findViewById(R.id.top_bar_left_text_title_id);
		
		if(moreButton != null){
			moreButton.setOnClickListener(this);
		}
		if(confirmButton != null) {
			confirmButton.setOnClickListener(this);
		}
		if(titleViewId != null){
			titleText = (TextView)titleViewId;
			titleText.setOnClickListener(this);
		}
	}

	public void hideKeyboard(InputMethodManager imManager, EditText editText, AlertView alertView) {
		imManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		alertView.setMarginBottom(0);
	}
	
	public void setTitle(String title){
		if(titleText != null){
			titleText.setText(title);
		}
	}
	
	public void setDiscardPrompt(boolean discardPrompt){
		this.discardPrompt = discardPrompt;
	}
	
	public boolean textEquals(EditText editText, String compareto){
		return editText.getText().toString().equals(compareto);
	}
	
	public void onConfirm(){
		
	}
	
	public void setPassThroughBack(boolean passThrough){
		this.passThroughBack = passThrough;
	}
	
	public void hideLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	public void hideMoreButton(){
		if(moreButton != null){
			moreButton.setVisibility(View.GONE);
		}
	}
	
	public void onConfirmDelete(){
		
	}

	public String getConfirmMessage() {
		return "确认删除";
	}
	
	/**
	 * Back presses and title taps both land here; with discardPrompt set, the activity finishes
	 * only if the user accepts the discard dialog.
	 */
	public void onBack(){
		if(discardPrompt){
			showDiscardDialog();
		} else {
			getActivity().finish();
		}
	}
	
	public void showDiscardDialog(){
		if(discardDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("是否放弃修改？");
			builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			builder.setNegativeButton("继续编辑", null);
			discardDialog = builder.create();
		}
		discardDialog.show();
	}
	
	/**
	 * Returns true (consumed) whenever a dialog was closed or onBack ran; only the pass-through
	 * branch lets BaseFragment decide, and it returns false there.
	 */
	@Override
	public boolean onBackPressed() {
		if(confirmDialog != null && confirmDialog.isShowing()){
			confirmDialog.dismiss();
		} else if(discardDialog != null && discardDialog.isShowing()){
			discardDialog.dismiss();
		} else {
			if(!passThroughBack){
				onBack();
				return true;
			} else {
				passThroughBack = false;
				return super.onBackPressed();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the stored views, so a click from any other view does
		// nothing.
		if(v == moreButton){
			showConfirmDialog();
		} else if(v == confirmButton){
			onConfirm();
		} else if(v == titleText){
			onBack();
		}
	}
}
