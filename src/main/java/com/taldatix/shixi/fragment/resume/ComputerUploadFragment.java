/*
 * A static instructions page for uploading from a computer; it only gives TitleBarFragment its
 * title and layout.
 */
package com.taldatix.shixi.fragment.resume;

import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.TitleBarFragment;

public class ComputerUploadFragment extends TitleBarFragment {

    @Override
    public String getTitle() {
        return "电脑上传";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload_by_computer;
    }
}
