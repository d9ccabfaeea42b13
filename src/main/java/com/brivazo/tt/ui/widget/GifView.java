/*
 * Decodes a GIF byte array into a Movie and draws its current frame at the view's top-left corner.
 * setBytes replaces the movie and asks for a new measure and redraw, and play records a start
 * time. onDraw picks the frame from the time elapsed since play, then schedules another redraw
 * every 50 ms while playing. When stopped, the frame at time 0 is drawn.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF given as bytes. */
public class GifView extends View {
    /**
     * Null when setBytes was given null; onDraw then draws nothing and onMeasure falls back to the
     * View default.
     */
    private Movie movie;
    private boolean playing;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBytes(byte[] bytes) {
        movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
        requestLayout();
        invalidate();
    }

    public void play() {
        playing = true;
        // Resetting the clock makes each play start from the first frame, not from where an
        // earlier play stopped.
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A movie with zero width or height uses the default measure, so resolveSize never gets an
        // empty size.
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        int duration = movie.duration();
        int time = 0;
        if (playing && duration > 0) {
            // Elapsed time wraps by duration so the animation loops: with a duration of 1000 ms
            // and 2350 ms since play, the frame at 350 ms is drawn. A duration of 0 keeps time at
            // 0 and avoids a modulo by zero.
            time = (int) ((SystemClock.uptimeMillis() - startTime) % duration);
        }
        movie.setTime(time);
        movie.draw(canvas, 0, 0);
        if (playing) {
            // Redraws about 20 times a second; after stop the next onDraw posts nothing, which
            // ends the loop.
            postInvalidateDelayed(50);
        }
    }
}
