/*
 * Application class that fulfils IN2GApplication by giving each caller a new N2GVideoControllView
 * bound to the VideoView it passes in.
 */
package com.dravatix.viewer;

import android.app.Application;
import android.content.Context;
import android.widget.VideoView;

import com.dravatix.sdk.view.IN2GApplication;
import com.dravatix.sdk.view.IN2GVideoController;

public class Viewer extends Application implements IN2GApplication {
    public static final String VIEWER_VERSION = "1.0";

    @Override
    public IN2GVideoController getVideoController(Context context, VideoView vv) {
        return new N2GVideoControllView(context, vv);
    }
}
