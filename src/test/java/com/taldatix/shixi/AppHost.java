package com.taldatix.shixi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Reflector;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Plays the host's part for tests and the start command: server, service binding, launch, screen read-out. */
public final class AppHost {
    private static ReplacementServer server;

    private AppHost() {
    }

    /**
     * Starts the replacement server on a free loopback port and points the app at it (before the Application starts).
     * A bind to a service the manifest declares (IMService) creates it and hands on its binder, as Android does, from
     * the Application's own first bind on.
     */
    public static ReplacementServer server() throws Exception {
        if (server == null) {
            server = ReplacementServer.start(0);
            System.setProperty("taldatix.server", server.baseUrl());
            System.setProperty("robolectric.bindRealServices", "true");
        }
        return server;
    }

    /**
     * Robolectric's DownloadManager.Request always applies the downloads provider's rule for apps that target
     * Android 10 or later (standard folder names only). An app that targets 28 or lower has legacy external
     * storage, where Android's own Request makes the folder itself: run that code for such an app.
     * Registered in robolectric.properties.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            ShadowEnvironment.setIsExternalStorageLegacy(true);
            return Reflector.reflector(Android.class, request).setDestinationInExternalPublicDir(dirType, subPath);
        }

        @ForType(DownloadManager.Request.class)
        interface Android {
            @Direct
            DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath);
        }
    }

    /** Logs in through the app's own password login (md5 of the password, as the account form sends it); true on success. */
    public static boolean logIn(String account, String password) throws InterruptedException {
        Boolean[] result = new Boolean[1];
        LoginManager.getInstance().loginWithPassword(account, CommonUtils.md5(password).toLowerCase(),
                new LoginManager.AuthCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        result[0] = true;
                    }

                    @Override
                    public void onFailure(Object response) {
                        result[0] = false;
                    }
                });
        runUntil(() -> result[0] != null, 8000);
        return Boolean.TRUE.equals(result[0]);
    }

    /** Creates the launcher activity from the manifest's launch intent, as the host does. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return show(type, intent);
    }

    /**
     * Creates, resumes and shows an activity as the host does, with the replies that come back meanwhile held
     * until its window is on screen: on a device a reply takes longer than the first frame after onResume, while
     * the replacement server in this process can answer before it (a view that listens once attached would miss it).
     */
    private static Activity show(Class<? extends Activity> type, Intent intent) throws ReflectiveOperationException {
        RequestQueue queue = queue();
        if (queue == null) {
            return Robolectric.buildActivity(type, intent).setup().get();
        }
        Object delivery = queue.getResponseDelivery();
        Field poster = responsePoster();
        Executor main = (Executor) poster.get(delivery);
        List<Runnable> held = new ArrayList<>();
        boolean[] shown = {false};
        poster.set(delivery, (Executor) reply -> {
            synchronized (held) {
                if (shown[0]) {
                    main.execute(reply);
                } else {
                    held.add(reply);
                }
            }
        });
        try {
            return Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            synchronized (held) {
                shown[0] = true;
                held.forEach(main::execute);
            }
            poster.set(delivery, main);
        }
    }

    /** The app's one Volley queue, made by RequestManager. */
    private static RequestQueue queue() throws ReflectiveOperationException {
        return (RequestQueue) field(RequestManager.class, RequestManager.getInstance(), "queue");
    }

    /** The URL of the request whose reply Volley's delivery is handing on. */
    private static String replyUrl(Runnable reply) {
        try {
            return ((Request<?>) field(reply.getClass(), reply, "mRequest")).getUrl();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The field of Volley's delivery that hands each reply to the main looper, where the host can hold replies. */
    private static Field responsePoster() throws NoSuchFieldException {
        Field poster = ExecutorDelivery.class.getDeclaredField("mResponsePoster");
        poster.setAccessible(true);
        return poster;
    }

    /**
     * Holds the reply to a request whose URL has the first part until a reply to one with the second part comes,
     * and delivers it just before that one: two replies crossing on a slow network.
     */
    public static void replyBefore(String held, String before) throws ReflectiveOperationException {
        Object delivery = queue().getResponseDelivery();
        Field poster = responsePoster();
        Executor main = (Executor) poster.get(delivery);
        List<Runnable> waiting = new ArrayList<>();
        poster.set(delivery, (Executor) reply -> {
            String url = replyUrl(reply);
            if (url.contains(held) && waiting.isEmpty()) {
                waiting.add(reply);
                return;
            }
            if (url.contains(before) && !waiting.isEmpty()) {
                try {
                    poster.set(delivery, main);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                main.execute(waiting.get(0));
            }
            main.execute(reply);
        });
    }

    /** The URLs of the requests the app queues from now on, in the order it queues them. */
    public static List<String> requestsFromNow() throws ReflectiveOperationException {
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        queue().addRequestEventListener(
                (request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        urls.add(request.getUrl());
                    }
                });
        return urls;
    }

    /**
     * Takes the network away: until the returned handle is closed, the app's requests go to a loopback port where
     * nothing listens, so each fails to connect as on a device that lost its connection.
     */
    public static AutoCloseable networkDown() throws Exception {
        String up = server().baseUrl();
        int port;
        try (java.net.ServerSocket unused = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = unused.getLocalPort();
        }
        System.setProperty("taldatix.server", "http://127.0.0.1:" + port);
        return () -> System.setProperty("taldatix.server", up);
    }

    /**
     * Runs the step on the main looper just before the reply to the next request whose URL has the part is
     * delivered: what the user does while that reply is still on its way.
     */
    public static void beforeReply(String part, Runnable step) throws ReflectiveOperationException {
        Object delivery = queue().getResponseDelivery();
        Field poster = responsePoster();
        Executor main = (Executor) poster.get(delivery);
        poster.set(delivery, (Executor) reply -> {
            if (!replyUrl(reply).contains(part)) {
                main.execute(reply);
                return;
            }
            try {
                poster.set(delivery, main);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            main.execute(() -> {
                step.run();
                reply.run();
            });
        });
    }

    /**
     * Runs the main looper until the condition holds with no reply or image on its way, or until the app's own
     * clock has gone on by millis. That clock stands still while the app waits on work off the main looper (a
     * Volley request of this test not yet delivered, an image load), so on a slow machine a step takes longer
     * but still sees the state it waits for; a request that never ends stops the wait after a generous cap.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        long cap = System.nanoTime() + CAP_NANOS;
        while (System.nanoTime() < cap) {
            main.idle();
            if (busy()) {
                Thread.sleep(5);
                continue;
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            long left = end - SystemClock.uptimeMillis();
            if (left <= 0) {
                return false;
            }
            main.idleFor(Duration.ofMillis(Math.min(100, left)));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper until no request of this test and no image load is on its way (each reply delivered). */
    public static void settle() throws InterruptedException {
        runUntil(() -> true, 0);
    }

    private static final long CAP_NANOS = 120_000_000_000L;

    /**
     * The app's requests not yet finished, each with the Application (the test) that sent it: the host drops
     * the looper's pending deliveries between tests, so a request of an earlier test may never finish.
     */
    private static final Map<Request<?>, Application> sent = Collections.synchronizedMap(new IdentityHashMap<>());
    private static RequestQueue watched;

    /** True while a request of this test awaits its delivery on the main looper, or an image load is queued or running. */
    private static boolean busy() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            RequestQueue queue = queue();
            if (queue != null && queue != watched) {
                watched = queue;
                queue.addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        sent.put(request, RuntimeEnvironment.getApplication());
                    } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        sent.remove(request);
                    }
                });
                Set<?> current = (Set<?>) field(RequestQueue.class, queue, "mCurrentRequests");
                synchronized (current) {
                    for (Object request : current) {
                        sent.put((Request<?>) request, app);
                    }
                }
            }
            if (sent.containsValue(app)) {
                return true;
            }
            Object engine = field(ImageLoader.class, ImageLoader.getInstance(), "engine");
            if (engine != null) {
                for (String name : new String[]{"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
                    Object executor = field(engine.getClass(), engine, name);
                    if (executor instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) executor).getActiveCount() > 0
                            || !((ThreadPoolExecutor) executor).getQueue().isEmpty())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The activity now in front of the given one (the next started activity, created and resumed), or the same. */
    public static Activity front(Activity activity) throws Exception {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        shadowOf(activity).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return show(type, next);
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
