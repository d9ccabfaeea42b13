/*
 * Styles the radio buttons of a RadioGroup as one segmented control. Each child gets a text
 * ColorStateList and a state-list background made of two shape drawables: checked filled with the
 * tint color, unchecked outlined. Corner radii depend on the child's index and the orientation,
 * and come from CornerRadiusHelper, which caches its last answer. applyStyle does the work after
 * inflation and on each setTintColor call. It also gives the group a rounded, tinted outline and
 * overlaps neighbouring children by the stroke width.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.taldatix.shixi.R;

public class SegmentedGroup extends RadioGroup {

    private int strokeWidth;
    /**
     * The one-argument constructor keeps this white value; the attribute constructor replaces it.
     */
    private int checkedTextColor = 0xFFFFFFFF;
    private Resources res ;
    private Float cornerRadius;
    private int uncheckedTextColor;
    private CornerRadiusHelper cornerHelper;
    /**
     * When true, unchecked children also draw a tinted stroke and horizontal end children get
     * square inner corners. CornerRadiusHelper reads it only in its constructor.
     */
    private boolean colorAllBorders;
    private int tintColor ;

    public SegmentedGroup(Context context) {
        super(context);
        res = getResources();
        tintColor = getResources().getColor(R.color.radio_button_selected_color);
        strokeWidth = (int)getResources().getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
        cornerHelper = new CornerRadiusHelper(cornerRadius);
        colorAllBorders = false;
        // Without XML, unchecked text uses the tint color.
        uncheckedTextColor = tintColor;
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = getResources();
        tintColor = getResources().getColor(R.color.radio_button_selected_color);
        // readAttributes below overwrites this with attribute 4, which defaults to the tint color.
        uncheckedTextColor = 0xFF000000;
        strokeWidth = (int)getResources().getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(R.dimen.radio_button_conner_radius);
        readAttributes(attrs);

        // Built after readAttributes because the helper's constructor reads cornerRadius and
        // colorAllBorders. Building it earlier would keep the resource radius and ignore
        // colorAllBorders.
        cornerHelper = new CornerRadiusHelper(cornerRadius);
    }

    private void readAttributes(AttributeSet attrs) {
        // Indices 0 to 5 below are positions in R.styleable.SegmentedGroup and must follow
        // that array's order.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SegmentedGroup, 0, 0);
        try {
            strokeWidth = (int) attributes.getDimension(1,
                    getResources().getDimension(R.dimen.radio_button_stroke_border));
            cornerRadius = attributes.getDimension(0,
                    getResources().getDimension(R.dimen.radio_button_conner_radius));
            tintColor = attributes.getColor(2,
                    getResources().getColor(R.color.radio_button_selected_color));
            checkedTextColor = attributes.getColor(3,
                    getResources().getColor(android.R.color.white));

            // The default is the tintColor read just above, so the tint must be read first.
            uncheckedTextColor = attributes.getColor(4, tintColor);
                colorAllBorders = attributes.getBoolean(5, false);
        } finally {
            // The TypedArray is recycled even if a read throws.
            attributes.recycle();
        }
    }

    /**
     * The child must be a Button and both drawable resources must be GradientDrawable shapes,
     * since all are cast unchecked. Text colors are matched in order, so a pressed button shows
     * gray whether checked or not; otherwise the unchecked or checked color applies.
     */
    private void styleChild(View child) {
        int checked = cornerHelper.getCheckedDrawable();
        int unchecked = cornerHelper.getUncheckedDrawable();


        //assigns separate text color according to the state
        ColorStateList colorStateList = new ColorStateList(new int[][]
                {
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
                },
                new int[]
                        {
                                Color.GRAY, uncheckedTextColor, checkedTextColor
                        }
        );
        ((Button) child).setTextColor(colorStateList);


        // mutate gives each child its own drawable state. Without it, the color, stroke and radii
        // set below could reach other drawables loaded from the same resource.
        Drawable checkedDrawable = res.getDrawable(checked).mutate();
        Drawable uncheckedDrawable = res.getDrawable(unchecked).mutate();

        ((GradientDrawable) checkedDrawable).setColor(tintColor);
        ((GradientDrawable) checkedDrawable).setStroke(strokeWidth, tintColor);
        // Otherwise the stroke color is 0, fully transparent, so only the group outline drawn in
        // applyStyle frames the unchecked segments.
        if (colorAllBorders) {
            ((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, tintColor);
        } else {
            ((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, 0);
        }
        ((GradientDrawable) checkedDrawable).setCornerRadii(cornerHelper.getRadii(child));
        ((GradientDrawable) uncheckedDrawable).setCornerRadii(cornerHelper.getRadii(child));

        // The unchecked entry comes first. A StateListDrawable uses the first state set that
        // matches, and these two sets can never both match.
        StateListDrawable stateListDrawable = new StateListDrawable();

        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            child.setBackground(stateListDrawable);
        } else {
            child.setBackgroundDrawable(stateListDrawable);
        }


    }

    public void applyStyle() {
        int unchecked = cornerHelper.getUncheckedDrawable();


        // The group background is an unchecked shape with a tinted stroke and full radius on every
        // corner, forming the control's outer border.
        Drawable uncheckedDrawable = res.getDrawable(unchecked).mutate();
        ((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) uncheckedDrawable).setCornerRadii(new float[]{this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius});

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(uncheckedDrawable);
        } else {
            this.setBackgroundDrawable(uncheckedDrawable);
        }

        int count = super.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            styleChild(child);
            // The last child keeps its layout params, so nothing is pulled under it.
            if (i == count - 1) {
                break;
            }

            // overlap neighbouring buttons so their borders are drawn only once
            LayoutParams currentParams = (LayoutParams) child.getLayoutParams();
            // Only width, height and weight are copied, so earlier margins are replaced and
            // repeated applyStyle calls do not add up. Example: with strokeWidth 2 in a horizontal
            // group, each child but the last gets right margin -2, and the next button's stroke
            // covers this one's.
            LayoutParams params = new LayoutParams(currentParams.width, currentParams.height, currentParams.weight);
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                params.setMargins(0, 0, -strokeWidth, 0);
            } else {
                params.setMargins(0, 0, 0, -strokeWidth);
            }

            child.setLayoutParams(params);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only once inflation ends; buttons added later need
        // another applyStyle call.
        applyStyle();
    }

    /**
     * Sets RadioButton color
     * <p/>
     * This method will override specified in xml
     */
    public void setTintColor(final int tintColor) {
        this.tintColor = tintColor;
        // Restyles at once, so the new tint reaches the checked fill, the group border and, if
        // colorAllBorders is set, the unchecked stroke.
        applyStyle();
    }


    /**
     * Chooses a child's eight corner values, given as x,y pairs for top-left, top-right,
     * bottom-right and bottom-left as GradientDrawable.setCornerRadii takes them. The choice
     * depends on the child's index and the group's orientation.
     */
    private class CornerRadiusHelper {

        private final float thinInset;
        private final float[] singleRadii;
        private final float[] firstVerticalRadii;
        private final float[] lastVerticalRadii;

        private float[] firstHorizontalRadii;
        private float[] lastHorizontalRadii;
        private float[] middleRadii;

        private float radius;

        /**
         * -1 makes the first updateRadii call always compute, since a child count is never -1.
         */
        private int childCount = -1;
        private int childIndex = -1;
        private final int checkedDrawableRes = R.drawable.radio_checked;
        private final int uncheckedDrawableRes = R.drawable.radio_unchecked;
        private float[] currentRadii;

        public CornerRadiusHelper(float radius) {
            // 0.1 dp converted to pixels, used on the inner corners of vertical end segments.
            thinInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources().getDisplayMetrics());
            this.radius = radius;
            firstHorizontalRadii = new float[]{this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius};
            lastHorizontalRadii = new float[]{this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius};
            middleRadii = new float[]{this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius};
            singleRadii = new float[]{this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius, this.radius};
            firstVerticalRadii = new float[]{this.radius, this.radius, this.radius, this.radius, thinInset, thinInset, thinInset, thinInset};
            lastVerticalRadii = new float[]{thinInset, thinInset, thinInset, thinInset, this.radius, this.radius, this.radius, this.radius};
            if (colorAllBorders) {
                // Example: the first horizontal segment rounds its left corners and sets its right
                // ones to 0. The vertical arrays are final and keep their values either way.
                firstHorizontalRadii = new float[]{this.radius, this.radius, 0.0f, 0.0f, 0.0f, 0.0f, this.radius, this.radius};
                lastHorizontalRadii = new float[]{0.0f, 0.0f, this.radius, this.radius, this.radius, this.radius, 0.0f, 0.0f};
                middleRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};

            }
        }




        private void updateRadii(int childCount, int childIndex) {
            // The same count and index give the same radii, so the cached array is reused.
            if (this.childCount == childCount && this.childIndex == childIndex) {
                return;
            }

            // Update the current child count and index
            // The following code uses four special cases (single item, each
            // of the two ends, and middle), and always uses the middle radii
            // if no index has been set (Probably won't ever happen)

            this.childCount = childCount;
            this.childIndex = childIndex;


            // Example with three horizontal children: index 0 gets firstHorizontalRadii, 1 gets
            // middleRadii and 2 gets lastHorizontalRadii. A single child gets singleRadii in
            // either orientation.
            if (this.childCount == 1) { //Single child
                currentRadii = singleRadii;
            } else if (this.childIndex == 0) { // First of multiple children
                currentRadii = getOrientation() == LinearLayout.HORIZONTAL
                        ? firstHorizontalRadii
                        : firstVerticalRadii;
            } else if (this.childIndex == this.childCount - 1) { // Last of multiple children
                currentRadii = getOrientation() == LinearLayout.HORIZONTAL
                        ? lastHorizontalRadii
                        : lastVerticalRadii;
            } else { // A child from the middle
                currentRadii = middleRadii;
            }
        }

        private int indexOfChild(View child) {
            return SegmentedGroup.this.indexOfChild(child);
        }

        private int countChildren() {
            return SegmentedGroup.this.getChildCount();
        }

        public int getCheckedDrawable() {
            return checkedDrawableRes;
        }

        /**
         * Returns the cached array itself, so both drawables of a child receive the same instance.
         */
        public float[] getRadii(View v) {
            this.updateRadii(this.countChildren(), this.indexOfChild(v));
            return currentRadii;
        }

        public int getUncheckedDrawable() {
            return uncheckedDrawableRes;
        }
    }
}
