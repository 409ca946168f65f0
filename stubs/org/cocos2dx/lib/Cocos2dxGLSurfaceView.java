// Stand-in for the Cocos2d-x engine view: a focusable view with no renderer. Queued events run in
// order on the main looper, which here plays the engine's GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    /**
     * Unlike GLSurfaceView, runnables share the UI thread instead of a separate render thread.
     */
    public void queueEvent(Runnable runnable) {
        mHandler.post(runnable);
    }
}
