package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldatix.shixi.R;

/**
 * Класс который отображает кнопку с двумя сотояниями
 */
public class StateButton extends View {
    //Обработчик обратной связи
    private OnStateChangeListener stateChangeListener;
    //Ширина кнопки
    private int buttonWidth = 200;
    //Высота кнопки
    private int buttonHeight = 50;

    /**
     * [начало] цвета
     */
    //цвет активного элемента
    private int activeColor = Color.parseColor("#22BAB5");
    //Цвет текста рядом с кнопкой
    private int labelColor = Color.parseColor("#323232");
    //Цвет текста на кнопке
    private int thumbTextColor = Color.WHITE;
    //Текст на левой стороне кнопки
    private String leftLabel = "过去";
    //Текст на правой стороне кнопки
    private String rightLabel = "未来";
    //размер текста для кнопки и пометок
    private float labelTextSize = 20;
    //текущее состояние виджета: 0 - слева
    // 1 == справа
    private int state = 1;
    //значение смещения, в котором находится кнопка в текущий момент времени
    private int thumbOffset = 100;
    /**
     * Значение смещения сдвиг кнопки для анимации
     */
    private int animationStep = 20;
    /**
     * используемая ширина на рамку
     */
    private int strokePadding = 4;
    //Обработчик для создания анимации и отправки событий обратного вызова
    private Handler mainHandler = new Handler() {
        // The Handler is bound to the Looper of the thread that created this view, so the listener
        // runs there and not on the animation thread.
        @Override
        public void handleMessage(Message msg) {
            if (stateChangeListener != null) {
                stateChangeListener.onStateChanged(StateButton.this, state);
            }
        }
    };
    //Анимация для перетаскивания кнопки на новую позицию
    private ThumbAnimator animator;

    public StateButton(Context context) {
        // Skips initResources, so the hard-coded field defaults are used.
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initResources(context);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    /**
     * рисует кнопку
     *
     * @param canvas канва на которой появляется кнопка
     */
    private void drawThumb(Canvas canvas) {
        int sc = canvas.save();

        //смещается, где начина нарисовать,
        // чтобы скорректировать ширину контура
        canvas.translate(strokePadding, strokePadding);

        Paint rectPaint = new Paint();
        rectPaint.setColor(activeColor);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);


        // The thumb covers half the inner width starting at thumbOffset. Example: buttonWidth 200
        // in the right state spans x 100 to 200.
        RectF thumbRect = new RectF(thumbOffset, 0, thumbOffset + buttonWidth / 2, buttonHeight);
        canvas.drawRect(thumbRect, rectPaint);

        // Restored before drawing the label, because drawThumbLabel applies its own translate and
        // the text would otherwise be shifted twice.
        canvas.restoreToCount(sc);

        //теперь нарисуем текст на тумбе
        drawThumbLabel(canvas, rectPaint, thumbRect);
    }

    /**
     * рисует текст на тумбе
     *
     * @param canvas холст, на котором он представлен
     * @param paint  текущая краска, которая используется в режиме рисования
     * @param rect   обрамляющий прямоугольник, охватывающий тумбу
     */
    private void drawThumbLabel(Canvas canvas, Paint paint, RectF rect) {
        int sc = canvas.save();
        //смещается, где начина нарисовать,
        // чтобы скорректировать ширину контура
        canvas.translate(strokePadding, strokePadding);
        // state changes as soon as the animation starts, so the text switches before the thumb
        // arrives.
        String label = (state == 1) ? rightLabel : leftLabel;

        paint.setAntiAlias(true);
        paint.setColor(thumbTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(labelTextSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;

        // Adding a quarter of the font height to the centre roughly centres the text vertically.
        // Example: height 24 puts the baseline 6 px below the centre.
        canvas.drawText(label, rect.centerX(), rect.centerY() + textHeight / 4, paint);

        canvas.restoreToCount(sc);
    }

    /**
     *
     * @param canvas принимает холст, на котором рисует
     */
    private void drawLabels(Canvas canvas) {
        int sc = canvas.save();

        // смещаемся, где нарисовать, чтобы скорректировать ширину мазка
        canvas.translate(strokePadding, strokePadding);
        Paint labelsPaint = new Paint();
        labelsPaint.setColor(labelColor);
        labelsPaint.setAntiAlias(true);
        labelsPaint.setTextAlign(Paint.Align.CENTER);
        labelsPaint.setTextSize(labelTextSize);
        Paint.FontMetrics fm = labelsPaint.getFontMetrics();
        float textHeight = (fm.bottom - fm.top) / 4;

        // Each label is centred in its half of the inner width, at 1/4 and 3/4 of buttonWidth.
        canvas.drawText(leftLabel, (float) (buttonWidth * 1.0 / 4), buttonHeight / 2 + textHeight, labelsPaint);
        canvas.drawText(rightLabel, (float) (buttonWidth * 3.0 / 4), buttonHeight / 2 + textHeight, labelsPaint);
        canvas.restoreToCount(sc);
    }

    /**
     * рисует кнопку
     *
     * @param canvas холст, на котором рисуется
     */
    private void drawBorder(Canvas canvas) {
        Paint borderPaint = new Paint();
        borderPaint.setColor(activeColor);
        // The stroke is centred on the rect edge, so a width of 2 × strokePadding leaves
        // strokePadding visible inside the view. The other drawing steps translate by the same
        // amount.
        borderPaint.setStrokeWidth(strokePadding * 2);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        RectF buttonRect = new RectF(0, 0, buttonWidth + strokePadding * 2, buttonHeight + strokePadding * 2);

        canvas.drawRect(buttonRect, borderPaint);
    }

    /**
     * Гетер состояния кнопки. Когда состояние переключится, оно остается неизменным, пока код приложения не изменит свое состояние.
     * Чтобы изменить ту информацию, вы должны использовать сеттер
     *
     * @return значение состояния
     */
    public int getState() {
        return state;
    }

    /**
     * возвращает состояние для заданной точки экрана экрана
     *
     * @param x координата x точки
     * @param y координата y точки
     * @return состояние(1 соответствует классу True,0-классу False)
     */

    public int stateAt(int x, int y) {
        // Only x matters: the split is at the view's middle, and y is ignored.
        return (x > getWidth() / 2) ? 1 : 0;
    }

    /**
     * Устанавливает новое значение состояния button.
     * При операции установки, сначала статус проверяется слушателем, затем анимация запускается для переключения кнопки
     * с одного состояния на другое. Наконец, состояние переключается, и обратный вызов вызывается через 100 мс после
     * окончания анимации.
     *
     * @param newState новое состояние
     */
    public void setState(int newState) {
        //проверяем, может ли текущее состояние измениться
        if (stateChangeListener == null || stateChangeListener.canChangeState(this, newState)) {
            // Requests that arrive while an animation is running are dropped, not queued.
            if (state != newState) {
                if (animator == null) {
                    animator = new ThumbAnimator();
                }
                if (!animator.isRunning()) {
                    //запускаем процесс анимации
                    //он все равно изменит состояние
                    animator.running = true;
                    new Thread(animator).start();
                    // Set right after start. The thread picks its direction from thumbOffset, not
                    // from state.
                    state = newState;
                }
            }
        }
    }

    /**
     * Получение необходимых ресурсов
     *
     * @param context
     */
    public void initResources(Context context) {
        buttonWidth = getResources().getDimensionPixelSize(R.dimen.state_btn_width);
        buttonHeight = getResources().getDimensionPixelSize(R.dimen.state_btn_height);
        strokePadding = getResources().getDimensionPixelSize(R.dimen.state_btn_stroke);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.state_btn_text_size);
        // The thumb starts in the right half, matching the initial state 1.
        thumbOffset = buttonWidth / 2;
        // Example: width 200 gives a step of 40, so the thumb reaches 100 in three 50 ms ticks
        // (40, 80, then 120 clamped to 100).
        animationStep = buttonWidth / 5;
        activeColor = getResources().getColor(R.color.main_color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBorder(canvas);
        drawLabels(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed size: the dimensions plus the border on each side. Measure specs from the parent
        // are ignored.
        int desiredWidth = buttonWidth + strokePadding * 2;
        int desiredHeight = buttonHeight + strokePadding * 2;
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int newState = stateAt((int) event.getX(), (int) event.getY());
            if (state != newState) {
                setState(newState);
            }
        }
        // Consumes every event so ACTION_UP is delivered; only ACTION_UP changes state.
        return true;
    }

    /**
     *  Задает обратный вызов, который вызывается при изменении состояния кнопки
     * @param listener
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateChangeListener = listener;
    }

    /**
     * Сам класс обратного вызова
     */
    public interface OnStateChangeListener {
        /**
         * Вызывается после изменения состояния
         *
         * @param source виджет, в котором он вызвал
         * @param state  класс, к которому он принадлежит
         */
        void onStateChanged(View source, int state);

        /**
         * вызывается перед изменением  для принятия решения,должен ли он происходить или нет
         * @param source виджет, в котором он вызвал
         * @param state  класс, к которому он переходит
         * @return true, если переключение разрешено/false иначе
         */
        boolean canChangeState(View source, int state);
    }

    /**
     *  Запускает анимацию  кнопки
     */
    public class ThumbAnimator implements Runnable {
        private boolean running = false;

        public ThumbAnimator() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            //анимация должна начинаться всегда сначала

            if (thumbOffset == 0 || thumbOffset == buttonWidth / 2) {
                int step = animationStep;
                // Starting from the right (offset above 0), the thumb moves left; otherwise it
                // moves right.
                if (thumbOffset > 0) {
                    step = -animationStep;
                }
                running = true;

                while (running) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                    }
                    thumbOffset += step;
                    if (thumbOffset < 0) {
                        thumbOffset = 0;
                        running = false;
                    } else if (thumbOffset > buttonWidth / 2) {
                        thumbOffset = buttonWidth / 2;
                        running = false;
                    }
                    // postInvalidate because this runs off the UI thread.
                    postInvalidate();
                }
                //анимация заканчивается!!!вызываем обратный вызов чтобы удостоверится, что все состояния готовы к изменению
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // Sent 100 ms after the thumb stops. The callback reports the state current at
                // that moment.
                mainHandler.sendEmptyMessage(1);
            }
        }
    }
}
