/*
 * Lets the user edit an education major through two rows: one opens a list selector fragment fed
 * by the registration manager, the other opens an alert holding a text field. onCreate fills the
 * labels from the launching intent unless its "isNew" extra is true, and copies the type values
 * into majorValues. The confirm text shows a prebuilt save dialog, and the back text closes the
 * screen. The ll_all2 click path creates alertView and nameEdit, which the alert's item listener
 * and hideInputAndCloseAlert then read, so that path must run before either of them.
 */
package com.taldatix.shixi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.fragment.InfoSelectorFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.RegistrationManager;
import com.taldatix.shixi.widget.SortGridLayout;

import java.util.HashMap;
import java.util.List;

public class EduMajorActivity extends FragmentActivity implements View.OnClickListener {
    private TextView backTitleText, moreActionText;
    private ImageView arrowIcon,arrowIcon2;
    private TextView majorTypeText,majorNameText;
    private SortGridLayout gridLayout, gridLayout2;
    /**
     * Holds the incoming type code and type name under the same keys the intent uses, and is
     * filled only when editing an existing major.
     */
    public HashMap<String, Object> majorValues; //专业

    private String majorTypeName;
    private int majorType;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private InputMethodManager inputMethodManager;
    private EditText nameEdit;
    private AlertView alertView;
    /**
     * Read from the "isNew" extra with a default of false, so a missing extra is treated as
     * editing existing values.
     */
    private boolean isNewMajor;


    /**
     * Both the positive and the negative button end in finish(). The branches differ only in their
     * toast text, and neither writes anything back.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Toast.makeText(EduMajorActivity.this, "确认保存", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Toast.makeText(EduMajorActivity.this, "取消保存", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is built eagerly in onCreate, so dismissing it here keeps a window that is
        // still showing from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_major);

        findViewById(R.id.ll_all).setOnClickListener(this);
        findViewById(R.id.ll_all2).setOnClickListener(this);

        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        majorTypeText = (TextView) findViewById(R.id.tv_majortype);
        majorNameText = (TextView) findViewById(R.id.tv_majorname);
        arrowIcon2 = (ImageView) findViewById(R.id.iv_arrow2);

        gridLayout = (SortGridLayout) findViewById(R.id.sgl_edu_sgl);
        gridLayout2 = (SortGridLayout) findViewById(R.id.sgl_edu_sgl2);

        backTitleText = (TextView) findViewById(R.id.top_bar_left_text_title_id);
        moreActionText = (TextView) findViewById(R.id.more_action_btn_id);

        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        //布局
        moreActionText.setText("确定");
        backTitleText.setText("返回");

        backTitleText.setOnClickListener(this);
        moreActionText.setOnClickListener(this);

        //保存确认提示框
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("是否保存?");
        dialogBuilder.setPositiveButton("确认保存", dialogClickListener);
        dialogBuilder.setNegativeButton("残忍拒绝", dialogClickListener);

        // Created once here and reused by every tap on the confirm text.
        dialog = dialogBuilder.create();

        majorValues = new HashMap<>();
        isNewMajor = getIntent().getBooleanExtra("isNew",false);

        if (isNewMajor) {
            majorTypeText.setText("");
            majorNameText.setText("");
        } else {
            // Defaults to -1 when the extra is absent, so a missing type does not match the 0
            // check below.
            majorType = getIntent().getIntExtra("myMajorType", -1);
            majorTypeName = getIntent().getStringExtra("myMajorTypeName");

            majorValues.put("myMajorType", majorType);
            majorValues.put("myMajorTypeName",majorTypeName);

            // The last line of this branch sets majorNameText again from majorTypeName, so the
            // label finally shows the extra itself.
            if (TextUtils.isEmpty(majorTypeName)) {
                majorNameText.setText("");
            }

            // Only a stored type of 0 clears the type label. Any other value, including the
            // default of -1, leaves the layout's own text.
            if (majorType == 0) {
                majorTypeText.setText("");
            }

            // The type name from the intent is shown in the name row, not in the type row.
            majorNameText.setText(majorTypeName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_action_btn_id:
                dialog.show();
                break;
            case R.id.top_bar_left_text_title_id:
                finish();
                break;
            case R.id.ll_all:
                // The callback is registered before loadBaseInfo is started so that it is in place
                // when the result arrives. It opens the selector whatever isSucceeded reports, and
                // nothing appears until that callback runs.
                RegistrationManager.getInstance().setBaseInfoCallback(new RegistrationManager.ResultListener() {
                    @Override
                    public void onResult(String result, boolean isSucceeded, String errorMessage) {
                        Fragment fragment = new InfoSelectorFragment().setSelectorType("major").setTitle("专业");
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // The alpha animation fades the selector in when it is added and fades it
                        // out when the back stack pops it; the two zero slots mean no animation
                        // for the other views.
                        transaction.setCustomAnimations(R.anim.view_in_alpha_animation, 0, 0, R.anim.view_out_alpha_animation);
                        // Adding rather than replacing keeps the activity's own views under the
                        // container, and the back stack entry lets the back key remove the
                        // selector.
                        transaction.add(R.id.container, fragment).addToBackStack("reg_content").commit();

                        ((InfoSelectorFragment) fragment).setSelectionListener(new InfoSelectorFragment.OnSelectionListener() {
                            @Override
                            public void onSelected(List<InfoSelectorFragment.SelectorItem> list) {
                                // Only the first selected item is used, so the list must hold at
                                // least one entry. An empty title leaves the type label unchanged.
                                String majorTypeName = list.get(0).getTitle();
                                if (!TextUtils.isEmpty(majorTypeName))
                                    majorTypeText.setText(majorTypeName);
                            }
                        });
                    }
                });
                RegistrationManager.getInstance().loadBaseInfo();
                break;
            case R.id.ll_all2:
                // The listener first closes the keyboard. On this alertView, any position other
                // than -1 reads the text field that showInputForm attached; -1 only raises a toast
                // showing that position.
                alertView = new AlertView("提示", "请完善你的个人资料！", "取消", null, new String[]{"完成"}, this, AlertView.Style.Alert, new OnAlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        hideInputAndCloseAlert();

                        if (o == alertView && position != -1) {//完成
                            String content = nameEdit.getText().toString();
                            if (content.isEmpty())
                                Toast.makeText(EduMajorActivity.this, "亲,您的输入为空哦!", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(EduMajorActivity.this, "hello," + content, Toast.LENGTH_SHORT).show();
                        } else if (position == -1)
                            Toast.makeText(EduMajorActivity.this, "点击了第" + position + "个", Toast.LENGTH_SHORT).show();
                    }
                });
                alertView.show();
                // Called after show(). Each call replaces nameEdit, so the listener always reads
                // the field belonging to the latest alert.
                showInputForm(alertView, "请输入你的专业");
                break;
            default:
                break;
        }
    }

    /**
     * Needs nameEdit from showInputForm. Setting the margin to 0 undoes the lift that the focus
     * listener applied, so the alert drops back down.
     */
    private void hideInputAndCloseAlert() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        alertView.setMarginBottom(0);
    }

    /**
     * Inflates the form with no parent, sets up its EditText, stores it in nameEdit and attaches
     * it to the alert. The tag keeps a reference to the added view on the alert.
     */
    public void showInputForm(final AlertView alertView, final String hint) {
        ViewGroup extView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.alertext_form, null);
        nameEdit = (EditText) extView.findViewById(R.id.etName);
        nameEdit.setHint(hint);
        nameEdit.setTextColor(Color.BLACK);
        nameEdit.setHintTextColor(Color.BLACK);

        //获取焦点时候把提示字眼隐藏,失去焦点的时候把输入框中提示字眼显示
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint(hint);
                } else {
                    ((TextView) v).setHint("");
                }

                // isActive() with no argument reports whether the input method is active at all.
                // The alert is lifted by 120 only while it is active and the field has focus, and
                // losing focus always returns the margin to 0.
                boolean showFlag = inputMethodManager.isActive();
                alertView.setMarginBottom(showFlag && hasFocus ? 120 : 0);//设置alertview上移高度
                System.out.println(showFlag);
            }
        });

        alertView.addExtView(extView);
        alertView.setTag(extView);
    }
}
