/*
 * Draws a trim-range selector in which two Endpoint handles bound a selected band. The band is
 * drawn as top and bottom bars in mColor, with shaded areas outside it. On touch down it picks the
 * handle under the finger; on each move it turns the finger's x into a fraction of the view width,
 * keeps the handles at least reservePercent apart, and accepts the move only when the selected
 * share of duration falls within the allowed window. Moves report fractions and window x positions
 * to an OnRangeChangedListener, and release eases the handle's animValue back and reports the end
 * of tracking.
 */
package com.example.pc_6.Color_Call.VideoCropClip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.pc_6.Color_Call.R;

public class RangeSeekBar extends View {
    /**
     * Shortest selectable span, in the same units as duration; isValid caps the longest span at
     * 30000.
     */
    public static final long MIN_DURATION = 3200;//Trim time
    public int mWidth;
    public int mHeight;

    public Endpoint leftEndPoint, rightEndPoint;
    /**
     * Chosen on ACTION_DOWN and kept after release; MOVE and UP use it directly, and later events
     * of a gesture reach this view only when DOWN returned true, which happens only on a hit.
     */
    public Endpoint curTouchEndpoint;// endpoint being dragged

    public Paint mPaint;

    public Paint mShadowPaint;

    public float touchDownX;

    public int mColor;
    /**
     * The listener receives startPercent and endPercent; endPercent comes from the right handle's
     * left edge, so it can be lower than rightPercent.
     */
    public float startPercent, endPercent;

    public float leftPercent, rightPercent;
    public float tmpLPer, tmpRPer;
    public float mRadius;
    public long duration;

    public float getEventX(MotionEvent event) {
        return event.getX();
    }

    public float getEventY(MotionEvent event) {
        return event.getY();
    }

    /**
     * Width of each side gutter outside the content, set through setContentWidth; it is the outer
     * bound of the shadows.
     */
    public float mMargin;
    public OnRangeChangedListener rangeChangedListener;
    public float mThumbPadding;

    // minimum gap between the two endpoints, as a fraction of the width
    public float reservePercent = 0.1f;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init(context, attrs);


        // Each Endpoint reads the same attrs for its thumb drawable; 1 marks the left handle and
        // -1 the right.
        leftEndPoint = new Endpoint(this, attrs, 1);
        rightEndPoint = new Endpoint(this, attrs, -1);

    }


    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        mColor = typedArray.getColor(R.styleable.RangeSeekBar_rsb_bar_color, Color.YELLOW);
        mRadius = typedArray.getDimension(R.styleable.RangeSeekBar_rsb_corner_radius, 0);
        mThumbPadding = typedArray.getDimension(R.styleable.RangeSeekBar_rsb_padding, 0f);
        typedArray.recycle();
    }


    private void init(Context context, @Nullable AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#aa666666"));
        mShadowPaint.setStyle(Paint.Style.FILL);

        startPercent = 0;
        leftPercent = 0;
        endPercent = 1;
        rightPercent = 1;
    }



    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupSize(w, h);

    }
    private void setupSize(int w, int h) {
        // mWidth must be set before the endpoints' onSizeChange, because that calls
        // setContentWidth, which subtracts from mWidth.
        mWidth = w;
        mHeight = h;

        if (leftEndPoint != null) {
            leftEndPoint.onSizeChange(w, h, 0, 0);
        }
        if (rightEndPoint != null) {
            rightEndPoint.onSizeChange(w, h,  w, 0);
        }
        if (rangeChangedListener != null) {
            // Reports the inner edges of the handles in window x: the left handle's right edge and
            // the right handle's left edge.
            rangeChangedListener.onInitComplete(this, getLeftStart() + leftEndPoint.getRight(), getLeftStart() + rightEndPoint.getLeft());
        }
    }

    private void drawRect(Canvas canvas){
        // Bars span the selection, inset by the padding. Example: width 1000, padding 8,
        // leftPercent 0.2 and rightPercent 0.9 give bars from 208 to 892.
        float left = mThumbPadding + mWidth * leftPercent;
        float right = mWidth * rightPercent - mThumbPadding;
        canvas.drawRect(left, 0, right, mThumbPadding, mPaint);
        canvas.drawRect(left, mHeight - mThumbPadding, right, mHeight, mPaint);
        canvas.drawRect(mMargin, mThumbPadding, mWidth * leftPercent, mHeight - mThumbPadding, mShadowPaint);
        canvas.drawRect(mWidth * rightPercent, mThumbPadding, mWidth - mMargin, mHeight - mThumbPadding, mShadowPaint);

    }

    /**
     * calculate x Distance on the device screen
     */
    private int getLeftStart(){
        Rect rec = new Rect();
        // getGlobalVisibleRect gives the visible bounds in root-view coordinates, so rec.left is
        // this view's x offset for the listener's pixel values.
        this.getGlobalVisibleRect(rec);
        return rec.left;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawRect(canvas);
        if (leftEndPoint != null) {
            leftEndPoint.draw(canvas);
        }

        if (rightEndPoint != null) {
            rightEndPoint.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tmpLPer = leftPercent;
                tmpRPer = rightPercent;
                touchDownX = getEventX(event);

                // The left handle is tested first, so where the two overlap the left one wins; a
                // touch on neither handle returns false.
                if (leftEndPoint != null && leftEndPoint.collide(getEventX(event), getEventY(event))) {
                    curTouchEndpoint = leftEndPoint;
                    returnValue = true;
                } else if (rightEndPoint != null && rightEndPoint.collide(getEventX(event), getEventY(event))) {
                    curTouchEndpoint = rightEndPoint;
                    returnValue = true;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return returnValue;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float touchX = getEventX(event);

                touchDownX = touchX;
                curTouchEndpoint.animValue = curTouchEndpoint.animValue >= 1 ? 1 : curTouchEndpoint.animValue + 0.1f;


                if (curTouchEndpoint == leftEndPoint) {
                    // Converts finger x to a fraction of the width, then caps it reservePercent
                    // below the right handle. Example: right handle at 0.8 and finger at 0.75 give
                    // 0.7.
                    float tmpLeft = 0 > touchX ? 0 : touchX / mWidth;
                    if (rightEndPoint != null && tmpLeft > rightEndPoint.curPercent - reservePercent) {
                        tmpLeft = rightEndPoint.curPercent - reservePercent;
                    }
                    else if (tmpLeft > 1 - reservePercent) {
                        tmpLeft = 1 - reservePercent;
                    }

                    // A move that makes the span too short or too long is dropped rather than
                    // clamped. Example: with duration 60000 and the right end at 0.5, left 0 gives
                    // 30000 and is accepted; with the right end at 0.51 the span is 30600 and is
                    // rejected.
                    if (isValid(tmpLeft, rightPercent, duration)) {
                        leftEndPoint.slide(tmpLeft);
                        leftPercent = tmpLeft;
                        startPercent = leftPercent;
                    }
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                } else if (curTouchEndpoint == rightEndPoint) {
                    // A finger past the right edge maps to 1; anything below the left handle plus
                    // reservePercent is raised to that minimum.
                    float tmpRight = touchX> mWidth ? 1 : touchX / mWidth;
                    if (tmpRight < leftEndPoint.curPercent + reservePercent)
                        tmpRight = leftEndPoint.curPercent + reservePercent;

                    if (isValid(leftPercent, tmpRight, duration)) {
                        rightEndPoint.slide(tmpRight);
                        rightPercent = tmpRight;

                        // Example: width 1000 and a 40px thumb give max 960, so rightPercent 0.9
                        // puts left at 864 and endPercent at 0.864.
                        endPercent = rightEndPoint.getLeft() / mWidth;
                    }
                }

                // Sent on every move, including moves isValid rejected, carrying the last accepted
                // percentages.
                if (rangeChangedListener != null) {
                    rangeChangedListener.onRangeChanged(this, startPercent, endPercent, getLeftStart() + leftEndPoint.getRight(), getLeftStart() + rightEndPoint.getLeft(), true);
                }

                invalidate();

                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Release eases animValue back to 0 and tells the listener whether the left handle
                // was let go.
                curTouchEndpoint.materialRestore();
                if (rangeChangedListener != null)
                    rangeChangedListener.onStopTrackingTouch(this, curTouchEndpoint == leftEndPoint);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        return super.onTouchEvent(event);
    }


    private boolean isValid(float leftP, float rightP, long duration) {
        // The span is the fraction difference times duration, truncated to long; while duration is
        // 0 it is always 0, so no drag moves a handle until setDuration is called.
        long selectedDuration = (long) ((rightP - leftP) * duration);
        return selectedDuration >= MIN_DURATION && selectedDuration <= 30000;
    }

    public void setCallback(OnRangeChangedListener rangeChangedListener) {
        this.rangeChangedListener = rangeChangedListener;
    }

    public void setContentWidth(int realWidth) {
        // Each Endpoint calls this on a size change with the width minus both thumbs, so the
        // margin equals one thumb width; the division is integer.
        mMargin = (mWidth - realWidth) / 2;
        if (rangeChangedListener != null)
            rangeChangedListener.setContentWidth(realWidth, (int) mMargin);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}
