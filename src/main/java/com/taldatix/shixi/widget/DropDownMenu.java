/*
 * Builds a vertical layout with a horizontal tab bar, a thin underline and a content frame, and
 * shows a pop-up panel below the tabs when a tab is clicked. Tabs come from a MenuAdapter, which
 * supplies titles, types, content views and optional tab decoration. Type 0 tabs open
 * popupContainer inside a separate menuTargetView; clicks on other types go to
 * OnNoMenuTabClickListener when one is set. selectedTab holds the open tab, or -1 when closed, and
 * is shared by onTabClick, closeMenu and setTabText. setContentView must run before a tab is
 * clicked because it creates maskView and popupContainer, and setMenuTargetView supplies the host
 * for the pop-up.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {
	/**
	 * Static, so every DropDownMenu shares one value; each constructor overwrites it from its own
	 * attributes (default 2) before handing it to tabDrawables.
	 */
	private static int columnCount = 2;
	private LinearLayout tabBar;
	private View maskView;
	private LinearLayout popupContainer;
	private ViewGroup menuTargetView;
	/**
	 * Read by getPopupChild: a tab's position in this list is the index of its content inside
	 * popupContainer.
	 */
	List<View> contentViews = new ArrayList<View>();
	/**
	 * Open tab: a position in tabViews when an adapter is set, a tabBar child index otherwise; -1
	 * means no tab is open.
	 */
	private int selectedTab = -1;
	private View tabBarDivider;
	private FrameLayout contentContainer;
	/**
	 * -1 is passed as the default attribute value and later used as each divider's height, where
	 * -1 equals LayoutParams.MATCH_PARENT.
	 */
	private float dividerHeight = -1f;
	private int dividerColor = 0xFFCCCCCC;
	private int selectedColor = 0xFF890C85;
	private int unselectedColor = 0xFF111111;
	private int maskColor = 0x88888888;
	private int textSize = 14;
	/**
	 * Flipped only by toggleOpen and passed on to OnNoMenuTabClickListener; whether the pop-up is
	 * showing is tracked by selectedTab instead.
	 */
	private boolean menuOpen = false;
	private DrawableSlots tabDrawables;
	private MenuAdapter adapter;
	private OnNoMenuTabClickListener noMenuTabListener;
	private OnOpenCloseListener openCloseListener;
	private OnShowMenuListener showMenuListener;
	/**
	 * Tab views in adapter order, without the dividers that sit between them in tabBar; filled by
	 * updateTabs.
	 */
	private ArrayList<View> tabViews;

	private int selectedIconRes;
	private int unselectedIconRes;
	private int selectorIconRes;
	private boolean useSelectedColor;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropDownMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		// Attributes are read by position in the DropDownMenu styleable array, so indices 0 to 12
		// must match the order declared there.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
		int underlineColor = a.getColor(0, 0xFFE3E3E3);
		dividerColor = a.getColor(1, dividerColor);
		selectedColor = a.getColor(2, selectedColor);
		unselectedColor = a.getColor(3, unselectedColor);
		int menuBackgroundColor = a.getColor(4, 0xffffffff);
		maskColor = a.getColor(5, maskColor);
		textSize = a.getDimensionPixelSize(6, textSize);
		// Cast to int so the -1 default comes back unchanged when the attribute is absent.
		dividerHeight = a.getDimensionPixelSize(10, (int) dividerHeight);
		selectedIconRes = a.getResourceId(7, R.drawable.icon_menu_down_choose);
		unselectedIconRes = a.getResourceId(8, R.drawable.icon_menu_down_grey);
		selectorIconRes = a.getResourceId(9, R.drawable.dropmenu_arrow_icon_selector);
		useSelectedColor = a.getBoolean(11, false);
		columnCount = a.getInt(12, columnCount);
		a.recycle();
		tabDrawables = new DrawableSlots(getContext());
		tabDrawables.setDrawable(columnCount, unselectedIconRes);
		tabBar = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabBar.setOrientation(HORIZONTAL);
		tabBar.setBackgroundColor(menuBackgroundColor);
		tabBar.setLayoutParams(params);
		// Children sit at fixed indices: tab bar 0, underline 1, content frame 2.
		addView(tabBar, 0);
		tabBarDivider = new View(getContext());
		tabBarDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(0.5f)));
		tabBarDivider.setBackgroundColor(underlineColor);
		addView(tabBarDivider, 1);
		contentContainer = new FrameLayout(context);
		contentContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentContainer, 2);
		menuOpen = false;
	}

	/**
	 * Finds the tv_tab child, which must be a CustomArrowTextView for the cast, and reapplies the
	 * configured icon resources on every lookup, plus the selected color when useSelectedColor is
	 * set.
	 */
	private TextView getTabTextView(View tab) {
		CustomArrowTextView tv1 = (CustomArrowTextView) tab.findViewById(R.id.tv_tab);
		tv1.setSelectedIcon(selectedIconRes);
		tv1.setUnselectedIcon(unselectedIconRes);
		tv1.setSelectorIcon(selectorIconRes);
		if (useSelectedColor) {
			tv1.setSelectedColor(selectedColor);
		}
		return tv1;
	}

	/**
	 * Inflates one tab with width 0 and weight 1 so all tabs split the bar evenly; it appends the
	 * tab to tabBar itself and returns it so updateTabs can record it.
	 */
	private View createTab(String tabTitle, int tabType) {
		View tab = inflate(getContext(), R.layout.tab_item, null);
		tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		TextView tv1 = getTabTextView(tab);
		tv1.setGravity(Gravity.CENTER_VERTICAL);
		tv1.setText(tabTitle);
		tv1.setTextColor(unselectedColor);
		// textSize comes from getDimensionPixelSize and is therefore already in pixels, hence
		// COMPLEX_UNIT_PX.
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Only type 0 tabs get the four drawable slots, applied in left, top, right, bottom order.
		if (tabType == 0) {
			tv1.setCompoundDrawablesWithIntrinsicBounds(tabDrawables.firstDrawable, tabDrawables.secondDrawable, tabDrawables.thirdDrawable, tabDrawables.fourthDrawable);
		}
		tabBar.addView(tab);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabClick(v);
			}
		});
		return tab;
	}

	/**
	 * With an adapter it walks tabViews: clicking the open tab closes it, clicking another tab
	 * opens its content or, for a non-zero type, asks noMenuTabListener whether the tab becomes
	 * selected, and every other tab is redrawn as unselected. Without an adapter it steps through
	 * tabBar by two to skip dividers and shows or hides popupContainer children found through
	 * getPopupChild.
	 */
	private void onTabClick(View tab) {
		TextView tv1;
		if (adapter != null) {
			for (int i = 0; i < tabViews.size(); i++) {
				View v = tabViews.get(i);
				if (v == tab) {
					if (selectedTab == i) {
						closeMenu();
						if (adapter.getTabType(i) != 0 && noMenuTabListener != null) {
							// On a repeat click of a non-menu tab the listener receives menuOpen
							// unchanged; returning false ends the loop, so later tabs are not
							// redecorated.
							if (!noMenuTabListener.onTabClick(tab, menuOpen)) {
								return;
							}
						}
					} else {
						// Type 0: show the pop-up host and the mask; the enter animations run only
						// when opening from the closed state (selectedTab -1), not when switching
						// from one tab to another.
						if (adapter.getTabType(i) == 0) {
							popupContainer.setVisibility(View.VISIBLE);
							ensurePopupShown();
							maskView.setVisibility(View.VISIBLE);
							if (selectedTab == -1) {
								popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
								maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
							}
						} else {
							// Non-menu tab: the pop-up host, its container and the mask are all
							// hidden.
							hidePopup();
							popupContainer.setVisibility(View.GONE);
							maskView.setVisibility(View.GONE);
						}
						// The current content view is handed to the adapter as a reuse candidate
						// before the container is cleared.
						View old = null;
						if (popupContainer.getChildCount() > 0) {
							old = popupContainer.getChildAt(0);
						}
						popupContainer.removeAllViews();
						popupContainer.setBackgroundColor(0);
						View contentView = adapter.getContentView(i, old, popupContainer);
						// Content is attached only for a type 0 tab with a non-null view;
						// otherwise the mask stays hidden.
						if (contentView != null && adapter.getTabType(i) == 0) {
							popupContainer.addView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						} else {
							maskView.setVisibility(View.GONE);
						}

						tv1 = (TextView) v.findViewById(R.id.tv_tab);
						boolean canOpen = true;
						if (adapter.getTabType(i) != 0 && noMenuTabListener != null) {
							// Here the listener receives menuOpen negated; when it returns false
							// selectedTab becomes -1, so the next click on this tab goes through
							// this branch again rather than closing.
							canOpen = noMenuTabListener.onTabClick(tab, !menuOpen);
						}
						if (canOpen) {
							selectedTab = i;
						} else {
							selectedTab = -1;
						}

						// decorateTab returning true means the adapter styled the tab itself;
						// otherwise a type 0 tab gets the selected icon in the right slot, and the
						// selected color only if it was allowed to open.
						if (!adapter.decorateTab(tv1, true, i) && adapter.getTabType(i) == 0) {
							if (canOpen) {
								tv1.setTextColor(selectedColor);
							}
							tv1.setCompoundDrawablesWithIntrinsicBounds(tabDrawables.firstDrawable, tabDrawables.secondDrawable, getContext().getResources().getDrawable(selectedIconRes), tabDrawables.fourthDrawable);
						}
					}
				} else {
					tv1 = (TextView) v.findViewById(R.id.tv_tab);
					if (tv1 != null) {
						// Each tab other than the clicked one gets the unselected color and, for
						// type 0, the default drawables, unless the adapter decorates it.
						if (!adapter.decorateTab(tv1, false, i)) {
							tv1.setTextColor(unselectedColor);
							if (adapter.getTabType(i) == 0) {
								tv1.setCompoundDrawablesWithIntrinsicBounds(tabDrawables.firstDrawable, tabDrawables.secondDrawable, tabDrawables.thirdDrawable, tabDrawables.fourthDrawable);
								tv1.setSelected(tv1.isSelected());
							}
						}
					}
				}
			}
		} else {
			// Without an adapter, tabs and dividers alternate in tabBar, so i takes only even
			// indices (0, 2, 4 for three tabs) and selectedTab stores that child index.
			for (int i = 0; i < tabBar.getChildCount(); i += 2) {
				if (tab == tabBar.getChildAt(i)) {
					if (selectedTab == i) {
						closeMenu();
					} else {
						if (selectedTab == -1) {
							popupContainer.setVisibility(View.VISIBLE);
							popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
							maskView.setVisibility(View.VISIBLE);
							maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
						}
						if (adapter != null) {
							View old = null;
							if (popupContainer.getChildCount() > 0) {
								old = popupContainer.getChildAt(0);
							}
							popupContainer.setVisibility(View.VISIBLE);
							popupContainer.removeAllViews();
							popupContainer.setBackgroundColor(Color.WHITE);
							View contentView = adapter.getContentView(i, old, popupContainer);
							contentView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							contentView.setBackgroundColor(Color.WHITE);
							popupContainer.addView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
							popupContainer.requestLayout();
						} else {
							// Looks up this tab's content in popupContainer through contentViews
							// and reveals it; the content of every other tab is hidden in the else
							// branch below.
							View contentView = getPopupChild(tabBar.getChildAt(i));
							if (contentView != null) {
								contentView.setVisibility(View.VISIBLE);
							}
						}
						selectedTab = i;
						tv1 = getTabTextView(tabBar.getChildAt(i));
						tv1.setTextColor(selectedColor);
						tv1.setCompoundDrawablesWithIntrinsicBounds(tabDrawables.firstDrawable, tabDrawables.secondDrawable, getContext().getResources().getDrawable(selectedIconRes), tabDrawables.fourthDrawable);
					}
				} else {
					tv1 = getTabTextView(tabBar.getChildAt(i));
					if (tv1 != null) {
						tv1.setTextColor(unselectedColor);
					}
					if (adapter != null) {
						if (popupContainer.getChildCount() > 0) {
							popupContainer.getChildAt(0).setVisibility(View.GONE);
						}
					} else {
						View contentView = getPopupChild(tabBar.getChildAt(i));
						if (contentView != null) {
							if (tv1 != null) {
								tv1.setCompoundDrawablesWithIntrinsicBounds(tabDrawables.firstDrawable, tabDrawables.secondDrawable, tabDrawables.thirdDrawable, tabDrawables.fourthDrawable);
							}
							contentView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the popupContainer child at the same position as tab in contentViews, or null when
	 * tab is not in the list.
	 */
	private View getPopupChild(View tab) {

		if (contentViews.contains(tab)) {
			int index = contentViews.indexOf(tab);
			return popupContainer.getChildAt(index);
		}
		return null;
	}

	/**
	 * Rebuilds the bar from the adapter: it clears tabViews and tabBar, then adds each tab
	 * followed by a divider except after the last, giving 2n-1 children for n tabs (5 for 3). Does
	 * nothing without an adapter.
	 */
	private void updateTabs() {
		if (adapter != null) {
			if (tabViews == null) {
				tabViews = new ArrayList<View>();
			}
			tabViews.clear();
			int count = adapter.getTabCount();
			tabBar.removeAllViews();
			for (int i = 0; i < count; i++) {
				View tab = createTab(adapter.getTabTitle(i), adapter.getTabType(i));
				if (i < count - 1) {
					tabBar.addView(getDividerView());
				}
				tabViews.add(tab);
			}
		}
	}

	/**
	 * Places the pop-up in menuTargetView unless showMenuListener exists and its canShowMenu
	 * returns true. The offset is taken from the parent's top, so this view must already have a
	 * parent View.
	 */
	private void ensurePopupShown() {
		if (showMenuListener == null || !showMenuListener.canShowMenu()) {
			showPopup(((View) getParent()).getTop());
		}
	}

	/**
	 * If menuTargetView is visible it is hidden with the mask-out animation; then popupContainer
	 * is detached by removing all of the host's children and the host's click listener is dropped.
	 * showPopup re-adds popupContainer once the host is empty. Does nothing until
	 * setMenuTargetView has run.
	 */
	private void hidePopup() {
		if (menuTargetView != null) {
			if (menuTargetView.getVisibility() != View.GONE) {
				menuTargetView.setVisibility(View.GONE);
				menuTargetView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
			}
			popupContainer.setVisibility(View.GONE);
			menuTargetView.setOnClickListener(null);
			menuTargetView.removeAllViews();
			menuTargetView.requestLayout();
		}
	}

	/**
	 * Builds a 0.5dp wide vertical divider of height dividerHeight; with the -1 default it matches
	 * the bar's height.
	 */
	private View getDividerView() {
		View v = new View(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(0.5f), (int) dividerHeight);
		params.gravity = Gravity.CENTER_VERTICAL;
		v.setLayoutParams(params);
		v.setBackgroundColor(dividerColor);
		return v;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 0.5dp at density 3.0 gives 1.5
	 * + 0.5 = 2px, at density 2.0 gives 1.0 + 0.5, truncated to 1px.
	 */
	public int dpToPx(float value) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
		return (int) (px + 0.5);
	}

	/**
	 * Resets the open tab's text color. For type 0 tabs, or for every tab when there is no
	 * adapter, it also restores the default drawables and hides the host, container and mask with
	 * exit animations. It then clears selectedTab and calls onClose. Does nothing when no tab is
	 * open, so a second call fires no extra onClose.
	 */
	public void closeMenu() {
		if (selectedTab != -1) {
			TextView tv1;
			if (adapter != null) {
				tv1 = (TextView) tabViews.get(selectedTab).findViewById(R.id.tv_tab);
			} else {
				tv1 = getTabTextView(tabBar.getChildAt(selectedTab));
			}
			tv1.setTextColor(unselectedColor);
			if (adapter == null || adapter.getTabType(selectedTab) == 0) {
				tv1.setCompoundDrawablesWithIntrinsicBounds(tabDrawables.firstDrawable, tabDrawables.secondDrawable, tabDrawables.thirdDrawable, tabDrawables.fourthDrawable);
				tv1.setSelected(tv1.isSelected());
				hidePopup();
				popupContainer.setVisibility(View.GONE);
				popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
				maskView.setVisibility(View.GONE);
				maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
			}
			selectedTab = -1;
			if (openCloseListener != null) {
				openCloseListener.onClose();
			}
		}
	}

	/**
	 * Sets menuTargetView's topMargin to top plus the underline's bottom, e.g. top 200 and bottom
	 * 48 give 248, so its layout params must be MarginLayoutParams. popupContainer is added only
	 * when the host is empty, tapping the host closes the menu, and onOpen fires on every call
	 * once a host is set.
	 */
	public void showPopup(int top) {
		if (menuTargetView != null) {
			ViewGroup.MarginLayoutParams params = (MarginLayoutParams) menuTargetView.getLayoutParams();
			params.topMargin = top + tabBarDivider.getBottom();
			menuTargetView.setLayoutParams(params);
			menuTargetView.setVisibility(View.VISIBLE);
			menuTargetView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
			if (menuTargetView.getChildCount() == 0) {
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				menuTargetView.addView(popupContainer, params2);
			}
			popupContainer.setVisibility(View.VISIBLE);
			menuTargetView.requestLayout();
			menuTargetView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
				}
			});
			if (openCloseListener != null) {
				openCloseListener.onOpen();
			}
		}
	}

	/**
	 * index is a raw tabBar child index; with dividers between tabs, the tab at position p sits at
	 * index 2p.
	 */
	public void setTabTitle(String text, int index) {
		if (index > -1 && index < tabBar.getChildCount()) {
			getTabTextView(tabBar.getChildAt(index)).setText(text);
		}
	}

	public void setTabTitleWithColor(String text, int index, int fontColor) {
		if (index > -1 && index < tabBar.getChildCount()) {
			getTabTextView(tabBar.getChildAt(index)).setText(text);
			getTabTextView(tabBar.getChildAt(index)).setTextColor(fontColor);
		}
	}

	/**
	 * Takes a tab position and doubles it to skip dividers, so position 2 maps to child 4.
	 * Clickability is changed only when that index is in range, and getTabTextAt checks the range
	 * again before activating the text.
	 */
	public void setTabEnabled(boolean isEnable, int index) {
		if (index * 2 < tabBar.getChildCount()) {
			tabBar.getChildAt(index * 2).setClickable(isEnable);
		}
		TextView tv = getTabTextAt(index * 2);
		if (tv != null) {
			tv.setActivated(isEnable);
		}
	}

	public TextView getTabTextAt(int index) {
		if (index > -1 && index < tabBar.getChildCount()) {
			return getTabTextView(tabBar.getChildAt(index));
		}
		return null;
	}

	/**
	 * Only flips the flag passed to OnNoMenuTabClickListener; the pop-up is neither opened nor
	 * closed.
	 */
	public void toggleOpen() {
		this.menuOpen = !this.menuOpen;
	}

	public boolean isTabSelected() {
		return selectedTab != -1;
	}

	/**
	 * Adds the page content at the bottom of contentContainer and creates maskView, which closes
	 * the menu on tap, and popupContainer, both hidden. Must run before any tab is clicked or the
	 * pop-up is shown.
	 */
	public void setContentView(View view) {
		if (contentContainer != null) {
			contentContainer.addView(view, 0);
			maskView = new View(getContext());
			maskView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			maskView.setBackgroundColor(maskColor);
			maskView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeMenu();
				}
			});
			maskView.setVisibility(View.GONE);
			popupContainer = new LinearLayout(getContext());
			popupContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Setting an adapter rebuilds the tabs at once; getTabCount and getTabTitle are read only
	 * during this rebuild.
	 */
	public void setMenuAdapter(MenuAdapter adapter) {
		this.adapter = adapter;
		updateTabs();
	}

	/**
	 * 设定重新设定show出来的容器
	 */
	public void setMenuTargetView(ViewGroup menuFrameLayout) {
		// Only the first target passed in is kept; later calls leave the stored view in place and
		// just clear it again. Its background takes maskColor.
		if (this.menuTargetView == null) {
			this.menuTargetView = menuFrameLayout;
		}
		this.menuTargetView.removeAllViews();
		this.menuTargetView.setBackgroundColor(this.maskColor);
		this.menuTargetView.requestLayout();
		hidePopup();
	}
	/**
	 * Sets the click listener for tabs without pop up menu content.<br/>
	 * If the listener returns false, the clicked tab is not selected.
	 */
	public void setOnClickNoMenuTabListner(OnNoMenuTabClickListener noMenuTabListener) {
		this.noMenuTabListener = noMenuTabListener;
	}

	public void setOnOpenAndCloseMenuListener(OnOpenCloseListener openCloseListener) {
		this.openCloseListener = openCloseListener;
	}

	public void setOnShowMenuListener(OnShowMenuListener showMenuListener) {
		this.showMenuListener = showMenuListener;
	}

	/**
	 * Steps by two so only tabs are touched, never dividers.
	 */
	public void setTabClickable(boolean isEnable) {
		for (int i = 0; i < tabBar.getChildCount(); i += 2) {
			tabBar.getChildAt(i).setClickable(isEnable);
		}
	}

	/**
	 * Stops before the last child: with 3 tabs and 2 dividers, count is 5 and i takes 0 and 2, so
	 * the tab at index 4 keeps its state. Also sets activated on each affected tab's text.
	 */
	public void setTabClickableWithoutLast(boolean isEnable) {
		int count = tabBar.getChildCount();
		for (int i = 0; i < count - 1; i += 2) {
			View tab = tabBar.getChildAt(i);
			tab.setClickable(isEnable);
			TextView tv = getTabTextView(tab);
			if (tv != null) {
				tv.setActivated(isEnable);
			}
		}
	}

	/**
	 * selectedTab is a tab position with an adapter and a tabBar child index without one.
	 */
	public void setTabText(String text) {
		if (selectedTab != -1) {
			getTabTextView(adapter != null ? tabViews.get(selectedTab) : tabBar.getChildAt(selectedTab)).setText(text);
		}
	}

	/**
	 * Default adapter: no tabs, every tab type 0, no content and no custom decoration; subclasses
	 * override what they need.
	 */
	public static class MenuAdapter {
		public int getTabCount() {
			return 0;
		}
		/**
		 * 0 for a tab with pop up menu content, any other value for a tab without.
		 */
		public int getTabType(int index) {
			return 0;
		}
		/**
		 * Returns the pop up content of the tab at pos.
		 * 
		 * @param popupView
		 *            the content currently shown in the pop up container, or null
		 * @param parent
		 *            the pop up container
		 */
		public View getContentView(int pos, View popupView, View parent) {
			return null;
		}

		/**
		 * Return true when the tab was styled here; false lets DropDownMenu apply its own colors
		 * and icons. opened is true for the clicked tab and false for the others.
		 */
		public boolean decorateTab(TextView tab, boolean opened, int index) {
			return false;
		}

		public String getTabTitle(int index) {
			return null;
		}
	}

	/**
	 * This listener will be called when showing or hiding the drop down menu
	 * content.
	 */
	public interface OnOpenCloseListener {
		public void onClose();

		public void onOpen();
	}

	/**
	 * This listener is called, when one of the tabs without pop up menu
	 * content is clicked. It will not be triggered on a tab with a pop up
	 * content.
	 */
	public interface OnNoMenuTabClickListener {
		/**
		 * @param tab
		 *            the tab clicked
		 * @return true, if the clicked tab shall be selected
		 */
		boolean onTabClick(View tab, boolean opened);
	}

	/**
	 * This will be called before the pop up of a tab with menu content is
	 * shown in the menu target view.
	 */
	public interface OnShowMenuListener {
		/**
		 * @return true, if the pop up shall not be shown in the menu target view.
		 */
		boolean canShowMenu();
	}
}
