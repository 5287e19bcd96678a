package com.example.pc_6.Color_Call.CallerId.extra;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A view shown in its own overlay window over other apps (needs the draw-over-apps permission).
 * The view is inflated and bound in the constructor, so a subclass constructor finds its views
 * bound; setAsWindow shows it and finishWindow removes it.
 */
public abstract class WindowViewer {
    public WindowManager windowManager;
    public View view;
    private final Context windowContext;

    public WindowViewer(Context context) {
        this.windowContext = context;
        setUpView();
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void findViews(View view);

    /** Called once the view has been added to its window. */
    public abstract void onWindowCreated();

    /** Window animation style; 0 for none. */
    public int animationStyle() {
        return 0;
    }

    /** Called on a tap on the window that did not drag it. */
    public void onWindowClick() {
    }

    public int getWindowGravity() {
        return Gravity.CENTER;
    }

    /** Whether the window can be dragged around the screen. */
    public boolean dragEnable() {
        return false;
    }

    public View getView() {
        return view;
    }

    public void setUpView() {
        view = initView(LayoutInflater.from(windowContext));
        findViews(view);
    }

    /** Adds the view as an overlay window sized to its content. */
    public void setAsWindow() {
        windowManager = (WindowManager) windowContext.getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = getWindowGravity();
        params.windowAnimations = animationStyle();

        final int touchSlop = ViewConfiguration.get(windowContext).getScaledTouchSlop();
        // The listener returns false except while dragging, so the views' own clicks still work.
        view.setOnTouchListener(new View.OnTouchListener() {
            private int startX, startY;
            private float touchX, touchY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        dragged = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - touchX;
                        float dy = event.getRawY() - touchY;
                        if (dragEnable() && (dragged || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                            dragged = true;
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(view, params);
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (dragged) {
                            return true;
                        }
                        onWindowClick();
                        return false;
                    default:
                        return false;
                }
            }
        });
        windowManager.addView(view, params);
        onWindowCreated();
    }

    /**
     * Removes the window if it is showing. Called from another thread, the removal is posted to
     * the main thread.
     */
    public void finishWindow() {
        final WindowManager manager = windowManager;
        final View windowView = view;
        if (manager == null || windowView == null) {
            return;
        }
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (windowView.getParent() != null) {
                    manager.removeViewImmediate(windowView);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            remove.run();
        } else {
            new Handler(Looper.getMainLooper()).post(remove);
        }
    }
}
