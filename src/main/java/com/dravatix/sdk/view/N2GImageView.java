/*
 * Shows one element of an interactive page as an image view, and runs an action named by a string
 * when the view is clicked: play a video surface or a sound, load an image, swap or open a page
 * layout, close a window, open a web link, or toggle visibility. The owner configures it through
 * setters (action, source, target, restart value, toggle image, autoplay); after that,
 * startOperation and stopOperation drive its animation and audio. Views named by a target are
 * found by walking up to the nearest N2GZoomView ancestor and searching that subtree. Files are
 * read from mPath, with "/resources/" holding media and "/pages/" holding page layouts. Touches
 * are kept by this view until the finger moves more than 5 pixels, at which point the gesture goes
 * to the parent.
 */
package com.dravatix.sdk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.ad.OnAdClickListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class N2GImageView extends ImageView implements IN2GImageView, IN2GSeletor {

    /**
     * The single audio player, shared by autoplay in startOperation and by the "sound" click
     * action, so whichever path creates a player last replaces the other's reference.
     */
    private MediaPlayer mPlayer;

    /**
     * Identifier that findViewByIndex compares with the target of other views' actions; a null
     * index never matches.
     */
    private String index;

    /**
     * Chooses the click branch, compared case-insensitively; while it is null, onTouchEvent
     * reports touches as unhandled and the click listener returns right after toggling the
     * selected state.
     */
    private String action;
    /**
     * For most actions, a file name under mPath plus "/resources/" or "/pages/"; for "link" and
     * "weblink" it is passed on as a link or URI.
     */
    private String source;
    /**
     * Depending on the action, either another view's index, a numeric child position, a media URI,
     * or "browser"/"inapp".
     */
    private String target;
    /**
     * Read by "new": empty or null stops the current page in the old-version way, "true" stops it
     * through the zoom view, and any other value leaves it running.
     */
    private String restartValue;
    private String toggleImage;
    private Animation mAnimation;

    /**
     * Screen coordinates captured on ACTION_DOWN, used to measure how far the finger has moved
     * during ACTION_MOVE.
     */
    private int rawX;
    private int rawY;

    private boolean isHidden;

    private boolean autoPlay;
    private OnAdClickListener mAdClickListener;

    /**
     * Number of extra replays the completion listener allows, counted against playCount, which
     * "sound" resets to 0.
     */
    private int repeatCount = 0;
    boolean result = false;
    boolean isFirst;
    private int playCount = 0;

    /**
     * Time of the last accepted click in milliseconds, used to drop clicks that arrive within one
     * second of it.
     */
    private long lastActionTime = 0;

    /**
     * Base directory that every resource and page path is built from; setSelector does nothing
     * when it is null.
     */
    private String mPath;

    public N2GImageView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor passes a null path here.
     */
    public N2GImageView(Context context, String path) {
        super(context);
        mPath = path;
    }

    /**
     * The measured size is taken straight from the layout params whenever they exist, so a view
     * with params of width 200 and height 100 measures 200x100 no matter what specs the parent
     * passed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setMeasuredDimension(params.width, params.height);
        }
    }

    /**
     * A reference is kept so startOperation can start this animation again and stopOperation can
     * cancel it.
     */
    @Override
    public void setAnimation(final Animation animation) {
        super.setAnimation(animation);
        mAnimation = animation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;

        // With no action, touches are left to the parent. Otherwise the parent is told not to
        // intercept, so that this view receives the move events it needs for the drag test below.
        if (action == null) {

            result = false;
        } else {

            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                rawX = (int) event.getRawX();
                rawY = (int) event.getRawY();
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                int dx = (int) (event.getRawX() - rawX);
                int dy = (int) (event.getRawY() - rawY);
                // Example: down at (100,200) and a move to (104,207) gives dx 4 and dy 7; since 7
                // > 5, the gesture is handed to the parent and false is returned, so no click
                // fires.
                if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {

                    passingTouchEventToParent(getParent());
                    return false;
                }
            }

            // Moves of 5 pixels or less and all other event types reach ImageView's normal
            // handling, which is what fires the click listener.
            result = super.onTouchEvent(event);

        }

        return result;
    }

    @Override
    public void requestAllowInterceptTouchEvent() {
    }

    @Override
    public void passingTouchEventToParent(ViewParent parent) {

        N2GUtils.passingTouchEventToParent(parent);
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    /**
     * Only hides the view; passing false records the flag but does not make the view visible
     * again.
     */
    @Override
    public void setHidden(boolean hidden) {
        isHidden = hidden;
        if (hidden) {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getIndex() {
        return index;
    }

    @Override
    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Starts the stored animation only while the view is VISIBLE, then, if autoplay is on,
     * rebuilds the player and plays the source file, or the target URI when that file is missing.
     */
    @Override
    public void startOperation() {

        if (mAnimation != null && getVisibility() == View.VISIBLE) {
            startAnimation(mAnimation);
        }

        try {
            if (isAutoPlay()) {

                // An existing player is stopped while it is playing, and released either way.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                    mPlayer.release();
                    mPlayer = null;
                }

                // A fresh player is always built here, so replays always run from the start of the
                // media.
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Example: with repeatCount 2 and playCount 0, the first two completions
                        // restart playback (playCount becomes 1, then 2), and the third completion
                        // ends it.
                        if (repeatCount > playCount) {
                            try {
                                mediaPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            playCount++;
                        }
                    }
                });
                // Playback starts from the prepared callback rather than right after the prepare()
                // call.
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaplayer) {
                        mediaplayer.start();
                    }
                });

                // The local file takes priority; when it does not exist, target is parsed as a
                // URI, so a null target ends up in the exception handler.
                File file = new File(mPath + "/resources/" + source);
                if (file.exists()) {

                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        FileDescriptor fd = fis.getFD();
                        mPlayer.setDataSource(fd);
                        mPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed after the player has been given and prepared its
                        // descriptor, and it is also closed when either of those steps throws.
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                } else {
                    // load audio from the target uri.
                    try {
                        mPlayer.setDataSource(getContext(), Uri.parse(target));
                        mPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in setup is only printed, so the view carries on without sound.
            e.printStackTrace();
        }
    }

    /**
     * The player is stopped and released only while it is playing; a paused or finished player
     * stays referenced. The animation is cancelled either way.
     */
    @Override
    public void stopOperation() {

        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (mAnimation != null) {
            mAnimation.cancel();
        }
    }

    /**
     * Stops playback but keeps the player object. rootViewStopOperationForOldVersion uses this for
     * image views when a new window opens with an empty restart value.
     */
    public void stopOperationForOldVersion() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
        }
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        mAdClickListener = listener;
    }

    /**
     * A click listener is attached for every action except "fadein", including a null action.
     */
    @Override
    public void setAction(String action) {
        this.action = action;
        if (!"fadein".equals(action)) {
            setOnClickListener(clickListener);
        }
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String getTarget() {
        return target;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setRestartValue(String value) {
        restartValue = value;
    }

    @Override
    public String getRestartValue() {
        return restartValue;
    }

    public void setToggleImage(String toggleImage) {
        this.toggleImage = toggleImage;
    }

    /**
     * Runs the action when clicked. The branches return early or do nothing for unknown actions,
     * and exceptions in most of them are only printed.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        @TargetApi(16)
        public void onClick(View v) {

            // The selected state flips on every click, before the null-action check and the time
            // filter, so the selector image changes even for clicks that are dropped.
            setSelected(!v.isSelected());
            if (action == null) {
                return;
            }
            // const of 1000ms
            long currTime = System.currentTimeMillis();
            // Example: clicks at 0 ms and 600 ms leave only the first one acting, while a click at
            // 1000 ms acts because the difference is no longer below 1000.
            if (currTime - lastActionTime < 1000) {
                return;
            }
            lastActionTime = currTime;
            // The ad listener hears about every accepted action except "finish".
            if (mAdClickListener != null && !"finish".equals(action)) {
                mAdClickListener.onClickEvent();
            }
            if (action.equalsIgnoreCase("play")) {

                // With no target, the sibling just before this view in its parent is treated as
                // the video surface to show and start. If this is child 0 or that sibling is
                // another type, the exception is caught and the click ends.
                if (target == null) {

                    ViewGroup parent = (ViewGroup) getParent();
                    int count = parent.getChildCount();
                    for (int index = 0; index < count; index++) {

                        try {
                            if (parent.getChildAt(index) == N2GImageView.this) {

                                ((N2GSurfaceView) parent.getChildAt(index - 1)).setVisibility(View.VISIBLE);
                                ((N2GSurfaceView) parent.getChildAt(index - 1)).start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                } else {

                    // When no view has the target index, the first surface view under the zoom
                    // view is started without its visibility being changed. A found surface view
                    // is toggled: stopped and GONE if it is visible, otherwise shown and started.
                    View play = findViewByIndex(target);
                    if (play == null) {

                        play = findSurfaceView();
                        if (play != null) {
                            ((N2GSurfaceView) play).start();
                        }

                    } else {

                        // surfaceview
                        if (play != null && play instanceof N2GSurfaceView) {
                            N2GSurfaceView n2gsv = (N2GSurfaceView) play;
                            if (n2gsv.getVisibility() == View.VISIBLE) {
                                n2gsv.stopOperation();
                                n2gsv.setVisibility(View.GONE);
                            } else {
                                n2gsv.setVisibility(View.VISIBLE);
                                n2gsv.start();
                            }
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("link")) {

                // The source is handed to the hosting activity only when that activity implements
                // IN2GActivity.
                if (getContext() instanceof IN2GActivity) {
                    ((IN2GActivity) getContext()).setLink(source);
                }
            } else if (action.equalsIgnoreCase("load")) {

                // When no view has the target index, target is read as a child position in this
                // view's parent; a non-numeric target leaves the position at 0, which picks the
                // first child.
                View n2grllv = findViewByIndex(target);
                if (n2grllv == null) {
                    int parseInt = 0;
                    try {
                        parseInt = Integer.parseInt(target);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    n2grllv = ((ViewGroup) getParent()).getChildAt(parseInt);
                    if (v == null) {
                        return;
                    }
                }

                // For a layout, the decoded image becomes its background. The old drawing cache is
                // recycled only after a successful decode, so a missing file leaves the view
                // untouched.
                if (n2grllv instanceof N2GRelativeLayout) {

                    try {
                        Bitmap bitmap = n2grllv.getDrawingCache();
                        Bitmap decode = BitmapFactory.decodeFile(mPath + "/resources/" + source);
                        if (decode != null) {
                            @SuppressWarnings("deprecation")
                            Drawable drawable = new BitmapDrawable(getResources(), decode);
                            n2grllv.setBackgroundDrawable(drawable);
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                } else if (n2grllv instanceof N2GImageView) {

                    try {
                        Bitmap bitmap = n2grllv.getDrawingCache();
                        Bitmap decode = BitmapFactory.decodeFile(mPath + "/resources/" + source);
                        if (decode != null) {
                            ((N2GImageView) n2grllv).setImageBitmap(decode);
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    } catch (OutOfMemoryError e) {

                        N2GZoomView parent = N2GUtils.findN2GZoomView(getParent());
                        if (parent != null) {
                            parent.notiScaleDown(n2grllv);
                        }
                        e.printStackTrace();
                    }
                } else if (n2grllv instanceof N2GSurfaceView) {

                }
            } else if (action.equalsIgnoreCase("loadxml")) {

                // Replaces the first child of the root zoom view with the first child of the page
                // built from mPath plus "/pages/" plus source, reusing the old child's layout
                // params.
                View root = findRootLayout();
                ViewParent parent = root.getParent();
                if (parent instanceof ViewGroup) {

                    View oldChild = ((ViewGroup) root).getChildAt(0);
                    if (oldChild != null) {

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oldChild.getLayoutParams();

                        ((ViewGroup) root).removeView(oldChild);

                        N2GZoomView.OnScaleDownListener vListener = null;
                        N2GZoomView parentView = N2GUtils.findN2GZoomView(getParent());
                        if (parentView != null) {
                            vListener = parentView.getOnScaleDownListener();
                        }

                        ViewBinder binder = new ViewBinder(getContext(), vListener);
                        ViewGroup viewByPath = (ViewGroup) binder.getViewByPath(mPath + "/pages/" + source);
                        if (viewByPath != null) {
                            View newChild = viewByPath.getChildAt(0);
                            // The new child is detached from the built page first, since a view
                            // cannot be added to a second parent while it still has one.
                            viewByPath.removeAllViews();
                            newChild.setLayoutParams(layoutParams);
                            ((ViewGroup) root).addView(newChild);
                            // The child is placed at once from its margins; for example,
                            // leftMargin 10 and width 300 give left 10 and right 310. After that,
                            // the zoom view rescales and restarts.
                            newChild.layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin
                                    + layoutParams.height);
                            ((N2GZoomView) root).startScale();
                            ((N2GZoomView) root).startOperation();
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("new")) {

                // Inside an IN2GActivity, the new page is stacked as an overlay inside the root
                // zoom view; in any other context, it opens as a separate N2GNewWindow activity.
                if (getContext() instanceof IN2GActivity) {

                    N2GZoomView.OnScaleDownListener vListener = null;
                    N2GZoomView parentView = N2GUtils.findN2GZoomView(getParent());
                    if (parentView != null) {
                        vListener = parentView.getOnScaleDownListener();
                    }
                    ViewBinder binder = new ViewBinder(getContext(), vListener);
                    View viewByPath = binder.getViewByPath(mPath + "/pages/" + source);
                    if (viewByPath != null) {

                        // new window.
                        View childAt = ((N2GZoomView) viewByPath).getChildAt(0);
                        ((N2GZoomView) viewByPath).removeAllViews();
                        if (childAt != null) {

                            if (childAt instanceof N2GRelativeLayout) {
                                ((N2GRelativeLayout) childAt).setRestartValue(restartValue);
                            }

                            // new window action.
                            if (TextUtils.isEmpty(restartValue)) {

                                // Both this branch and the "true" branch below stop the page under
                                // the overlay before the overlay is added, so the new window's own
                                // operations are not affected.
                                rootViewStopOperationForOldVersion(findRootLayout());

                            } else if ("true".equals(restartValue)) {

                                rootViewStopOperation(findRootLayout());
                            }

                            // The overlay takes the layout params of the zoom view's first child,
                            // so it covers the same area as the base page.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findRootLayout().getChildAt(0).getLayoutParams();
                            childAt.setLayoutParams(layoutParams);
                            findRootLayout().addView(childAt);
                            childAt.layout(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin
                                    + layoutParams.height);
                            // Bringing the overlay to the front also makes it the last child,
                            // which is the child that "finish" resumes once an overlay above it is
                            // removed.
                            childAt.bringToFront();
                            findRootLayout().startScale();
                            if (childAt instanceof IN2GView) {
                                N2GUtils.startOperation((IN2GView) childAt);
                            }
                        }
                    }
                } else {

                    // The current window is flagged as having triggered an action before the next
                    // activity starts.
                    if (getContext() instanceof N2GNewWindow) {
                        ((N2GNewWindow) getContext()).setTriggerAction(true);
                    }

                    Intent intent = new Intent(getContext(), N2GNewWindow.class);
                    intent.putExtra("source", getSource());
                    intent.putExtra("path", mPath);
                    N2GZoomView rootLayout = findRootLayout();
                    // The ad flag is passed on only when the root zoom view is marked as an
                    // advertisement.
                    if (rootLayout.isAdvertisement()) {
                        intent.putExtra("isAd", true);
                    }
                    getContext().startActivity(intent);
                }
            } else if (action.equalsIgnoreCase("finish")) {

                // Inside an N2GNewWindow the activity is finished. Otherwise the overlay holding
                // this view is stopped, removed and its image cache cleared, and then the topmost
                // remaining child is resumed.
                if (getContext() instanceof N2GNewWindow) {

                    ((N2GNewWindow) getContext()).finish();

                } else {

                    String startValue = null;

                    N2GZoomView zoomView = findRootLayout();
                    View window = getOwnWindow(N2GImageView.this);
                    if (window != null) {

                        try {

                            if (window instanceof N2GRelativeLayout) {
                                // The removed window's restart value decides how the window
                                // underneath resumes, matching how "new" stopped it: an empty
                                // value resumes it the old-version way, and "true" resumes it
                                // fully.
                                startValue = ((N2GRelativeLayout) window).getRestartValue();
                            }
                            if (window instanceof IN2GView) {
                                N2GUtils.stopOperation((IN2GView) window);
                            }

                            // removeview.
                            findRootLayout().removeView(window);
                            N2GUtils.clearImageCache(window);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // resume the topmost remaining window.
                    int childCount = zoomView.getChildCount();
                    if (childCount > 0) {
                        try {
                            if (TextUtils.isEmpty(startValue)) {

                                N2GUtils.resumeOperationForOldVersion((IN2GView) zoomView.getChildAt(childCount - 1));

                            } else if ("true".equals(startValue)) {

                                N2GUtils.resumeOperation((IN2GView) zoomView.getChildAt(childCount - 1));
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("weblink")) {

                if (getContext() instanceof N2GNewWindow) {
                    ((N2GNewWindow) getContext()).setTriggerAction(true);
                }

                // A null target or "browser" opens source through an ACTION_VIEW intent in a new
                // task; "inapp" does nothing.
                if (target == null || target.equals("browser")) {

                    Intent myIntent = new Intent("android.intent.action.VIEW");
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = Uri.parse(source);
                    myIntent.setData(content_url);
                    getContext().startActivity(myIntent);

                } else if (target.equals("inapp")) {

                }
            } else if (action.equalsIgnoreCase("show")) {

                View n2gview = findViewByIndex(target);
                if (n2gview != null) {

                    // The toggle is between VISIBLE and GONE, so an INVISIBLE view becomes
                    // VISIBLE.
                    if (n2gview.getVisibility() == View.VISIBLE) {
                        n2gview.setVisibility(View.GONE);
                    } else {
                        n2gview.setVisibility(View.VISIBLE);
                    }

                } else {

                    // When no indexed view matches, the target must be a numeric child position; a
                    // missing or non-numeric target, like a position past the end, is ignored.
                    ViewGroup parent = (ViewGroup) getParent();
                    int childCount = parent.getChildCount();
                    int tag;
                    try {
                        tag = Integer.parseInt(target);
                    } catch (NumberFormatException e) {
                        tag = childCount;
                    }
                    // Example: with 3 children, a target of "2" toggles the last child, while "3"
                    // or "x" (which becomes 3) fails the check.
                    if (childCount > tag) {

                        View child = parent.getChildAt(tag);
                        if (child.getVisibility() == View.VISIBLE) {
                            child.setVisibility(View.GONE);
                        } else {
                            child.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else if (action.equalsIgnoreCase("sound")) {

                // The replay counter restarts on each click. An existing player is released only
                // when a toggle image is set, so then a second click turns the sound off and a
                // third plays it again; without a toggle image, later clicks leave the existing
                // player alone.
                playCount = 0;
                if (mPlayer != null) {
                    if (toggleImage != null) {
                        mPlayer.stop();
                        mPlayer.release();
                        mPlayer = null;
                    }
                } else {

                    mPlayer = new MediaPlayer();
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (repeatCount > playCount) {
                                try {
                                    mediaPlayer.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                playCount++;
                            }
                        }
                    });
                    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaplayer) {
                            mediaplayer.start();
                        }
                    });

                    File file = new File(mPath + "/resources/" + source);
                    if (file.exists()) {

                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            FileDescriptor fd = fis.getFD();
                            mPlayer.setDataSource(fd);
                            mPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } else {
                        // load audio from the target uri.
                        try {
                            mPlayer.setDataSource(getContext(), Uri.parse(target));
                            mPlayer.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("gallery")) {

            } else if (action.equalsIgnoreCase("hide_parent")) {
                ((ViewGroup) getParent()).setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Searches each child of the nearest N2GZoomView ancestor in order, and the first match wins;
     * the result is null when there is no such ancestor or no view matches.
     */
    private View findViewByIndex(String index) {

        N2GZoomView zoomView = null;

        ViewParent parent = getParent();
        while (true) {

            if (parent == null) {
                break;
            }

            if (parent instanceof N2GZoomView) {

                zoomView = (N2GZoomView) parent;
                break;
            }
            parent = parent.getParent();
        }

        if (zoomView != null) {

            int count = zoomView.getChildCount();
            for (int i = 0; i < count; i++) {

                View tempView = findViewByIndex(zoomView.getChildAt(i), index);
                if (tempView != null) {
                    return tempView;
                }
            }

        } else {
            return null;
        }

        return null;
    }

    /**
     * Stops the subtree depth-first, children before their parent. Zoom views themselves are
     * skipped, and leaf image views only pause their audio, so the page can be resumed later.
     */
    private void rootViewStopOperationForOldVersion(View v) {

        if (v == null) {
            return;
        }

        if (v instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) v;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                rootViewStopOperationForOldVersion(viewGroup.getChildAt(i));
            }

            if (v instanceof N2GZoomView) {

                // ignore.

            } else {

                if (v instanceof IN2GView) {
                    ((IN2GView) v).stopOperation();
                }
            }

        } else {

            if (v instanceof IN2GView) {

                if (v instanceof N2GImageView) {

                    ((N2GImageView) v).stopOperationForOldVersion();

                } else {
                    ((IN2GView) v).stopOperation();
                }
            }
        }
    }

    /**
     * Delegates the full stop to the zoom view, which keeps its own logic for that.
     */
    private void rootViewStopOperation(N2GZoomView v) {
        if (v != null) {
            v.onlyStopOperation();
        }
    }

    /**
     * Matches the node itself only when it is one of the three indexed view types, then searches
     * its children from last to first, so later-added and topmost views win. The first pass asks
     * for position childCount, for which getChildAt gives null, and the null guard returns null.
     */
    private View findViewByIndex(View v, String index) {

        if (v == null || index == null) {
            return null;
        }

        if (v instanceof N2GRelativeLayout) {

            N2GRelativeLayout n2gv = (N2GRelativeLayout) v;
            if (index.equals(n2gv.getIndex())) {
                return n2gv;
            }

        } else if (v instanceof N2GImageView) {

            N2GImageView n2giv = (N2GImageView) v;
            if (index.equals(n2giv.getIndex())) {
                return n2giv;
            }

        } else if (v instanceof N2GSurfaceView) {

            N2GSurfaceView n2gsv = (N2GSurfaceView) v;
            if (index.equals(n2gsv.getIndex())) {
                return n2gsv;
            }

        }

        // no match here, search the children.
        if (v instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) v;
            int childCount = viewGroup.getChildCount();
            for (int i = childCount; i >= 0; i--) {

                View findViewByIndex = findViewByIndex(viewGroup.getChildAt(i), index);
                if (findViewByIndex != null) {
                    return findViewByIndex;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first N2GSurfaceView in a depth-first, child-order search of the nearest zoom
     * view ancestor, or null.
     */
    private N2GSurfaceView findSurfaceView() {

        N2GZoomView zoomView = null;
        N2GSurfaceView surfaceView = null;

        ViewParent parent = getParent();
        while (true) {

            if (parent == null) {
                break;
            }

            if (parent instanceof N2GZoomView) {

                zoomView = (N2GZoomView) parent;
                break;
            }
            parent = parent.getParent();
        }

        if (zoomView != null) {
            surfaceView = findSurfaceView(zoomView);
        }

        return surfaceView;
    }

    private N2GSurfaceView findSurfaceView(View v) {

        if (v == null) {
            return null;
        } else {

            if (v instanceof N2GSurfaceView) {

                // find surfaceview.
                return (N2GSurfaceView) v;

            } else {

                if (v instanceof ViewGroup) {

                    ViewGroup viewGroup = (ViewGroup) v;
                    int childCount = viewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) {

                        View findSurfaceView = findSurfaceView(viewGroup.getChildAt(i));
                        if (findSurfaceView != null) {
                            return (N2GSurfaceView) findSurfaceView;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the nearest N2GZoomView ancestor, or null when the view is not inside one.
     */
    private N2GZoomView findRootLayout() {

        N2GZoomView zoomView = null;

        ViewParent parent = getParent();
        while (true) {

            if (parent == null) {
                break;
            }

            if (parent instanceof N2GZoomView) {

                zoomView = (N2GZoomView) parent;
                break;

            }
            parent = parent.getParent();
        }
        return zoomView;
    }

    /**
     * Climbs from the given view to the ancestor whose parent is an N2GZoomView; for zoom > layout
     * A > layout B > this view, it returns A, and it returns null when the chain has no zoom view.
     */
    private View getOwnWindow(View view) {

        if (view == null) {
            return null;
        }

        ViewParent parent = view.getParent();
        while (true) {

            if (parent == null) {
                break;
            }

            if (parent instanceof N2GZoomView) {
                return view;
            }
            if (parent instanceof View) {
                view = (View) parent;
            }

            parent = view.getParent();
        }

        return null;
    }

    /**
     * Builds the background from up to three images read from mPath. A StateListDrawable uses the
     * first entry whose states match, so the order of the addState calls decides which image wins
     * when several could apply.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setSelector(String normal, String pressed, String selected) {

        StateListDrawable sld = new StateListDrawable();

        if (mPath != null) {

            if (normal != null) {

                Bitmap bitmap = N2GUtils.getBitmap(mPath, normal);
                sld.addState(new int[]{-android.R.attr.state_selected},
                        new BitmapDrawable(getResources(), bitmap));
            }

            if (pressed != null) {

                Bitmap bitmap = N2GUtils.getBitmap(mPath, pressed);
                sld.addState(new int[]{android.R.attr.state_pressed},
                        new BitmapDrawable(getResources(), bitmap));
            }

            if (selected != null) {

                Bitmap bitmap = N2GUtils.getBitmap(mPath, selected);
                sld.addState(new int[]{android.R.attr.state_selected},
                        new BitmapDrawable(getResources(), bitmap));
            }

            // The selector is set as the background, not the image content, so any image set
            // through setImageBitmap is drawn over it.
            setBackgroundDrawable(sld);
        }
    }

}
