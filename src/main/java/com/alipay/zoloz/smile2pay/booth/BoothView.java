/*
 * Turns its own attach, detach and layout events into booth commands for the smile service. Each
 * event builds an extras map with the on-screen location, the display id when one is known and the
 * host package name. Layout changes also add the four new bounds. Every command is posted to the
 * ZolozImpl handler, so boothInvoke runs later on that handler's looper rather than inside the
 * view callback. commandCode turns a command code into a readable name.
 */
package com.alipay.zoloz.smile2pay.booth;

import android.content.Context;
import android.view.View;

import com.alipay.iot.app.booth.module.BpaasBoothView;
import com.alipay.zoloz.smile2pay.internal.ZolozImpl;
import com.alipay.zoloz.smile2pay.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The booth's place in the caller's layout: it tells the smile service when it is attached, detached and laid out,
 * so that the service draws the booth there.
 */
public class BoothView extends View implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener {
    public static final String TAG = "BoothView";

    public final ZolozImpl mZolozImpl;

    public BoothView(Context context, ZolozImpl zolozImpl) {
        super(context);
        mZolozImpl = zolozImpl;
        // Because the view listens to itself, the service hears nothing until the view is added to
        // a window.
        addOnAttachStateChangeListener(this);
        addOnLayoutChangeListener(this);
    }

    public static String commandCode(int code) {
        switch (code) {
            case BpaasBoothView.BOOTH_COMMAND_TERMINAL:
                return "TERMINAL";
            case BpaasBoothView.BOOTH_COMMAND_CREATE:
                return "CREATE";
            case BpaasBoothView.BOOTH_COMMAND_RESUME:
                return "RESUME";
            case BpaasBoothView.BOOTH_COMMAND_PAUSE:
                return "PAUSE";
            case BpaasBoothView.BOOTH_COMMAND_DESTROY:
                return "DESTROY";
            case BpaasBoothView.BOOTH_COMMAND_ON_VIEW_ATTACHED_TO_WINDOW:
                return "ON_VIEW_ATTACHED_TO_WINDOW";
            case BpaasBoothView.BOOTH_COMMAND_ON_VIEW_DETACHED_FROM_WINDOW:
                return "ON_VIEW_DETACHED_FROM_WINDOW";
            case BpaasBoothView.BOOTH_COMMAND_ON_LAYOUT_CHANGED:
                return "ON_LAYOUT_CHANGED";
            default:
                // Codes with no case come back as their decimal text, so 42 gives "42".
                return String.valueOf(code);
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.w(TAG, "[onViewAttachedToWindow] view=" + view);
        invoke(BpaasBoothView.BOOTH_COMMAND_ON_VIEW_ATTACHED_TO_WINDOW, extras(view));
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.w(TAG, "[onViewDetachedFromWindow] view=" + view);
        invoke(BpaasBoothView.BOOTH_COMMAND_ON_VIEW_DETACHED_FROM_WINDOW, extras(view));
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        Map<String, Object> extras = extras(view);
        // These bounds are relative to the parent, while the extras already hold the screen
        // location; the old bounds are not sent.
        extras.put(BpaasBoothView.KEY_LAYOUT_LEFT, left);
        extras.put(BpaasBoothView.KEY_LAYOUT_TOP, top);
        extras.put(BpaasBoothView.KEY_LAYOUT_RIGHT, right);
        extras.put(BpaasBoothView.KEY_LAYOUT_BOTTOM, bottom);
        invoke(BpaasBoothView.BOOTH_COMMAND_ON_LAYOUT_CHANGED, extras);
    }

    private Map<String, Object> extras(View view) {
        Map<String, Object> extras = new HashMap<String, Object>();
        int[] location = new int[2];
        // getLocationOnScreen fills index 0 with x and index 1 with y.
        view.getLocationOnScreen(location);
        extras.put(BpaasBoothView.KEY_LOCATION_ON_SCREEN_X, location[0]);
        extras.put(BpaasBoothView.KEY_LOCATION_ON_SCREEN_Y, location[1]);
        // getDisplay returns null while the view has no display, and then the display index key is
        // left out.
        if (view.getDisplay() != null) {
            extras.put(BpaasBoothView.KEY_DISPLAY_INDEX, view.getDisplay().getDisplayId());
        }
        extras.put(BpaasBoothView.KEY_PACKAGE_NAME, getContext().getPackageName());
        return extras;
    }

    private void invoke(final int code, final Map<String, Object> extras) {
        // The map is filled now, so location and bounds reflect the moment of the event and not
        // the moment the post runs.
        mZolozImpl.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // No result callback is given, so the outcome of the command is not reported back
                // here.
                mZolozImpl.boothInvoke(code, extras, null);
            }
        });
    }
}
