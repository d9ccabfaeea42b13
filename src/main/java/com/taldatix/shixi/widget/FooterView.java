/*
 * Footer for a list that loads more items, switching between a load-more prompt, an error prompt,
 * a loading animation and an end message. initViews must run once the views with the load_more ids
 * exist: it binds titleView, refreshView and refreshImageView, which every show method uses, and
 * loads the raw loading resource into the GifView. showLoading reloads those bytes and plays them
 * on each call, while the two prompt methods stop the GifView and hide refreshView.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.brivazo.tt.ui.widget.GifView;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class FooterView extends RelativeLayout {

    private TextView titleView;
    private View refreshView;
    private GifView refreshImageView;
    private Animation refreshAnimation;

    public FooterView(Context context) {
        super(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the whole raw loading resource into a byte array sized by available(), passes it to
     * setBytes, then calls play; read errors are printed and play still runs. Does nothing before
     * initViews.
     */
    private void loadLoadingGif(){
        // 设置GifView显示的gif
        if (refreshImageView != null) {
            {
                try (InputStream is = getResources().openRawResource(R.raw.loading)) {
                    ByteBuffer bs = ByteBuffer.allocate(is.available());
                    byte[] bt = bs.array();
                    is.read(bt);
                    refreshImageView.setBytes(bt);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            refreshImageView.play();
        }
    }
    public void initViews() {
        titleView = (TextView) findViewById(R.id.load_more_title_view);
        refreshView = findViewById(R.id.load_more_refresh_view);
        refreshImageView = (GifView) findViewById(R.id.load_more_refresh_image_view);
        refreshAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_rotate_animation);
        // 设置GifView显示的gif
            try (InputStream is = getResources().openRawResource(R.raw.loading)) {
                ByteBuffer bs = ByteBuffer.allocate(is.available());
                byte[] bt = bs.array();
                is.read(bt);
                refreshImageView.setBytes(bt);
            } catch (Exception e) {
                e.printStackTrace();
        }
    }

    public void showLoadMore() {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("点击加载更多");
        // Stops the GifView before hiding refreshView; INVISIBLE keeps refreshView's space in the
        // layout.
        refreshImageView.stop();
        refreshView.setVisibility(View.INVISIBLE);
    }

    public void showLoadError() {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("加载异常,刷新重试");
        refreshImageView.stop();
        refreshView.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        // The title is hidden but keeps its space; if loading throws, the exception is printed and
        // refreshView stays as it was.
        titleView.setVisibility(View.INVISIBLE);
        try{
        loadLoadingGif();
        refreshView.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the text changes: the visibility of the title and of refreshView stays as the previous
     * call left it, so the message shows only if the title was already visible.
     */
    public void showNoMore(){
        titleView.setText("没有更多了！");
    }
}
