/*
 * Flips a view around a vertical axis through a given pivot over 800 ms, using a Camera built in
 * initialize, which applyTransformation needs first. Each frame reports the interpolated time to
 * an optional listener, then turns it into a rotation angle and a depth push and writes them into
 * the frame's matrix.
 */
package com.taldatix.shixi.widget.b;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	
	   private InterpolatedTimeListener listener;
	    private Camera camera;
	    private final float pivotX;
	    private final float pivotY;
	    private final boolean reverse;
	    
	    public void setListener(InterpolatedTimeListener listener) {
	        this.listener = listener;
	    }

	    /**
	     * Creates a 3D flip animation
	     *
	     * @param centerX  The center of the objects in the view
	     * @param centerY  The center of the objects in the view
	     * @param reverse  reverse the animation
	     */
	    public FlipAnimation( final float centerX,
	            final float centerY, final boolean reverse) {

	        this.pivotX = centerX;
	        this.pivotY = centerY;
	        this.reverse = reverse;
	        setDuration(800);
	    }
	    
	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation transformation) {

	        if (listener != null) {
	            listener.onInterpolatedTime(interpolatedTime);
	        }

	        final Matrix matrix = transformation.getMatrix();

	        float startDegrees, endDegrees;

	        // reverse sweeps 0 to 180 degrees; otherwise the sweep runs from 360 down to 180.
	        if (this.reverse) {
	            startDegrees = 0;
	            endDegrees = 180;
	        } else if (!reverse) {
	            startDegrees = 360;
	            endDegrees = 180;
	        } else {
	            startDegrees = endDegrees = 0;
	        }

	        float degrees = startDegrees + ((endDegrees - startDegrees) * interpolatedTime);
	        final boolean isHalfWay = interpolatedTime > 0.5f;

	        // Past the midpoint 180 is subtracted so the view faces front rather than mirrored:
	        // reverse at t=0.75 gives 135−180=−45.
	        if (isHalfWay) {
	            degrees -= 180.0f;
	        }

	        // Zero at both ends and 0.5 when t=0.5, so zDepth peaks at 155.
	        final float depth = 0.5f - Math.abs(interpolatedTime - 0.5f);
	        final float zDepth = depth * 310.0f;

	        camera.save();
	        {

	            camera.translate( 0.0f, 0.0f, zDepth);

	            camera.rotateY(degrees);

	            camera.getMatrix(matrix);
	        }
	        camera.restore();

	        // Moving the pivot to the origin and back again makes the rotation turn about (pivotX,
	        // pivotY).
	        matrix.preTranslate(-pivotX, -pivotY);
	        matrix.postTranslate(pivotX, pivotY);
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        super.initialize(width, height, parentWidth, parentHeight);

	        camera = new Camera();
	    }

	    public interface InterpolatedTimeListener {
	        public void onInterpolatedTime(float interpolatedTime);
	    }
}
