package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.R;

public class EmailAutoCompleteTextView extends AutoCompleteTextView {
		/**
		 * Each entry starts with '@', which is what lets the filter term '@' match all of them.
		 */
		private String[] emailSuffixes = {"@qq.com", "@163.com", "@gmail.com", "@hotmail.com", "@126.com"};

		public EmailAutoCompleteTextView(Context context, AttributeSet attrs,
										 int defStyle) {
			super(context, attrs, defStyle);
			setupAdapter(context);
		}

		public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setupAdapter(context);
		}

		public EmailAutoCompleteTextView(Context context) {
			super(context);
			setupAdapter(context);
		}
		/**
		 * Shared by all constructors; attaches the suffix adapter and a focus listener that
		 * filters again on focus gain and validates on focus loss.
		 */
		private void setupAdapter(final Context context){
			SuffixAdapter adapter = new SuffixAdapter(context, R.layout.auto_complete_item, emailSuffixes);
			setAdapter(adapter);
			//填写邮箱的名字，下拉列表立即显示
			setThreshold(1);
			setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						String text = EmailAutoCompleteTextView.this.getText().toString();
						if (!"".equals(text)) {
							// Calls performFiltering directly, bypassing enoughToFilter, so
							// suggestions are refreshed on focus even when the text has no '@'.
							performFiltering(text, 0);
						}
					} else {
						// 校验邮箱格式
						String email = ((EmailAutoCompleteTextView) v).getText().toString();
						// Accepts optional surrounding spaces, a local part of word characters
						// with dot or hyphen segments, domain labels of letters and digits joined
						// by '-' or '.', and a final alphabetic label.
						String regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
						// Empty text is never flagged; the toast's only content is a plain red
						// ImageView.
						if (email != null && !TextUtils.isEmpty(email) && !email.matches(regex)) {
							Toast toast = new Toast(context);
							ImageView view = new ImageView(context);
							view.setBackgroundColor(Color.RED);
							toast.setView(view);
							toast.show();
						} else if (!TextUtils.isEmpty(email)) {
						}
					}
				}
			});
		}
		/**
		 * Replaces the threshold check: filtering runs only while the text contains '@', so
		 * setThreshold has no effect here.
		 */
		@Override
		public boolean enoughToFilter() {
			/**
			 * 只拦截@标志出来，其余将过滤掉
			 */
			String text = getText().toString();
			return text.contains("@");//当前文本包含@
		}

		@Override
		protected void performFiltering(CharSequence text, int keyCode) {
			String filterText = text.toString();
			// Without '@', a name that fits the user-name pattern filters on '@' alone so every
			// suffix qualifies, and anything else closes the list; with '@', only the part from
			// the first '@' onward is used as the filter prefix.
			int index = filterText.indexOf("@");
			if (index == -1) {
				String name = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*$";
				/**
				 * 符合规则的用户名，弹出提示
				 */
				if (filterText.matches(name)) {
					super.performFiltering("@", keyCode);
				} else {
					dismissDropDown();
				}
			} else {
				filterText = filterText.substring(index);
				// filterText以@开头
				super.performFiltering(filterText, keyCode);
			}
		}

		@Override
		protected void replaceText(CharSequence text) {
			String filterText = getText().toString();
			int index = filterText.indexOf("@");
			if (index != -1) {
				filterText = filterText.substring(0, index);
			}
			filterText += text;
			super.replaceText(filterText);
		}

		/**
		 * 设置邮箱下拉项
		 */
		public void setAdapterString(String[] emails) {
			// A null or empty array is ignored and the current list stays.
			if (emails != null && emails.length > 0) {
				emailSuffixes = emails;
				setAdapter(new SuffixAdapter(getContext(), R.layout.auto_complete_item, emailSuffixes));
			}
		}

		private class SuffixAdapter extends ArrayAdapter<String> {
			public SuffixAdapter(Context context, int resource,
								 String[] objects) {
				super(context, resource, objects);
			}

			@Override
			public Filter getFilter() {
				return super.getFilter();
			}

			/**
			 * Each row shows the current text up to the first '@' followed by the suffix at
			 * position, so the rows follow what the user types.
			 */
			@Override
			public View getView(final int position, View convertView,
								final ViewGroup parent) {
				/**
				 * 加载下拉自定义样式
				 */
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.auto_complete_item, null);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				String email = EmailAutoCompleteTextView.this.getText().toString();
				int index = email.indexOf("@");
				email = email.substring(0, index != -1 ? index : email.length());//content 分段
				tv.setText(email + (CharSequence) getItem(position));
				return convertView;
			}
		}
}
