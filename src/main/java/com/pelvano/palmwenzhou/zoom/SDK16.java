/*
 * Wraps View.postOnAnimation, an API 16 call, in a class marked for that API level; the runnable
 * runs on the next animation frame.
 */
package com.pelvano.palmwenzhou.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
