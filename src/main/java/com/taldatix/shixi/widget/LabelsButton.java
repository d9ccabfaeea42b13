/*
 * Draws a list of strings as rounded, outlined labels in one row, stopping at the first label that
 * would reach the arrow area on the right. When the expand flag is enabled, the remaining labels
 * wrap onto further lines below. setLabels resets the counters, picks the up or down arrow and
 * calls updateLayoutHeight, which works out the expanded height with wrapping rules like onDraw's.
 * onMeasure reports that height, and onDraw recounts the first-row labels on every draw.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.R;

/**
 * 类似于IOS的标签显示。按顺序显示标签，宽度要小于View的宽度，最后是一个箭头。 展开时显示全部标签，箭头朝上。
 */
public class LabelsButton extends Button {
	/**
	 * This constructor loads no dimensions or arrow drawable, so the field defaults stay and
	 * labelsHeight is zero.
	 */
	public LabelsButton(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Placeholder strings shown until setLabels replaces them.
	 */
	private String labels[] = { "dadsd", "你好", "dasd sad sad", "呵呵呵", "dasdsadsad",
			"dasdsdsdsdasdasdsdds", "dasdasd" };

	private int visibleLabelCount = 0;
	/**
	 * Nothing is drawn and no height is computed while this is null; getEnabled selects expanded
	 * or collapsed.
	 */
	private CompanyItem.OfficialFlag expandState;
	private int contentHeight;

	/**
	 * 默认值，构造时从dimen资源读取
	 */
	private int cornerRadius = 10;
	private int labelPadding = 10;
	private int labelMarginVertical = 10;
	private int labelMarginHorizontal = 10;
	private int drawableTopPadding = 20;
	private int labelsHeight;
	private int measuredWidth;
	/**
	 * 箭头图标
	 */
	private Drawable arrowDrawable;

	public LabelsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		labelsHeight = getResources().getDimensionPixelSize(
				R.dimen.default_labels_height);
		cornerRadius = getResources().getDimensionPixelSize(
				R.dimen.default_label_corner_radius);
		labelPadding = getResources().getDimensionPixelSize(
				R.dimen.default_label_padding);
		arrowDrawable = getResources().getDrawable(R.drawable.down);
		drawableTopPadding = getResources().getDimensionPixelSize(
				R.dimen.default_labels_drawable_top_padding);
		labelMarginHorizontal = getResources().getDimensionPixelSize(
				R.dimen.default_label_marginLeftAndRight);
		labelMarginVertical = getResources().getDimensionPixelSize(
				R.dimen.default_label_marginTopAndBottom);
	}

	public LabelsButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		arrowDrawable = getResources().getDrawable(R.drawable.down);
		drawableTopPadding = getResources().getDimensionPixelSize(
				R.dimen.default_labels_drawable_top_padding);
		labelsHeight = getResources().getDimensionPixelSize(
				R.dimen.default_labels_height);
		cornerRadius = getResources().getDimensionPixelSize(
				R.dimen.default_label_corner_radius);
		labelPadding = getResources().getDimensionPixelSize(
				R.dimen.default_label_padding);
		labelMarginHorizontal = getResources().getDimensionPixelSize(
				R.dimen.default_label_marginLeftAndRight);
		labelMarginVertical = getResources().getDimensionPixelSize(
				R.dimen.default_label_marginTopAndBottom);
	}

	/**
	 * 一个标签矩形框，已知左上角的坐标和字体大小，左右margin可控制
	 */
	private RectF labelRect(String text, float l, float t) {

		// 获取标签文本的宽度
		float textWidth = getPaint().measureText(text);
		// Width is the truncated text width plus both horizontal margins; height is both vertical
		// margins plus the text size. Example: text 50.7px, margins 10 and size 28 give a 70 by 48
		// box.
		RectF labelRect = new RectF(l, t, (int) textWidth + l
				+ labelMarginHorizontal * 2, t + labelMarginVertical * 2
				+ (int) getPaint().getTextSize());

		return labelRect;
	}

	/**
	 * 计算展开状态下的内容高度
	 */
	private void updateLayoutHeight() {
		// Starts from the default height each time; only the expanded state can raise it.
		labelsHeight = getResources().getDimensionPixelSize(
				R.dimen.default_labels_height);
		if (expandState != null && expandState.getEnabled()) {
			// Runs only while contentHeight is not above the default; setLabels and onMeasure
			// reset it to zero before calling.
			if (contentHeight <= labelsHeight) {
				int arrowWidth = getResources().getDimensionPixelSize(
						R.dimen.default_labels_state_width);
				int width = measuredWidth - getPaddingLeft() - getPaddingRight();
				// 这部分和OnDraw相同，获取点x,y的布局多行坐标
				if (labels != null && labels.length > 0) {

					float contentWidth = 0;

					float labelTop = labelsHeight;
					float itemHeightSpace = getResources()
							.getDimensionPixelSize(
									R.dimen.default_labels_line_height);
					if (visibleLabelCount == 0) {

						for (int i = 0; i < labels.length; i++) {
							String label = labels[i];

							RectF tmpLabelRect = labelRect(label, contentWidth,
									0);
							// Counts the labels that fit on the first line before the arrow area.
							if (tmpLabelRect.right > width - arrowWidth) {
								break;
							}
							contentWidth += tmpLabelRect.width() + labelPadding;
							visibleLabelCount++;
						}
					}

					// 第一行没有全部显示时，多出一行
					if (visibleLabelCount > 0
							&& visibleLabelCount < labels.length) {
						// When the first line cannot hold every label, the rest start one line
						// lower.
						labelTop = labelTop + itemHeightSpace;
					}

					float labelLeft = 0;

					for (int i = visibleLabelCount; i < labels.length; i++) {
						String key = labels[i];
						RectF tmpLabelRect = labelRect(key, labelLeft, 0);
						// A label too wide for the remaining space moves to a new line and is
						// retried through i--. The labelLeft > 0 test places an over-wide label
						// alone on an empty line, which keeps the retry from repeating forever.
						if (tmpLabelRect.right > width && labelLeft > 0) {
							labelTop += itemHeightSpace;
							labelLeft = 0;
							i--;
						} else {
							labelLeft += tmpLabelRect.width() + labelPadding;
						}
					}

					float tmpHeight = labelTop;
					// Example: default height 100, line height 50, a partial first line and the
					// rest wrapping once give 100 + 50 + 50 = 200.
					contentHeight = (int) tmpHeight;
				}

			}
			if (contentHeight <= labelsHeight) {
				contentHeight = labelsHeight;
			}

			// onMeasure reports labelsHeight, so the expanded height becomes the view height.
			labelsHeight = contentHeight;
		}
	}

	/**
	 * 设置标签和展开状态，重新计算高度并请求重新布局
	 */
	public void setLabels(String labels[], CompanyItem.OfficialFlag expandState) {
		this.labels = labels;
		// Null or empty input becomes one placeholder label, so at least one label is always
		// drawn.
		if (labels == null || labels.length == 0) {
			this.labels = new String[] { "暂无招聘职位" };
		}
		contentHeight = 0;

		visibleLabelCount = 0;
		this.expandState = expandState;

		// expandState must not be null here, because getEnabled is called on it directly.
		if (expandState.getEnabled()) {
			arrowDrawable = getResources().getDrawable(R.drawable.up);
		} else {
			arrowDrawable = getResources().getDrawable(R.drawable.down);
		}

		updateLayoutHeight();
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (expandState != null) {

			canvas.save();
			// 获取MeasureWidth并且减去Padding

			int left = getPaddingLeft();
			int top = getPaddingLeft();
			// Centres first-row labels vertically within the default height: a height of 100 and a
			// 48px label give 50 - 24 = 26.
			int itemPadding = getResources().getDimensionPixelSize(
					R.dimen.default_labels_height) / 2
					- (labelMarginVertical * 2 + (int) getPaint().getTextSize()) / 2;
			int arrowWidth = getResources().getDimensionPixelSize(
					R.dimen.default_labels_state_width);
			int width = measuredWidth - left - getPaddingRight();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Changes the button's own text paint so that drawText's x is the label centre.
			getPaint().setTextAlign(Paint.Align.CENTER);
			getPaint().setColor(Color.parseColor("#989898"));

			Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();

			paint.setColor(Color.parseColor("#989898"));
			paint.setStyle(Paint.Style.STROKE);

			// 画起分割线
			canvas.drawLine(0, labelsHeight - 1, measuredWidth, labelsHeight - 1,
					paint);
			
			// labels继续平移x,y
			canvas.translate(left, itemPadding);

			visibleLabelCount = 0;

			if (labels != null && labels.length > 0) {

				float label_left = 0;
				int i = 0;
				for (i = 0; i < labels.length; i++) {
					String label = labels[i];
					RectF labelRect = labelRect(label, label_left, 0);
					// The first label that would reach the arrow area ends the row, even if later
					// labels are shorter.
					if (labelRect.right < width - arrowWidth) {

						paint.setColor(Color.WHITE);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRoundRect(labelRect, cornerRadius,
								cornerRadius, paint);
						paint.setColor(Color.parseColor("#bcbcbc"));
						paint.setStyle(Paint.Style.STROKE);
						canvas.drawRoundRect(labelRect, cornerRadius,
								cornerRadius, paint);

						// Centres text vertically in the box: top 0, bottom 48, font top -30 and
						// bottom 8 give (48 - 8 - 30) / 2 + 30 = 35.
						int baseline = (int) (labelRect.top
								+ (labelRect.bottom - labelRect.top
										- fontMetrics.bottom + fontMetrics.top)
								/ 2 - fontMetrics.top);
						canvas.drawText(label, labelRect.centerX(), baseline,
								getPaint());

						label_left += labelRect.width() + labelPadding;
					} else {
						break;
					}
				}
				visibleLabelCount = i;
				// 判断是不是显示了全部的label，在滑出范围的不显示
				if (visibleLabelCount < labels.length) {

					if (expandState.getEnabled()) {
						// 多行显示，同样S形排列
						float lineHeight = getResources()
								.getDimensionPixelSize(
										R.dimen.default_labels_line_height);
						// Wrapped lines start one line height below the first row, in the
						// translated coordinates.
						float labelTop = lineHeight;
						float labelLeft = 0;
						// 从visibleLabelCount开始
						for (i = visibleLabelCount; i < labels.length; i++) {
							String key = labels[i];
							RectF labelRect = labelRect(key, labelLeft,
									labelTop);
							// labelLeft == 0 forces a label onto an empty line even when it is too
							// wide, so the i-- retry ends.
							if (labelRect.right < width || labelLeft == 0) {
								paint.setColor(Color.WHITE);
								paint.setStyle(Paint.Style.FILL);
								canvas.drawRoundRect(labelRect, cornerRadius,
										cornerRadius, paint);

								paint.setColor(Color.parseColor("#989898"));
								paint.setStyle(Paint.Style.STROKE);
								canvas.drawRoundRect(labelRect, cornerRadius,
										cornerRadius, paint);
								int baseline = (int) (labelRect.top
										+ (labelRect.bottom - labelRect.top
												- fontMetrics.bottom + fontMetrics.top)
										/ 2 - fontMetrics.top);
								labelLeft += labelRect.width() + labelPadding;
								canvas.drawText(key, labelRect.centerX(),
										baseline, getPaint());
							} else {
								i--;
								labelTop += lineHeight;
								labelLeft = 0;
							}
						}

					}

					// 画箭头的绘制
					if (arrowDrawable != null) {
						// The arrow is drawn only when some labels do not fit the first row; it
						// sits at width - arrowWidth with its intrinsic size.
						arrowDrawable.setBounds(width - arrowWidth,
								drawableTopPadding, width - arrowWidth
										+ arrowDrawable.getIntrinsicWidth(),
								drawableTopPadding
										+ arrowDrawable.getIntrinsicHeight());
						arrowDrawable.draw(canvas);
					}
				}
			}

			canvas.restore();
		}

	}

	/**
	 * 宽度取测量值，高度为labelsHeight
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int oldWidth = measuredWidth;
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// A new width changes where labels wrap, so the height is recomputed; an unchanged width
		// keeps the stored height.
		if (expandState != null && measuredWidth != oldWidth) {
			contentHeight = 0;
			visibleLabelCount = 0;
			updateLayoutHeight();
		}
		// The height spec is ignored and labelsHeight is always used.
		setMeasuredDimension(measuredWidth, labelsHeight);
	}
}
