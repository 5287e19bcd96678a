/*
 * Models one draggable handle of RangeSeekBar, holding its position as a fraction curPercent of
 * the travel range 0..max. It loads its thumb drawable from the bar's styled attributes and sizes
 * itself when the bar reports its dimensions. RangeSeekBar calls onSizeChange from its own size
 * change, collide on touch down, slide while dragging, draw from onDraw and materialRestore on
 * release. Both drawing and slide place the handle at max * curPercent, so the hit box and the
 * drawn bitmap move together.
 */
package com.example.pc_6.Color_Call.VideoCropClip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.example.pc_6.Color_Call.R;
import com.example.pc_6.Color_Call.VideoCropClip.Config.BitmapUtils;

/**
 * Control points, used to adjust the range
 */
public class Endpoint {

    /**
     * Owning bar: it supplies the Context and attributes and receives setContentWidth and
     * invalidate calls.
     */
    public RangeSeekBar mRangeSeekBar;
    /**
     * Parent view width and height
     */
    public int parentWidth, parentHeight;
    /**
     * Range the control point can be dragged in:
     * min = 0, max = parentWidth - thumb width
     */
    public float min, max;
    /**
     * Location identifier
     */
    public int mPosition = 0;
    /**
     * Set from the constructor's position argument; a value other than 1 or -1 leaves both false,
     * so no thumb resource is read and nothing is drawn.
     */
    public boolean isLeft, isRight;
    public int mLeftThumbRes, mRightThumbRes;
    public Bitmap mLeftThumbBitmap, mRightThumbBitmap;
    /**
     * Left,top,right,bottom around a point
     */
    public float left, top, right, bottom;
    /**
     * current progress
     */
    public float curPercent;

    /**
     * Width is taken from the decoded bitmap in initBitmap, so it is 0 until the first
     * onSizeChange; height is set to the parent height.
     */
    public int mThumbWidth, mThumbHeight;

    public float mThumbPadding;

    /**
     * RangeSeekBar raises this in steps of 0.1 up to 1 while the handle is dragged;
     * materialRestore animates it back to 0.
     */
    public float animValue = 0f;

    /**
     * Kept so the next materialRestore can cancel a restore still running.
     */
    public ValueAnimator anim;
    /**
     * Construction method
     * <p>
     * RangeSeekBar
     * attrs
     * position 1:left -1:right
     */
    public Endpoint(RangeSeekBar mRangeSeekBar, AttributeSet attrs, int position) {
        // Position goes first because initAttrs uses isLeft and isRight to pick which thumb
        // resource to read.
        this.mRangeSeekBar = mRangeSeekBar;
        initPosition(position);
        initAttrs(attrs);
    }

    /**
     * Initialize size and the left, right bitmaps; x and y are not used
     */
    public void onSizeChange(int pw, int ph, int x, int y) {
        parentHeight = ph;
        parentWidth = pw;
        mThumbHeight = ph;
        // Bitmaps are built before the content width because that width depends on mThumbWidth.
        // Example: pw 1000 with a 40px thumb gives 920, which the bar turns into a 40px margin on
        // each side.
        initBitmap();
        mRangeSeekBar.setContentWidth(pw - mThumbWidth * 2);
    }

    private void initPosition(int position) {
        mPosition = position;
        // The left handle starts at 0 percent and the right handle at 100 percent.
        if (position == 1) { //left
            isLeft = true;
            isRight = false;
            curPercent = 0.0f;
        } else if (position == -1) {  //right
            isLeft = false;
            isRight = true;
            curPercent = 1.0f;
        }
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        if (isLeft()) {
            mLeftThumbRes = typedArray.getResourceId(R.styleable.RangeSeekBar_rsb_left_thumb, 0);
        }
        if (isRight()) {
            mRightThumbRes = typedArray.getResourceId(R.styleable.RangeSeekBar_rsb_right_thumb, 0);
        }

        mThumbPadding = typedArray.getDimension(R.styleable.RangeSeekBar_rsb_padding, 0f);
        typedArray.recycle();
    }

    private void initBitmap() {
        // On the first call mThumbWidth is still 0 when passed in; the real width is then read
        // back from the returned bitmap.
        if (mLeftThumbRes != 0 && getResources() != null) {
            mLeftThumbBitmap = BitmapUtils.drawableToBitmap(mThumbWidth, mThumbHeight, getResources().getDrawable(mLeftThumbRes));
            mThumbWidth = mLeftThumbBitmap.getWidth();
            min = 0f;
            // The travel range keeps the whole thumb inside the parent. Example: parentWidth 1000
            // and thumb 40 give max 960.
            max = parentWidth - mThumbWidth;
            left = min ;
        }

        if (mRightThumbRes != 0 && getResources() != null) {
            mRightThumbBitmap = BitmapUtils.drawableToBitmap(mThumbWidth, mThumbHeight, getResources().getDrawable(mRightThumbRes));
            mThumbWidth = mRightThumbBitmap.getWidth();
            min = 0;
            max = parentWidth - mThumbWidth;
            // The right handle starts at the end of its range, matching curPercent 1.
            left = (int) (max ) ;
        }
        // min is only ever set to 0, so top is 0 and bottom is the thumb height; these bound
        // collide vertically.
        top = min;
        right = left + mThumbWidth ;
        bottom = min + mThumbHeight ;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    /**
     * drawing
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, 0);
        drawThumb(canvas);
        canvas.restore();
    }

    private void drawThumb(Canvas canvas) {
        if (mLeftThumbBitmap != null) {
            // x comes from curPercent rather than left, and y is 0 because the thumb spans the
            // full height.
            canvas.drawBitmap(mLeftThumbBitmap, max * curPercent, 0, null);
        }
        if (mRightThumbBitmap != null) {
            canvas.drawBitmap(mRightThumbBitmap, max * curPercent, 0, null);
        }
    }

    public int getThumbWidth() {
        return mThumbWidth;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public boolean isRight() {
        return isRight;
    }

    public void slide(float percent) {
        // Out-of-range fractions are clamped, so dragging past either end pins the handle there.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 1) {
            percent = 1;
        }
        curPercent = percent;
        // Example: max 960 and percent 0.5 give left 480 and right 520.
        left = max * percent;
        right = left + mThumbWidth;
    }

    /**
     * Use the method of click coordinates to determine whether
     * the click point falls within the range of the touch point.
     */
    public boolean collide(float x, float y) {
        // The comparisons are strict, so a touch exactly on an edge misses.
        return x > left && x < right && y > top && y < bottom;
    }

    private Context getContext() {
        return mRangeSeekBar.getContext();
    }

    private Resources getResources() {
        // Returns null when the bar has no Context, which makes initBitmap skip loading.
        return getContext() != null ? getContext().getResources() : null;
    }

    public void materialRestore() {
        // Cancelling first stops two animators from writing animValue at the same time.
        if (anim != null) anim.cancel();
        anim = ValueAnimator.ofFloat(animValue, 0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animValue = (float) animation.getAnimatedValue();
                if (mRangeSeekBar != null)
                    mRangeSeekBar.invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces exactly 0 at the end, whatever value the last frame produced.
                animValue = 0f;
                if (mRangeSeekBar != null)
                    mRangeSeekBar.invalidate();
            }
        });
        anim.start();
    }

}
