package com.alipay.zoloz.smile2pay.booth;

import android.content.Context;
import android.view.View;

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

    public static final int BOOTH_COMMAND_TERMINAL = -1;
    public static final int BOOTH_COMMAND_CREATE = 0;
    public static final int BOOTH_COMMAND_RESUME = 1;
    public static final int BOOTH_COMMAND_PAUSE = 2;
    public static final int BOOTH_COMMAND_DESTROY = 3;
    public static final int BOOTH_COMMAND_ON_VIEW_ATTACHED_TO_WINDOW = 1000;
    public static final int BOOTH_COMMAND_ON_VIEW_DETACHED_FROM_WINDOW = 1001;
    public static final int BOOTH_COMMAND_ON_LAYOUT_CHANGED = 2000;

    public static final String KEY_DISPLAY_INDEX = "displayIndex";
    public static final String KEY_LAYOUT_LEFT = "layoutLeft";
    public static final String KEY_LAYOUT_TOP = "layoutTop";
    public static final String KEY_LAYOUT_RIGHT = "layoutRight";
    public static final String KEY_LAYOUT_BOTTOM = "layoutBottom";
    public static final String KEY_LOCATION_ON_SCREEN_X = "locationOnScreenX";
    public static final String KEY_LOCATION_ON_SCREEN_Y = "locationOnScreenY";
    public static final String KEY_PACKAGE_NAME = "packageName";

    public final ZolozImpl mZolozImpl;

    public BoothView(Context context, ZolozImpl zolozImpl) {
        super(context);
        mZolozImpl = zolozImpl;
        addOnAttachStateChangeListener(this);
        addOnLayoutChangeListener(this);
    }

    public static String commandCode(int code) {
        switch (code) {
            case BOOTH_COMMAND_TERMINAL:
                return "TERMINAL";
            case BOOTH_COMMAND_CREATE:
                return "CREATE";
            case BOOTH_COMMAND_RESUME:
                return "RESUME";
            case BOOTH_COMMAND_PAUSE:
                return "PAUSE";
            case BOOTH_COMMAND_DESTROY:
                return "DESTROY";
            case BOOTH_COMMAND_ON_VIEW_ATTACHED_TO_WINDOW:
                return "ON_VIEW_ATTACHED_TO_WINDOW";
            case BOOTH_COMMAND_ON_VIEW_DETACHED_FROM_WINDOW:
                return "ON_VIEW_DETACHED_FROM_WINDOW";
            case BOOTH_COMMAND_ON_LAYOUT_CHANGED:
                return "ON_LAYOUT_CHANGED";
            default:
                return String.valueOf(code);
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.w(TAG, "[onViewAttachedToWindow] view=" + view);
        invoke(BOOTH_COMMAND_ON_VIEW_ATTACHED_TO_WINDOW, extras(view));
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.w(TAG, "[onViewDetachedFromWindow] view=" + view);
        invoke(BOOTH_COMMAND_ON_VIEW_DETACHED_FROM_WINDOW, extras(view));
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        Map<String, Object> extras = extras(view);
        extras.put(KEY_LAYOUT_LEFT, left);
        extras.put(KEY_LAYOUT_TOP, top);
        extras.put(KEY_LAYOUT_RIGHT, right);
        extras.put(KEY_LAYOUT_BOTTOM, bottom);
        invoke(BOOTH_COMMAND_ON_LAYOUT_CHANGED, extras);
    }

    private Map<String, Object> extras(View view) {
        Map<String, Object> extras = new HashMap<String, Object>();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        extras.put(KEY_LOCATION_ON_SCREEN_X, location[0]);
        extras.put(KEY_LOCATION_ON_SCREEN_Y, location[1]);
        if (view.getDisplay() != null) {
            extras.put(KEY_DISPLAY_INDEX, view.getDisplay().getDisplayId());
        }
        extras.put(KEY_PACKAGE_NAME, getContext().getPackageName());
        return extras;
    }

    private void invoke(final int code, final Map<String, Object> extras) {
        mZolozImpl.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mZolozImpl.boothInvoke(code, extras, null);
            }
        });
    }
}
