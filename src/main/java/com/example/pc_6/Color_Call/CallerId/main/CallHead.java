/*
 * Shows a floating caller-id bubble over other apps through the window manager. setAsWindow calls
 * showCallHead, which checks overlay permission, calls finishWindow on any earlier window, and
 * builds wrap-content, non-focusable overlay params for the running API level. It then inflates
 * the view if needed, puts the caller's contact photo in the circle, wires touch handling and adds
 * the view. Dragging moves the bubble vertically, while a confirmed single tap notifies the
 * OnTapListener and runs moveWithReveal. cleanUp calls finishWindow and nulls windowManager and
 * view, so the next show builds everything again.
 */
package com.example.pc_6.Color_Call.CallerId.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.pc_6.Color_Call.CallerId.extra.PermissionCenter;
import com.example.pc_6.Color_Call.CallerId.extra.WindowViewer;
import com.example.pc_6.Color_Call.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CallHead
        extends WindowViewer {
    /**
     * Kept so showCallHead, getContactsPhoto and the reveal can reach resources, the content
     * resolver and system services after construction.
     */
    public Context context;
    /**
     * Set by findViews from R.id.logo; it holds the contact photo and is hidden when the reveal
     * starts.
     */
    public ImageView circle;
    public LinearLayout revealEffectLayout;
    /**
     * May stay null; the tap handler checks it before calling onReturnToCall.
     */
    public OnTapListener listener;

    public CallHead(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Does nothing unless findViews has run and showCallHead has built params; otherwise the
     * reveal is skipped without notifying the listener.
     */
    public void moveWithReveal(final AnimatorListenerAdapter listener) {
        try {
            if (revealEffectLayout != null) {
                if (params != null) {

                    // The window is stretched to full screen first so the reveal has the whole
                    // display to grow into instead of the bubble's wrap-content size.
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    windowManager.updateViewLayout(view, params);
                    final LinearLayout layout = revealEffectLayout;

                    // Posting delays the animation until after the next layout pass, so the
                    // layout's bounds reflect the new full-screen size.
                    layout.post(new Runnable() {
                        @Override
                        public void run() {

                            circle.setVisibility(View.GONE);
                            // The circle starts at the horizontal centre of the top edge with
                            // radius 0 and grows to the larger side; on a 1080x1920 layout it
                            // starts at x 540 and ends with radius 1920.
                            Animator anim =
                                    ViewAnimationUtils.createCircularReveal(layout,
                                            ((layout.getLeft() + layout.getRight()) / 2),
                                            layout.getTop(), 0,
                                            Math.max(layout.getWidth(), layout.getHeight()));
                            anim.addListener(listener);

                            // The reveal colour is applied before start so the growing circle
                            // shows it from the first frame.
                            layout.setBackgroundColor(context.getResources().getColor(R.color.reveal_color));
                            anim.start();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shared by showCallHead, the drag handler and moveWithReveal; it is null until showCallHead
     * runs on a device with overlay permission.
     */
    public WindowManager.LayoutParams params;

    //This is a view that will appear as floating
    private void showCallHead(final Context context) {
        //we will check the overlay permission first
        //if we have permission we will show the floating view
        if (PermissionCenter.isOverlayPermissionEnabled(context)) {

            // Calls finishWindow on any earlier window so repeated calls do not stack overlays.
            if (windowManager != null || getView() != null) {
                finishWindow();
            }

            //getting the instance of window manager that is the main component of system our floating window depends upon
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            //now we will set some properties to the floating window
            //such that it can hold the parameters for our view to be added

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // API 26 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other
                // apps.
                int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 to 25 the phone window type is used; overlay permission was already
                // checked above.
                int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
                params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
            } else {
                // Below API 23 the priority-phone type is used.
                int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

                params = new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );

            }


            //setting the gravity of our window manager
            params.gravity = Gravity.RIGHT | Gravity.CENTER;

            //setting the initial position of the view
            params.x = 0;
            // Offsets are measured from the right-centre gravity anchor, so the bubble starts 100
            // pixels from that anchor.
            params.y = 100;
            //creating a gesture Detector
            final GestureDetector gestureDetector = new GestureDetector(context, new SingleTapConfirm());
            //this will ensure that the view will not get added twice

            if (getView() == null) {
                // The view is inflated only once; cleanUp sets it back to null so a later show
                // inflates it again.
                setUpView();
            }

            try {
                Log.i("CallHandlerService", " : incoming " + ParentCallAcitvity.incomingNumber);
                // The number comes from a static field on ParentCallAcitvity, so it must be set
                // before this window is shown.
                Bitmap bitmap = getContactsPhoto(ParentCallAcitvity.incomingNumber);
                if (bitmap != null)
                    circle.setImageBitmap(bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (getView() != null) {
                getView().setOnTouchListener(new View.OnTouchListener() {
                    public int initialX;
                    public int initialY;
                    public float initialTouchX;
                    public float initialTouchY;
                    public int lastAction;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // The gesture detector gets every event first. A confirmed single tap is
                        // consumed here and never reaches the drag logic.
                        if (gestureDetector.onTouchEvent(event)) {
                            if (listener != null) {
                                listener.onReturnToCall();
                            }
                            moveWithReveal(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator mAnimator) {
                                }
                            });

                            return true;
                        }

                        // Returning true on DOWN is needed so the view keeps receiving the MOVE
                        // and UP events of the same gesture.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:

                                //remember the initial position.
                                initialX = params.x;
                                // Starting position and raw touch point are saved so each MOVE is
                                // computed from the gesture start rather than accumulated.
                                initialY = params.y;

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();

                                lastAction = event.getAction();
                                return true;
                            case MotionEvent.ACTION_UP:
                                if (windowManager != null) {

                                    if (getView() != null) {

                                        lastAction = event.getAction();
                                    }
                                }
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                if (windowManager != null) {
                                    if (getView() != null) {
                                        //Calculate the Y coordinate of the view.
                                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                                        //Update the layout with the new Y coordinate
                                        windowManager.updateViewLayout(getView(), params);
                                        lastAction = event.getAction();
                                    }
                                }
                                return true;

                        }
                        // All other actions, such as CANCEL, are left unhandled.
                        return false;
                    }
                });
            }

            // Adding happens after the touch listener is attached; a failure to add, for example
            // from a lost permission, is swallowed.
            try {
                //adding the view to the window manager
                if (params != null)
                    windowManager.addView(getView(), params);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Starts from the launcher icon, so the caller gets a bitmap unless decoding or the lookup
     * throws before a result is set.
     */
    public Bitmap getContactsPhoto(String phoneNumber) {
        Bitmap bm = null;
        try {

            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_round);
            // The number is URL-encoded so symbols such as + or # survive as one path segment of
            // the phone lookup URI.
            Uri photoUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            if (photoUri != null) {
                Cursor cur = context.getContentResolver().query(photoUri,
                        null, null, null, null);
                if (cur != null) {
                    // Each row with a photo URI overwrites bm, so when several contacts match, the
                    // last photo that loads wins.
                    while (cur.moveToNext()) {
                        String photo = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                        if (photo != null) {
                            try {
                                bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photo));
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    cur.close();
                }
            }
        } catch (Exception ex) {

        }
        return bm;
    }


    @Override
    public View initView(LayoutInflater inflater) {
        // Inflating with a null root means the window manager params, not a parent, size the view.
        return inflater.inflate(R.layout.head, null);
    }

    @Override
    public void findViews(View view) {
        // Both views must exist in R.layout.head; moveWithReveal and the photo code read these
        // fields.
        circle = (ImageView) view.findViewById(R.id.logo);
        revealEffectLayout = (LinearLayout) view.findViewById(R.id.revealEffectLayout);
    }

    @Override
    public void onWindowCreated() {

    }

    @Override
    public void setAsWindow() {
        // Entry point that the WindowViewer side invokes to display this window.
        showCallHead(context);
    }

    /**
     * Nulling the references after finishWindow makes the next showCallHead start from a fresh
     * window manager and view.
     */
    public void cleanUp() {
        finishWindow();
        windowManager = null;
        view = null;
    }

    /**
     * Returning true from onSingleTapUp makes the detector report a tap. A drag does not count as
     * a tap, so it falls through to the move handling.
     */
    public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        private SingleTapConfirm() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Implemented by the owner to resume the call screen when the bubble is tapped.
     */
    public interface OnTapListener {
        public void onReturnToCall();
    }

    /**
     * Can be called before or after showing, since the tap handler reads the field at tap time.
     */
    public void setTapListener(OnTapListener listener) {
        this.listener = listener;
    }
}
