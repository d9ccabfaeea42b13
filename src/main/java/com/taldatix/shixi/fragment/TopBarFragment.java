/*
 * Generic top-bar fragment configured from outside: the layout id and title are set through
 * chainable setters before the view is built. initViews then finds the title, left text and more
 * button and wires their clicks. Tapping the left text or the title goes back, and the more button
 * calls onMoreClick, an empty hook for subclasses.
 */
package com.taldatix.shixi.fragment;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taldatix.shixi.R;

/**
 * 带有TopBar的Fragment
 */
public class TopBarFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Returned by getLayoutId; it stays 0 unless setLayoutId is called first.
     */
    private int layoutId;
    private String title;
    private TextView leftTextView;
    private TextView titleView;
    private ImageButton moreButton;

    public void initTopBar()
    {
        if (leftTextView != null)
        {
            leftTextView.setOnClickListener(this);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }

        // Returning true consumes touches that reach the root without a child handling them, so
        // they do not pass through to views beneath this layout.
        getContentView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
    }

    /**
     * The views must be looked up before initTopBar uses them.
     */
    @Override
    public void initViews(View contentView)
    {
        this.initTopBarViews();
        this.initTopBar();
    }

    @Override
    public int getLayoutId()
    {
        return this.layoutId;
    }

    public Fragment setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Before the view exists the title is only stored, and initTopBar applies it later. Afterwards
     * this call updates the view directly.
     */
    public Fragment setTitle(String title)
    {
        this.title = title;
        if (this.titleView != null)
        {
            this.titleView.setText(title);
        }
        return this;
    }

    public void setLeftDrawable(int leftDrawable)
    {
        if (this.leftTextView != null)
        {
            this.leftTextView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, 0, 0);
        }
    }

    public void setLeftText(String text)
    {
        if (this.leftTextView != null)
        {
            this.leftTextView.setText(text);
        }
    }

    public void onMoreClick()
    {
    }

    public void initTopBarViews()
    {
        titleView = (TextView) getContentView().findViewById(R.id.top_bar_title_id);
        leftTextView = (TextView) getContentView().findViewById(R.id.top_bar_left_text_title_id);
        moreButton = (ImageButton) getContentView().findViewById(R.id.top_bar_more_action_btn_id);
        if (moreButton != null)
        {
            moreButton.setOnClickListener(this);
        }
        if (leftTextView != null)
        {
            leftTextView.setOnClickListener(this);
        }
    }

    public View getTitleView()
    {
        return titleView;
    }

    @Override
    public void onClick(View view)
    {
        if (view == leftTextView || view == titleView)
        {
            this.goBack();
        } else if (view == moreButton)
        {
            this.onMoreClick();
        }
    }

    /**
     * Sliding is disabled before the base onResume runs.
     */
    @Override
    public void onResume()
    {
        if (getSlidingActivity() != null)
        {
            getSlidingActivity().getSlidingMenu().setSlidingEnabled(false);
        }
        super.onResume();
    }

    public void goBack()
    {
        this.getActivity().onBackPressed();
    }

    public void hideLeftText()
    {
        if (leftTextView != null)
        {
            leftTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the layout to contain the more button, since moreButton is used here without a null
     * check.
     */
    public void showMoreButton()
    {
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Never returns null: an unset title gives an empty string.
     */
    public String getTitle()
    {
        if (title != null)
        {
            return title;
        }
        return "";
    }
}
