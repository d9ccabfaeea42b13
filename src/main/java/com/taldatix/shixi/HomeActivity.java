/*
 * Runs the app's main screen: a bottom FragmentTabHost with four tabs, a drop-down menu whose
 * entries open detail screens, and installation of finished APK downloads. onCreate connects to
 * the IM service, registers the download-complete receiver, may start an update check, and builds
 * the tabs through initLayout and initTabs; onDestroy undoes the service connection and the
 * receiver registration. Tab changes cancel pending network requests and restyle the status bar.
 * onResume sends the user to LoginActivity when no cities are loaded or when a stored user is
 * logged out. Once the IM service connects, the activity registers itself on the default EventBus
 * so that onEventMainThread receives unread-message events.
 */
package com.taldatix.shixi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldatix.shixi.fragment.CityGridFragment;
import com.taldatix.shixi.fragment.DiscoveryFragment;
import com.taldatix.shixi.fragment.DropDownFragment;
import com.taldatix.shixi.fragment.HomeShiXiFragment;
import com.taldatix.shixi.fragment.ProfileFragment;
import com.taldatix.shixi.fragment.resume.MyResumeNewFragment;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.AppUpdater;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.UniversityManager;
import com.brivazo.tt.imservice.event.UnreadEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.statusbar.util.StatusBarUtil;
import com.taldatix.shixi.additional.Logger;

import de.greenrobot.event.EventBus;

public class HomeActivity extends BaiduMobstatActivity implements TabHost.OnTabChangeListener,DropDownFragment.MenuTargetHost{
    /**
     * Set only when onCreate restores it from the saved bundle under "mContent"; onKeyUp checks
     * whether it is a CityGridFragment.
     */
    private Fragment currentFragment;

    private FragmentTabHost tabHost;
    private IMService imService;
    
    /**
     * Registered in onCreate for ACTION_DOWNLOAD_COMPLETE. It looks up the finished download by id
     * and installs the file only if DownloadManager reports STATUS_SUCCESSFUL.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
    			//读取下载完成的文件并安装
    			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    			// If the extra is missing, the id falls back to 0 and the query is filtered to
    			// that id.
    			long lDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
    			DownloadManager.Query query = new DownloadManager.Query();
    	        query.setFilterById(lDownloadId);
    	        Cursor c = dm.query(query);
    	        // moveToFirst is false when no download matches the id, so nothing is installed;
    	        // the cursor is closed in both cases.
    	        if(c.moveToFirst()){
    	        	int nStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
    	        	if(DownloadManager.STATUS_SUCCESSFUL == nStatus){
    	        		String strFileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
    	        		installApk(Uri.parse(strFileUri));
    	        	}
    	        }
    	        c.close();
    		}
    	}
    };

    /**
     * Default labels that initTabs replaces with R.array.bottom_titles. The array's length sets
     * the tab count, so it must not exceed the four entries in tabIcons and tabClasses.
     */
    private String[] tabTitles = {"机会","发现","简历","我的"};
    private int[] tabIcons = {R.drawable.home_icon,R.drawable.finding_icon,R.drawable.post_icon,R.drawable.myself_icon};
    private int tabContentId = android.R.id.tabcontent;
    
    /**
     * Builds a tab indicator as a TextView with the icon tabIcons[position] drawn above the title,
     * so position must be a valid index into tabIcons.
     */
    private View createTabView(int position,String title)
    {
    	TextView tabView = new TextView(this);
    	tabView.setGravity(Gravity.CENTER);
    	tabView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(tabIcons[position]), null, null);
    	tabView.setText(title);
    	tabView.setPadding(0, 4, 0, 0);
    	tabView.setCompoundDrawablePadding(0);
    	tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
    	// A ColorStateList lets the label colour follow the tab's selected state, without code in
    	// onTabChanged.
    	tabView.setTextColor(getResources().getColorStateList(R.color.title_text_color_selector));
    	return tabView;
    }
    
	/**
	 * Sends ACTION_VIEW with the APK MIME type so that the system package installer opens the
	 * downloaded file.
	 */
	private void installApk(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
    
    private void initTabs()
    {
    	// setup must run before addTab, and it binds the tab fragments to the
    	// android.R.id.tabcontent container.
    	tabHost.setup(this, getSupportFragmentManager(), tabContentId);
    	tabHost.getTabWidget().setGravity(Gravity.CENTER);
    	tabTitles = getResources().getStringArray(R.array.bottom_titles);
    	@SuppressWarnings("unchecked")
		Class<? extends Fragment>[] tabClasses = new Class[]{HomeShiXiFragment.class,DiscoveryFragment.class,MyResumeNewFragment.class,ProfileFragment.class};
    	final int tabCount = tabTitles.length;
    	for(int i= 0;i < tabCount; i++)
    	{
    		final String tabTitle = tabTitles[i];
    		View tabView = createTabView(i, tabTitle);
    		// Index i ties together the title, the icon and the fragment class, and the title also
    		// serves as the tab tag that reaches onTabChanged as tabId.
    		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitle).setIndicator(tabView);
    		tabHost.addTab(tabSpec, tabClasses[i], null);
    	}
        // setShowDividers only exists from API 11; passing 0 turns the dividers off.
        if(android.os.Build.VERSION.SDK_INT >= 11)
        {
        	tabHost.getTabWidget().setShowDividers(0);
        }
    	tabHost.setCurrentTab(0);
    	// The listener is attached last, so building the tabs never calls onTabChanged; onCreate
    	// applies the first tab's status bar style itself.
    	tabHost.setOnTabChangedListener(this);
    }
    
    
    /**
     * Gives DropDownFragment the view it places its menu in. The result is null if the current
     * layout has no R.id.drop_menu_view_id.
     */
    @Override
	public ViewGroup getMenuTargetView() {
    	ViewGroup viewGroup = (ViewGroup) findViewById(R.id.drop_menu_view_id);
		return viewGroup;
	}

	/**
	 * Maps a menu position to a screen. Most cases store a mode value through
	 * AppPreferences.setMode, and some also call selectSource. They then start
	 * ModuleDetailActivity with an ACTIONCEODE extra, several with flag=1. Position 1 and unlisted
	 * positions do nothing. view is never read, which is why onActivityResult passes null.
	 */
	public void handleMenuClick(View view, int position) {
		switch (position) {
		case 0: {
			AppPreferences.getInstance().setMode(8);
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 3);
			intent.putExtra("flag", 1);
			startActivity(intent);	
			return;
		}
		case 2: {
			AppPreferences.getInstance().setMode(2);
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 1);
			intent.putExtra("flag", 1);
			startActivity(intent);	
			return;
		}
		case 3: {
			AppPreferences.getInstance().setMode(64);
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 2);
			intent.putExtra("flag", 1);
			startActivity(intent);
			return;
		}
		case 4: {
			AppPreferences.getInstance().setMode(1);
			AppPreferences.getInstance().selectSource(3);
			Intent intent = new Intent(this, OtherDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 4);
			startActivity(intent);
			return;
		}
		case 5: {
			AppPreferences.getInstance().setMode(32);
			AppPreferences.getInstance().selectSource(5);
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 9);
			startActivity(intent);
			return;
		}
		case 6: {
			Intent intent = new Intent(this, WebPageActivity.class);
			// The auth query parameter is added only for a logged-in user, so getUser must be
			// non-null whenever isLoggedIn is true.
			intent.putExtra("targetUrl",LoginManager.getInstance().isLoggedIn() ? "https://m.jobsite.example/bgt?client=android&auth="+LoginManager.getInstance().getUser().getAuth():"https://m.jobsite.example/bgt?client=android");
			startActivity(intent);
			return;
		}
		
		case 7: {
			Intent intent = new Intent(this, WebPageActivity.class);
			intent.putExtra("targetUrl",LoginManager.getInstance().isLoggedIn() ? "https://m.jobsite.example/zycp?client=android&auth="+LoginManager.getInstance().getUser().getAuth():"https://m.jobsite.example/zycp?client=android");
			startActivity(intent);
			return;
		}
		// Position 8 reuses case 10 by recursion, so both open ModuleDetailActivity with
		// ACTIONCEODE 0.
		case 8:
			// The chat icon opens the group chat list, as the same icon does in ContentContainerFragment.
			handleMenuClick(view, 10);
			return;
		case 9: {
			AppPreferences.getInstance().setMode(128);
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 5);
			intent.putExtra("flag", 1);
			startActivity(intent);
			return;
		}

		case 10: {
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 0);
			startActivity(intent);
			return;
		}
		
		case 11: {
			AppPreferences.getInstance().setMode(256);
			AppPreferences.getInstance().selectSource(8);
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 4);
			intent.putExtra("flag", 1);
			startActivity(intent);
			return;
		}
		case 12: {
			AppPreferences.getInstance().setMode(512);
			Intent intent = new Intent(this, ModuleDetailActivity.class);
			intent.putExtra("ACTIONCEODE", 8);
			intent.putExtra("flag", 1);
			startActivity(intent);
			return;
		}
		
		default:
			break;
		}
	}

    /**
     * isAnim is not read. This must run before anything uses tabHost, because tabHost is only
     * assigned here.
     */
    public void initLayout(boolean isAnim)
    {
    	setContentView(R.layout.content_frame);
    	tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    	initTabs();
    }

    // 回到系统桌面
	public void exitToHome() {
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
		}
	}

    public void gotoLogin()
    {
    	Intent intent = new Intent(this, LoginActivity.class);
    	intent.putExtra("SHOWLOGIN", true);  
    	startActivity(intent);
    }
    
	/**
	 * Branches on resultCode only; requestCode is ignored. Code 100 finishes the activity, turns
	 * off IM auto-login, logs out of IM and of the app, then opens login. Codes 110 and 120 replay
	 * menu positions 3 and 9. Code 130 sets mode 2 and switches to the tab at index 1.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 100)
		{
		    finish();
		    IMLoginManager.getInstance().setAutoLogin(false);
		    IMLoginManager.getInstance().logout();
			LoginManager.getInstance().logout();
	    	gotoLogin();
		}else if (resultCode == 110) {
			handleMenuClick(null, 3);
		}
		else if (resultCode == 120) {
			handleMenuClick(null, 9);
		}else if (resultCode == 130) {
			AppPreferences.getInstance().setMode(2);
			if(tabHost!=null)
			tabHost.setCurrentTab(1);
		}
	}
	@Override
	public void onBackPressed()
	{
		exitToHome();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Connecting first lets onIMServiceConnected register this activity on EventBus. The
        // connector field is built by its initialiser before onCreate runs, so it is already
        // non-null here.
        imServiceListener.connect(this);
        
        if (savedInstanceState != null) {
            currentFragment = this.getSupportFragmentManager().getFragment(savedInstanceState,"mContent");
        }
        IntentFilter intent = new IntentFilter();
        intent.setPriority(3000);
        intent.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Kept registered until onDestroy, so downloads that finish while the activity is in the
        // background still trigger installation.
        registerReceiver(downloadReceiver, intent);
        
        // The update check runs only when AppPreferences allows it; it is started before the
        // layout is built.
        if (AppPreferences.getInstance().shouldCheckUpdate()){
        	new AppUpdater(this).checkUpdate(false);
        }
        
        initLayout(true);

        // A tapped splash ad (LoginFragment.openAd) is opened in the web page once home is shown.
        if (getIntent().getBooleanExtra("showAd", false) && !TextUtils.isEmpty(getIntent().getStringExtra("adUrl"))) {
            Intent adIntent = new Intent(this, WebPageActivity.class);
            adIntent.putExtra("targetUrl", getIntent().getStringExtra("adUrl"));
            startActivity(adIntent);
        }

        // These status bar settings match the ones onTabChanged applies for tabs 0 and 1, because
        // tab 0 is current right after initTabs.
        StatusBarUtil.setColor(this,ContextCompat.getColor(this,R.color.main_bg_color));
        
        Window window = getWindow();  
        // Light status bar drawn by the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
    }
    
		/**
		 * Each branch undoes a step from onCreate. Both fields are set by their initialisers, so
		 * both branches run.
		 */
		@Override
		protected void onDestroy()
		{
				super.onDestroy();
				if (imServiceListener != null)
				{
        	imServiceListener.disconnect(this);
        }
			if (downloadReceiver != null)
			{
				unregisterReceiver(downloadReceiver);
			}
		}
    
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
	/**
	 * Cancels every queued request so that responses for the previous tab are dropped. It then
	 * styles the status bar by tab index: tabs 0 and 1 get main_bg_color with dark status bar
	 * icons, and any other tab gets main_color with the default flags. For example, switching to
	 * tab 2 clears the light-status-bar flag.
	 */
	@Override
	public void onTabChanged(String tabId) {
		RequestManager.getInstance().cancelAll();
		if(tabHost != null)
		{
			Window window = getWindow();
			switch (tabHost.getCurrentTab())
			{
				case 0:
				{
					StatusBarUtil.setColor(this,ContextCompat.getColor(this,R.color.main_bg_color));
			            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
			            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
				}break;
				case 1:
				{
					StatusBarUtil.setColor(this,ContextCompat.getColor(this,R.color.main_bg_color));
			            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
			            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
				}break;
				default:
				{
					StatusBarUtil.setColor(this,ContextCompat.getColor(this,R.color.main_color));
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);  
				}break;
			}
		}
	}

	/**
	 * Runs on every return to the screen. With an empty city list it opens LoginActivity and
	 * finishes. Otherwise it clears the first-launch flag and checks the session: a stored user
	 * who is not logged in is sent to login unless the launching intent carries isSkip=true. With
	 * no stored user at all, the activity stays.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(UniversityManager.getInstance().getCities().size() == 0)
    	{
    		Intent intent = new Intent(this, LoginActivity.class);
    		startActivity(intent);
    		finish();
    	}		
		else
		{
			if (AppPreferences.getInstance().isFirstLaunch())
			{
				AppPreferences.getInstance().setNotFirst();
			}
	    	Intent intent = getIntent();
	    	if(null != intent)
	    	{
	    		if (!LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getUser() != null && !intent.getBooleanExtra("isSkip", false)) {
	    			intent = new Intent(this, LoginActivity.class);
	    			startActivity(intent);
	    			finish();	
	    		}
	    	}
		}
	}

    
	/**
	 * EventBus delivers UnreadEvent here on the main thread, but only after onIMServiceConnected
	 * has registered the activity.
	 */
	public void onEventMainThread(UnreadEvent event) {
		switch (event.event) {
			case UNREAD_MSG_LIST_OK:
            case SESSION_READED_UNREAD_MSG:
            case UNREAD_MSG_RECEIVED: {
            	if (tabHost != null) {
            		if (tabHost.getCurrentTab() != 3) {
            		}
            	}
            }
                break;
            default:
                break;
        }
    }

	@Override
    protected void onStop() {
        super.onStop();
        // Runs each time the activity leaves the foreground, so the read state is saved even when
        // the process is later killed.
        AppPreferences.getInstance().saveReaded();
    }

	

	/**
	 * While currentFragment is a CityGridFragment, every key-up calls exitToHome and is reported
	 * as not consumed; otherwise the default handling applies.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if (currentFragment instanceof CityGridFragment) {
			exitToHome();
			consumed = false;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	/**
	 * The isRegistered checks keep EventBus from registering this activity twice when the service
	 * reconnects, and from unregistering it when it was never registered. Registration happens
	 * only when getIMService returns a service.
	 */
	private IMServiceConnector imServiceListener = new IMServiceConnector(){
		@Override
		public void onIMServiceConnected() {
				Logger.debug("contactUI#onIMServiceConnected");
			
				imService = imServiceListener.getIMService();
			if(imService==null){
				Logger.warn("ContactFragment#onIMServiceConnected# imservice is null!!");
			}else
			{
				if (!EventBus.getDefault().isRegistered(HomeActivity.this)) {
					EventBus.getDefault().register(HomeActivity.this);
				}
			}
		}

		@Override
		public void onServiceDisconnected() {
			if(EventBus.getDefault().isRegistered(HomeActivity.this)){
				EventBus.getDefault().unregister(HomeActivity.this);
			}
		}
	};

}
