/*
 * Sets up the app process. onCreate initializes the shared singletons with the application
 * context, configures the image loader, enables WebView debugging for debuggable builds, starts
 * logging, and registers a screen on/off receiver. Each screen-on broadcast calls
 * ensureImServiceConnected, which binds the IM service the first time. On later calls it re-logs
 * the IM session in when the app user is logged in but the IM login status is not OK. The
 * connector's connected callback stores the service and applies the same relogin check, so both
 * paths rely on the imService field.
 */
package com.taldatix.shixi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;

import cn.sharesdk.framework.ShareSDK;

import com.taldatix.shixi.additional.Logger;
import com.taldatix.shixi.additional.SpiderManager;
import com.taldatix.shixi.tools.AppBootstrap;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.FilterDataManager;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.SchoolDataManager;
import com.taldatix.shixi.tools.SplashAdManager;
import com.taldatix.shixi.tools.UniversityManager;
import com.brivazo.tt.app.IMApplication;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class TaldatixApplication extends IMApplication {

    /**
     * Set only in onIMServiceConnected, so it stays null until the bind completes.
     */
    private IMService imService;
    private IMServiceConnector imServiceListener = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            Logger.info("contactUI#onIMServiceConnected");
            imService = imServiceListener.getIMService();
            // Returns early when the service is missing, so relogin is never called on null.
            if (imService == null) {
                Logger.error("ContactFragment#onIMServiceConnected# imservice is null!!");
                return;
            }
            // IM relogin is attempted only for users who are logged into the app itself.
            if (!LoginManager.getInstance().isLoggedIn()) {
                return;
            }
            if (imService.getLoginManager().getLoginStatus() != LoginEvent.LOGIN_OK) {
                imService.getLoginManager().relogin();
            }
        }

        @Override
        public void onServiceDisconnected() {

        }
    };

    private void ensureImServiceConnected(){
        // If there is no service yet, this starts the bind, and the connected callback performs
        // the login check once it runs.
        if(imServiceListener.getIMService() == null){
            imServiceListener.connect(this);
        }else{
            // imService can still be null here when the connector already holds a service but the
            // callback has not stored it yet.
            if (imService == null || !LoginManager.getInstance().isLoggedIn()) {
                return;
            }
            if (imService.getLoginManager().getLoginStatus() != LoginEvent.LOGIN_OK) {
                imService.getLoginManager().relogin();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();


        AppBootstrap.init();
        ShareSDK.initSDK(getApplicationContext());

        RequestManager.getInstance().init(getApplicationContext());

        AppPreferences.getInstance().init(getApplicationContext());

        LoginManager.getInstance().init(getApplicationContext());
        UniversityManager.getInstance().init(getApplicationContext());
        FilterDataManager.getInstance().init(getApplicationContext());

        initImageLoader(getApplicationContext());

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the application, so it lives as long as the process; it is not
        // unregistered in this class.
        registerReceiver(screenReceiver, screenFilter);

        SplashAdManager.getInstance().setContext(getBaseContext());

        SchoolDataManager.getInstance().init(getApplicationContext());


        // WebView remote debugging needs KitKat or later, the level that added the call, and is
        // enabled only when the manifest marks the app debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // 初始化日志捕捉类
        Logger.getInstance().init(getApplicationContext());
        SpiderManager.getInstance().setContext(getApplicationContext());
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen-on is the only action that does anything; screen-off is received and ignored.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                ensureImServiceConnected();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

            }
        }
    };


    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this release does
        // not run on real devices.
        RequestManager.getInstance().release();
        super.onTerminate();
    }


    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY - 2 gives decoding threads priority 3, below normal, so loading images
        // competes less with the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // Images are cached in a directory under the app's own cache location, and the file names
        // are MD5 hashes of the image URLs.
        config.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, "haitouwang/Cache")));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested images first, which favours the rows currently
        // visible in a scrolled list.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Image URLs go through the same server setting as the Volley requests.
        config.imageDownloader(new BaseImageDownloader(context) {
            @Override
            protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                return super.createConnection(RequestManager.rewriteUrl(url), extra);
            }
        });
        config.build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
