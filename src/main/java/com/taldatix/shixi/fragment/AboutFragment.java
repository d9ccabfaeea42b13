/*
 * Shows the about screen from three text views: initViews finds them and fills in the version name
 * from CommonUtils. onViewCreated then sets the site title and the body text, both parsed as HTML,
 * and the top bar's left text. The body comes from readAboutText, which reads the "about" asset.
 */
package com.taldatix.shixi.fragment;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutFragment extends TopBarFragment {


	private TextView infoView;

	private TextView webTitleView;

	private TextView versionView;

	@Override
	public void initTopBar() {
		super.initTopBar();
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

		webTitleView =  (TextView)view.findViewById(R.id.main_page_web_title_id);
		versionView = (TextView)view.findViewById(R.id.version_title_id);
		infoView =  (TextView)view.findViewById(R.id.about_info_text_view_id);
		// The version text is set here rather than in onViewCreated, right after versionView has
		// been looked up.
		versionView.setText(CommonUtils.getVersionName(getActivity()));
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();

		webTitleView.setText(Html.fromHtml("官网:<a href=\"http://www.company.example\">www.company.example</a>"));
		// The asset text goes through Html.fromHtml, so any markup in the file sets the layout and
		// styling of the body.
		infoView.setText(Html.fromHtml(readAboutText()));

		setLeftText("关于我们");
	}

	@Override
	public int getLayoutId() {
		return R.layout.about_show_layout;
	}


	/**
	 * Joins the asset's lines with no separator, because readLine drops the line breaks; for
	 * example, lines "a" and "b" become "ab". If opening or reading fails, the stack trace is
	 * printed and the method returns the empty string, so the body shows nothing. The reader is
	 * closed in finally whether or not reading succeeded.
	 */
	private String readAboutText(){

		String str = "";
		BufferedReader bufferedReader = null;
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(getActivity().getAssets().open("about"));
			bufferedReader = new BufferedReader(inputStreamReader);
			String line = "";

			line = bufferedReader.readLine();
			StringBuilder builder = new StringBuilder();
			while (line != null){
				builder.append(line);
				line = bufferedReader.readLine();
			}

			str = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return str;
	}
}
