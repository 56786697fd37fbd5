/*
 * A floating, draggable button that draws a single bitmap stretched into an 88×90 dp rectangle.
 * Every touch event goes to a GestureDetector, which reports a single tap to the registered
 * OnUUClickListener. The same events also drag the view by changing its translation. The drag
 * state is the last raw pointer position, reset on each down event and advanced on each move.
 */
package com.brivatia.sunlogin.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brivatia.sunlogin.service.R;
import com.brivatia.sunlogin.util.LogUtil;
import com.brivatia.sunlogin.util.UIUtils;
import com.brivatia.sunlogin.wrapper.OnGestureListenerWrapper;

import java.util.ArrayList;

/**
 * UU Pro 触摸按钮
 */
public class UUProView extends View {

    /**
     * Sizes in dp, converted to pixels in init through dp2px.
     */
    public static final int WIDTH = 88;
    public static final int HEIGHT = 90;
    private Paint mPaint;
    /**
     * Last raw screen position of the pointer, which each move event measures its delta against.
     */
    private float preX, preY;
    private ObjectAnimator objectAnimatorTranslationLeft;
    private ObjectAnimator objectAnimatorTranslationRight;
    private GestureDetector detector;
    private OnUUClickListener listener;
    private RectF rectF;
    private Bitmap bitmap;
    /**
     * Text lines for drawTextCenter, drawn top to bottom.
     */
    private ArrayList<String> list;
    private int width, height;
    private Context context;

    public UUProView(Context context) {
        super(context);
        init(context);
    }

    public UUProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UUProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface OnUUClickListener {
        void onClick();
    }

    /**
     * Runs after the super constructor, so getResources works here. The bitmap is decoded once and
     * reused on every draw.
     */
    private void init(final Context context) {
        this.context = context;
        list = new ArrayList<>();
        list.add("UU");
        list.add("Pro");
        width = dp2px(WIDTH);
        height = dp2px(HEIGHT);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uu_pro_img);
        // Sized in pixels, so the bitmap is scaled to fill it whatever its own dimensions are.
        rectF = new RectF(0, 0, dp2px(WIDTH), dp2px(HEIGHT));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(dp2px(14));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        detector = new GestureDetector(context, new OnGestureListenerWrapper() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onClick();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawBitmap(canvas);
        canvas.restore();
    }

    private void drawBitmap(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, rectF, null);
    }

    private void drawCircle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FF6638"));
        // A shift of one halves the value: at a width of 264 px the centre x and the radius are
        // both 132.
        canvas.drawCircle(width >> 1, height >> 1, width >> 1, mPaint);
    }

    private void drawCenterText(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#FFFFFF"));
        drawTextCenter(list, mPaint, canvas, width >> 1, height >> 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed before the switch, so taps are still detected while the drag code handles the same
        // stream.
        detector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because changing the translation moves the view-local
                // coordinate system under the pointer.
                preX = event.getRawX();
                preY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - preX;
                float deltaY = event.getRawY() - preY;
                preX = event.getRawX();
                preY = event.getRawY();
                onUUMove(deltaX, deltaY);
                break;
            default:
                break;
        }
        // Consuming the down event keeps later move events coming to this view.
        return true;
    }

    private void drawTextCenter(ArrayList<String> list, Paint paint, Canvas canvas,
                                int xCenter, int yCenter) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        int lineCount = list.size();
        float textHeight = -top + bottom;
        // Moves the baseline so the glyph box is centred on yCenter. The next line shifts it down
        // half a line for each extra line.
        float centerOffsetY = (-fontMetrics.ascent + fontMetrics.descent) / 2 - bottom;
        centerOffsetY += (lineCount - 1) * textHeight / 2;
        for (int i = 0; i < lineCount; i++) {
            LogUtil.i("SunloginClient", "text>>>>" + list.get(i));
            canvas.drawText(list.get(i), xCenter,
                    yCenter + (-(lineCount - i - 1) * textHeight * 0.8f + centerOffsetY), paint);
        }
    }

    private void onUUMove(float deltaX, float deltaY) {
        // Each axis moves only if the current translation is inside the screen minus the view
        // size, in the direction of motion. For example, at translationX 0 a leftward delta is
        // ignored.
        if ((deltaX < 0 && getTranslationX() > 0) ||
                (deltaX > 0 && getTranslationX() < UIUtils.getScreenWidth(context) - getWidth())) {
            setTranslationX(getTranslationX() + deltaX);
        }
        if ((deltaY < 0 && getTranslationY() > 0) ||
                (deltaY > 0 && getTranslationY() < UIUtils.getScreenHeight(context) - getHeight())) {
            setTranslationY(getTranslationY() + deltaY);
        }
    }

    /**
     * Clamps Y, then animates X to the left edge or to screen width minus width. The choice
     * depends on which half of the screen the translation is in.
     */
    private void toSide() {
        if (getTranslationY() < 0) {
            setTranslationY(0);
        } else if (getTranslationY() > UIUtils.getScreenHeight(context)) {
            setTranslationY(UIUtils.getScreenHeight(context));
        }
        if (getTranslationX() < (UIUtils.getScreenWidth(context) >> 1)) {
            // Each animator is built on first use, with its end value fixed then, and restarted
            // afterwards.
            if (objectAnimatorTranslationLeft == null) {
                objectAnimatorTranslationLeft = ObjectAnimator.ofFloat(this, "translationX", 0);
                objectAnimatorTranslationLeft.setDuration(500);
            }
            objectAnimatorTranslationLeft.start();
        } else {
            if (objectAnimatorTranslationRight == null) {
                objectAnimatorTranslationRight =
                        ObjectAnimator.ofFloat(this, "translationX",
                                UIUtils.getScreenWidth(context) - width);
                objectAnimatorTranslationRight.setDuration(500);
            }
            objectAnimatorTranslationRight.start();
        }
    }

    /**
     * Scales by display density and truncates: 88 dp at density 2.75 gives 242 px.
     */
    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, getContext()
                        .getResources().getDisplayMetrics());
    }

    /**
     * Replaces any earlier listener. Passing null stops tap callbacks.
     */
    public void setOnUUClickListener(OnUUClickListener listener) {
        this.listener = listener;
    }
}
