/*
 * Shows the detail screen for the item held in ItemCache. It picks a fragment by the item's
 * category string and places it in R.id.container. The "sx" category gets main_bg_color and a
 * light status bar; every other category uses main_color with the default system UI flags. The
 * activity finishes when the cache is empty at create or resume, or when the category matches no
 * branch.
 */
package com.taldatix.shixi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.statusbar.util.StatusBarUtil;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.fragment.CompanyInfoFragment2;
import com.taldatix.shixi.fragment.InfoDetailFragment;
import com.taldatix.shixi.fragment.InfoDetailFragment2;
import com.taldatix.shixi.fragment.PositionDetailFragment;
import com.taldatix.shixi.fragment.XjhInfoFragment;
import com.taldatix.shixi.fragment.ZWInfoFragment;
import com.taldatix.shixi.fragment.detail.ResumeDetailFragment;
import com.taldatix.shixi.fragment.detail.XyzpDetailFragment;
import com.taldatix.shixi.tools.ItemCache;

public class ItemDetailActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_layout);
        InfoItem item = (InfoItem) ItemCache.getInstance().getItem();
        if(item == null){
        	finish();
        }else{
        	Fragment targetFragment = null;
        	int color = ContextCompat.getColor(this,R.color.main_color); 
        	// Categories are compared by exact string. A "zw" item must be a ZWInfoItem, otherwise
        	// the cast fails. For example, "sx" selects PositionDetailFragment and switches the
        	// colour to main_bg_color.
        	if("zw".equals(item.getCategory())){
        		targetFragment = new ZWInfoFragment().setItem((ZWInfoItem)item);
			}else if("xjh".equals(item.getCategory())){
				targetFragment = new XjhInfoFragment().setInfoItem(item);
			}else if("mjfx".equals(item.getCategory())){
				targetFragment = new InfoDetailFragment().setItem(item);
			}else if("gs".equals(item.getCategory())){
				targetFragment = new CompanyInfoFragment2().setCompany(item);
			}else if("zpxx".equals(item.getCategory())){
				targetFragment = new XyzpDetailFragment().setInfoItem(item);
			}else if("xyzp".equals(item.getCategory())){
				targetFragment = new ResumeDetailFragment().setInfoItem(item);
			}else if("zph".equals(item.getCategory())){
				targetFragment = new InfoDetailFragment2().setInfo(item);
			}else if("sx".equals(item.getCategory())){
				targetFragment = new PositionDetailFragment().setInfoItem(item);
				color = ContextCompat.getColor(this,R.color.main_bg_color);
			}
        	// The status bar is styled before the null check, so it is also applied when the
        	// activity is about to finish.
        	StatusBarUtil.setColor(this,color);
            Window window = getWindow();  
                if("sx".equals(item.getCategory())){
                	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
                	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                	window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }else{
                	window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            
        	if(targetFragment == null){
        		finish();
        	}else{
            	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            	ft.replace(R.id.container, targetFragment);
            	ft.commit();
        	}
        }
	}

    /**
     * Checks the cache again, so the screen closes if the item was cleared while the activity was
     * in the background.
     */
    @Override
	protected void onResume() {
		super.onResume();
		InfoItem item = (InfoItem) ItemCache.getInstance().getItem();
        if(item == null){
        	finish();
        }
	}
    
}
