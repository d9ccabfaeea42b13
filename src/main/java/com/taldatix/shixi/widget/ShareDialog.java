/*
 * Bottom-anchored, full-width dialog that shows a grid of share targets and sends the item given
 * through setItem to the tapped one. Grid positions 0 and 1 go to the WeChat SDK as a web-page
 * message for chat or timeline, with a JPEG thumbnail kept under 32768 bytes. Positions 2 and 3 go
 * through ShareSDK to the QZone and QQ platforms. A position indexes the menu-name string array,
 * the icon table and the platform-name table alike, so all three must keep the same order. A tap
 * on the cancel button or on any grid cell dismisses the dialog before anything is sent.
 */
package com.taldatix.shixi.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.ShareableItem;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class ShareDialog extends Dialog implements View.OnClickListener, Interpolator, AdapterView.OnItemClickListener, IWXAPIEventHandler {

    private ShareableItem item;
    public ShareDialog(Context context) {
        super(context, R.style.full_screen_dialog);
    }

    private Button cancelButton;
    private GridView shareGrid;
    private View menuContent;

    // 缓存一份缩略图，最后删除
    private Bitmap thumbnail;

    // 将 watermap 居中绘制在 bitmap 的副本上
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap watermap) {

        // A null base yields null, but watermap is read unconditionally, so it must not be null.
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int ww = watermap.getWidth();
        int wh = watermap.getHeight();

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图

        Canvas cv = new Canvas(newb);

        cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入src
        // Centring example: a 200x100 base with a 50x50 overlay draws it at (75, 25); an overlay
        // larger than the base gets negative offsets and is clipped.
        cv.drawBitmap(watermap, (w-ww)/2, (h-wh)/2, null);
        cv.save(Canvas.ALL_SAVE_FLAG);// 保存

        cv.restore();

        return newb;

    }


    /**
     * Icon for each grid position, read by getView with the same position as the menu name.
     */
    private static final int shareIcons[] = new int[]{
        R.drawable.weichat_share_icon,
        R.drawable.firend_share_icon,
        R.drawable.qqzone_share_icon,
        R.drawable.qq_share_icon
    };

    /**
     * ShareSDK platform names by grid position; the first two entries stay empty because positions
     * 0 and 1 return to WeChat before this table is read.
     */
    private static final String platformNames[] = new String[]{
            "",
            "",
            QZone.NAME,
            QQ.NAME
    };


    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_show_layout);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the sheet spans the screen width and is
        // only as tall as its content.
        getWindow().setLayout(-1, -2);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    public void initViews() {
        cancelButton = (Button)findViewById(R.id.cancel_btn_id);
        cancelButton.setOnClickListener(this);
        shareGrid = (GridView)findViewById(R.id.share_grid_id);
        // The adapter reads resources through getContext, so it is built once the content view
        // exists.
        shareGrid.setAdapter(new ShareMenuAdapter());
        shareGrid.setOnItemClickListener(this);
        menuContent = findViewById(R.id.share_menu_content_layout_id);
    }

    @Override
    public void show() {
        super.show();
        // Gravity is applied after the window is shown, keeping the sheet on the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
    }


    /**
     * As an Interpolator this maps every input fraction to 0.
     */
    @Override
    public float getInterpolation(float input) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * Plain holder whose getters serve the ShareableItem contract; a null thumbnail makes the
     * WeChat path fall back to the bundled logo.
     */
    public static class ShareItem implements ShareableItem {
        private String url;
        private String title;
        private String imageUrl;
        private Bitmap thumbnail;

        public ShareItem(String url, String title, Bitmap bitmap, String imageUrl) {
            this.url = url;
            this.title = title;
            thumbnail = bitmap;
            this.imageUrl = imageUrl;
        }

        public void setThumbnail(Bitmap bitmap) {
            thumbnail = bitmap;
        }

        @Override
        public Bitmap getCachedBitmap() {
            return thumbnail;
        }

        @Override
        public String getWebTitle() {
            return title;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String getWebUrl() {
            return url;
        }
    }

    public class ShareMenuAdapter extends BaseAdapter {

        private String[] menuNames;
        private LayoutInflater inflater;
        public ShareMenuAdapter() {
            menuNames = getContext().getResources().getStringArray(R.array.share_menus);
            inflater = LayoutInflater.from(getContext());
        }
        @Override
        public int getCount() {
            // The cell count follows the share_menus array; a null array gives an empty grid.
            return menuNames != null?menuNames.length:0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call and convertView is ignored, so cells are
            // never reused.
            convertView = inflater.inflate(R.layout.share_item_layout,null);
            TextView textView = (TextView)convertView.findViewById(R.id.share_menu_item_id);
            textView.setText(menuNames[position]);
            // The icon takes the top compound-drawable slot, placing it above the label.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, shareIcons[position], 0, 0);
            return convertView;
        }
    }

    /**
     * Returns this for chaining; with no item set, a grid tap only dismisses the dialog.
     */
    public ShareDialog setItem(ShareableItem item) {
        this.item = item;
        return this;
    }


    private String createTransactionId(String type) {
        // Example: type "webpage" at 1234 ms gives "webpage1234"; a null type gives just "1234".
        return type == null ? System.currentTimeMillis()+"" : type+System.currentTimeMillis();
    }

    private void shareToWeChat(int which) {
        if(item != null) {
            // A new API handle is created for each share; when WeChat is not installed, a toast is
            // shown and nothing is sent.
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
            if(!api.isWXAppInstalled()) {
                Toast.makeText(getContext(),"未安装微信",Toast.LENGTH_SHORT).show();
                return;
            }

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = item.getWebUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Chat (0) keeps the fixed app title and timeline (1) uses the item title; the
            // description is always the item title.
            msg.title = "示例应用 分享";
            if(which == 1) {
                msg.title = item.getWebTitle();
            }
            msg.description = item.getWebTitle();

            Bitmap bitmap = item.getCachedBitmap();
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_logo);
            }

            // A white bitmap of the source size gets the source drawn over it by overlayBitmap, so
            // transparent pixels turn white before JPEG encoding, which has no alpha.
            thumbnail = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas cv = new Canvas(thumbnail);
            cv.drawColor(Color.WHITE);
            cv.save(Canvas.ALL_SAVE_FLAG);

            cv.restore();

            thumbnail = overlayBitmap(thumbnail, bitmap);
            // Passing true recycles the composed bitmap once it is encoded; recycleThumbnail
            // checks isRecycled, so a later call skips it.
            msg.thumbData = compressThumbnail(thumbnail, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("webpage");
            req.message = msg;
            // The timeline is the default scene, replaced by the chat session when position 0 was
            // tapped.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;  // 设置纬度为朋友圈
            if (which == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;  // 设置纬度为聊天好友
            }
            api.sendReq(req);
        }
    }

    // 逐步降低 JPEG 质量，直到数据小于 32KB
    public static byte[] compressThumbnail(Bitmap bitmap, boolean flag) {

        byte[] bytes;

        // Quality starts at 100 and drops by 10 for each pass whose output is still too large.
        int quality = 100;

        while(true) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            bytes = byteArrayOutputStream.toByteArray();
            // Example: if quality 100 gives 50000 bytes and 90 gives 30000, the loop stops at 90
            // and returns the 30000-byte array.
            if(bytes.length < 32768) {
                if(flag) {
                    // With flag set, the caller's bitmap is recycled here and must not be drawn
                    // afterwards.
                    bitmap.recycle();
                }
                try {
                    byteArrayOutputStream.close();
                    // The loop exits only through this break, after close returns without
                    // throwing.
                    break;
                } catch (Exception err) {

                }
            }
            quality -= 10;
        }

        return bytes;
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
        // The dialog closes first, whichever target was tapped.
        dismiss();
        // 微信分享
        if(i < 2) {
            shareToWeChat(i);
            return;
        }

        if(item != null) {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            // QZone (position 2) gets a web-page share with title, links, text and image URL; QQ
            // (position 3) gets plain text only.
            if(i==2) {
                shareParams.setContentType(4);
                shareParams.setTitle("示例应用 分享");
                shareParams.setTitleUrl(item.getWebUrl());
                shareParams.setText(item.getWebTitle());
                shareParams.setUrl(item.getWebUrl());
                shareParams.setImageUrl(item.getImageUrl());
            } else {
                shareParams.setContentType(1);
                // A title T and URL U give the text T, a newline, then U.
                shareParams.setText(item.getWebTitle()+"\n"+item.getWebUrl());
            }
            Platform platform = ShareSDK.getPlatform(getContext(),platformNames[i]);
            // Every outcome, whether success, error or cancel, recycles the cached thumbnail.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    recycleThumbnail();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    recycleThumbnail();
                    Toast.makeText(getContext(),"未安装微信",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    recycleThumbnail();
                }
            });
            try {
                // An exception from share is only printed, so the user sees no message for it.
                platform.share(shareParams);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Skips a null or already-recycled bitmap, so repeated calls are harmless; the field keeps its
     * reference.
     */
    private void recycleThumbnail() {
        if(thumbnail != null) {
            if(!thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
        }
    }
}
