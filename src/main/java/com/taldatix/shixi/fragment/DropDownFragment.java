/*
 * Base for list fragments whose list sits inside a DropDownMenu. setupDropDownMenu, run from
 * initViews once contentView exists, inflates the list table, wires its refresh button,
 * swipe-refresh and footer, puts it into the menu, and forwards open and close events to an
 * optional listener. onResume gives the menu a target view when the host activity implements
 * MenuTargetHost.
 */
package com.taldatix.shixi.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatix.shixi.HomeActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.DropDownMenu;

public class DropDownFragment extends BaseListFragment {

	protected DropDownMenu dropDownMenu;
	protected OnMenuToggleListener menuListener;

	public void setupDropDownMenu() {
		dropDownMenu = (DropDownMenu) contentView.findViewById(R.id.drop_down_menu);

		// The inflated table, not the fragment layout itself, holds the swipe-refresh view and
		// footer, so both are initialised on it.
		View menuTable = LayoutInflater.from(getActivity()).inflate(R.layout.menu_table_content_layout, null);
		menuTable.findViewById(R.id.go_refresh_btn).setOnClickListener(this);
		initSwipeRefresh(menuTable);
		initFooter(menuTable);

		dropDownMenu.setContentView(menuTable);
		dropDownMenu.setOnOpenAndCloseMenuListener(new DropDownMenu.OnOpenCloseListener() {
			@Override
			public void onOpen() {
				// The listener is optional; with none set, open and close events go nowhere.
				if (menuListener != null) {
					menuListener.onMenuToggled(true);
				}
			}

			@Override
			public void onClose() {
				if (menuListener != null) {
					menuListener.onMenuToggled(false);
				}
			}
		});
	}

	public void selectMenuTab(int tabIndex) {
		if (dropDownMenu != null) {
            // Ignored until setupDropDownMenu has run.
            dropDownMenu.showPopup(tabIndex);
        }
	}

	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);

		setupDropDownMenu();
	}

	public void setMenuListener(OnMenuToggleListener listener) {
		menuListener = listener;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();

		// Shows cached data as soon as the view exists.
		reloadFromCache();
	}

	public void closeMenu() {
		// Closes only when a tab is selected, that is when the menu is open.
		if (dropDownMenu != null && dropDownMenu.isTabSelected()) {
            dropDownMenu.closeMenu();
        }
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_menu_table;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.go_refresh_btn: {
                // Scrolls the list back to its top.
                recyclerView.smoothScrollToPosition(0);
                break;
            }
			case R.id.chat_image: {
				HomeActivity activity = (HomeActivity) getActivity();
				if (activity != null) {
					activity.handleMenuClick(null, 8);
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (dropDownMenu != null && getActivity() instanceof MenuTargetHost) {
			// Re-read on every resume so the menu points at the current host's target view.
			dropDownMenu.setMenuTargetView(((MenuTargetHost) getActivity()).getMenuTargetView());
		}
	}

	public interface MenuTargetHost {
		ViewGroup getMenuTargetView();
	}

	public interface OnMenuToggleListener {
		void onMenuToggled(boolean opened);
	}
}
