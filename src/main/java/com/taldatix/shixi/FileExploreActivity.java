/*
 * Reuses the library's FilePickerActivity as it is; onCreate only defers to the parent, so all
 * picking comes from the library.
 */
package com.taldatix.shixi;

import android.os.Bundle;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

/**
 * 浏览文件及文件夹的Activity
 */
public class FileExploreActivity extends FilePickerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
