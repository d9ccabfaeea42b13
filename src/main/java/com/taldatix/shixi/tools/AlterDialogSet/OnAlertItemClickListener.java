package com.taldatix.shixi.tools.AlterDialogSet;

/**
 * Told which button of an AlertView was pressed: o is the AlertView, position the index of the
 * button among the destructive then the other buttons, or -1 for the cancel button.
 */
public interface OnAlertItemClickListener {
    void onItemClick(Object o, int position);
}
