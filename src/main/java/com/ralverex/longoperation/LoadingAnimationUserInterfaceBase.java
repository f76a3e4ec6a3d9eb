/*
 * Shows a loading overlay with a centered main image and an animated sprite over it, inflated into
 * a parent view and faded in or out. Show inflates the layout once and registers a one-shot global
 * layout listener. Only after that layout pass, when the FrameLayout has a real size, does Init
 * scale and place the images and build the ImageAnimationUpdater. While _isVisible is set,
 * UpdateVisibility runs a 16 ms Timer whose ticks hop to the UI thread to advance the animation,
 * and hiding cancels it. Subclasses supply resource ids, frame size, fps, offset and scale through
 * the protected fields.
 */
package com.ralverex.longoperation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.graphics.ImageAnimationUpdater;
import com.ralverex.graphics.ImageHelper;
import com.ralverex.graphics.PointInt;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.R;

public abstract class LoadingAnimationUserInterfaceBase implements LongOperationUserInterface {
    private static final String TAG = "LoadingAnimationUserInterfaceBase";

    /**
     * Handler() binds to the constructing thread's Looper, which is where the delayed visibility
     * change is posted.
     */
    private final Handler _handler = new Handler();

    protected int _animationFps;

    protected float _animationImageUserScale;

    /**
     * Offset of the animated image from the main image's top-left corner in source pixels; it is
     * scaled the same way as the main image.
     */
    protected PointInt _animationImageDPositionFromTopLeft;

    @DrawableRes
    protected int _drawableMainResourceId;

    @DrawableRes
    protected int _drawableAnimationResourceId;

    protected PointInt _animationFrameOriginalSize;

    private ViewGroup _parentView;

    private FrameLayout _frameLayout;

    private ImageView _imageMain;

    private ImageView _imageAnimation;

    private boolean _isInited;

    private Activity _parentActivity;

    private Timer _timerUpdate;

    private ImageAnimationUpdater _animationUpdater;

    private boolean _isVisible;

    protected LoadingAnimationUserInterfaceBase() {
    }

    private void Init() {
        _isInited = true;
        Bitmap bmp = ImageHelper.GetBitmapFromResources(_parentView.getContext(), _drawableMainResourceId);
        _imageMain.setImageBitmap(bmp);

        PointInt screenSize = new PointInt(_frameLayout.getWidth(), _frameLayout.getHeight());
        // images are scaled relative to a 768-pixel reference height
        float scale = screenSize.Y / 768f;
        PointInt mainImageSrcSize = new PointInt(bmp.getWidth(), bmp.getHeight());
        PointInt mainImageResultSize = new PointInt((int) (mainImageSrcSize.X * scale), (int) (mainImageSrcSize.Y * scale));
        // For example, a 2048x1536 layout gives scale 2, so a 400x300 main image becomes 800x600
        // and is placed at (624, 468).
        PointInt centeredPosition = new PointInt((screenSize.X - mainImageResultSize.X) / 2, (screenSize.Y - mainImageResultSize.Y) / 2);
        ImageHelper.UpdateImageViewLayout(_imageMain, centeredPosition, mainImageResultSize);

        InitImageAnimationLayout(_imageAnimation, scale, centeredPosition);


        // Passing null for the frame count makes CreateFrames derive the grid from the sheet size.
        ArrayList<Drawable> frames = ImageHelper.CreateFrames(_parentView.getContext(), _drawableAnimationResourceId, _animationFrameOriginalSize, null);
        _animationUpdater = new ImageAnimationUpdater(_imageAnimation, frames, frames.size(), _animationFps);
    }

    private boolean IsLayoutVisible() {
        // This reads the FrameLayout's own visibility, so during a fade-out it stays VISIBLE until
        // the delayed GONE runs.
        return (_imageMain != null) && (_frameLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    public void Hide(boolean toFade) {
        SetLayoutVisible(false, toFade);
    }

    protected void InitImageAnimationLayout(ImageView imageViewToInit, float scale, PointInt centeredPosition) {
        int imageTopX = (int) (_animationImageDPositionFromTopLeft.X * scale);
        int imageTopY = (int) (_animationImageDPositionFromTopLeft.Y * scale);

        PointInt imageTopPosition = new PointInt(centeredPosition.X + imageTopX, centeredPosition.Y + imageTopY);
        // The screen scale and the subclass scale multiply; with scale 2, a 100x80 frame and a
        // user scale of 1.5 give 300x240.
        PointInt imageTopSize = new PointInt((int) (_animationFrameOriginalSize.X * scale * _animationImageUserScale), (int) (_animationFrameOriginalSize.Y * scale * _animationImageUserScale));

        ImageHelper.UpdateImageViewLayout(imageViewToInit, imageTopPosition, imageTopSize);
    }

    /**
     * Called from the Timer's background thread; the frame advance is posted with runOnUiThread
     * because the ImageView is changed there.
     */
    private void Update() {
        if (!_isInited) {
            return;
        }
        if (_frameLayout == null) {
            return;
        }
        if (!IsLayoutVisible()) {
            return;
        }

        _parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_animationUpdater != null) {
                    _animationUpdater.Update();
                }
            }
        });
    }

    /**
     * A one-shot listener: it removes itself first so later layout passes don't re-run Init, then
     * initializes, applies the visibility Show requested, and advances the animation once.
     */
    private class GlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        private final boolean _isToFade;

        public GlobalLayout(boolean toFade) {
            _isToFade = toFade;
        }

        @SuppressLint("NewApi")
        public void RemoveOnGlobalLayout(FrameLayout frameLayout) {
            // removeOnGlobalLayoutListener exists from API 16; older versions offer only
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }

        @Override
        public void onGlobalLayout() {
            RemoveOnGlobalLayout(_frameLayout);
            Init();
            UpdateVisibility(_isToFade);
            Update();
        }

    }

    private void UpdateLayoutVisibility(long milliSecondsDelay) {
        Runnable layoutVisibilityRunnable = new Runnable() {
            @Override
            public void run() {
                int visibleState = _isVisible ? View.VISIBLE : View.GONE;
                _frameLayout.setVisibility(visibleState);
            }
        };

        // Clearing pending callbacks first means a newer call cancels a delayed GONE, so showing
        // again during a fade-out keeps the layout visible. The runnable reads _isVisible when it
        // runs.
        _handler.removeCallbacksAndMessages(null);
        if (milliSecondsDelay == 0) {
            layoutVisibilityRunnable.run();
        } else {
            _handler.postDelayed(layoutVisibilityRunnable, milliSecondsDelay);
        }
    }

    private void UpdateVisibility(boolean toFade) {
        if (!_isInited) {
            return;
        }
        if (_frameLayout == null) {
            return;
        }
        if (_imageMain == null) {
            return;
        }
        if (_imageAnimation == null) {
            return;
        }

        int visibleState = _isVisible ? View.VISIBLE : View.GONE;
        // The labeled block goes on to the changes below when the timer's state disagrees with
        // _isVisible, and otherwise only when the layout's visibility differs from the wanted
        // state.
        boolean isToChangeVisibility = _frameLayout.getVisibility() != visibleState;
        needToChange: {
            if (_isVisible) {
                if (_timerUpdate == null) {
                    break needToChange;
                }
            } else {
                if (_timerUpdate != null) {
                    break needToChange;
                }
            }

            if (!isToChangeVisibility) {
                return;
            }
        }

        if (_isVisible) {
            _timerUpdate = new Timer();
            TimerTask timerTaskUpdate = new TimerTask() {
                @Override
                public void run() {
                    Update();
                }
            };
            // Ticks every 16 ms, about 60 per second; the updater converts elapsed time into
            // frames, so tick jitter doesn't change the animation speed.
            _timerUpdate.scheduleAtFixedRate(timerTaskUpdate, 16, 16);
        } else {
            if (_timerUpdate != null) {
                _timerUpdate.cancel();
            }
            _timerUpdate = null;
        }

        if (toFade) {
            if (_isVisible) {
                UpdateLayoutVisibility(0);
                // A view whose alpha is below 0.9 fades in from its current alpha; at 0.9 or above
                // the fade restarts from 0.
                float alphaStart = _frameLayout.getAlpha() < 0.9 ? _frameLayout.getAlpha() : 0;
                ImageHelper.StartViewAlphaAnimation(_frameLayout, 400, alphaStart, 1);
            } else {
                ImageHelper.StartViewAlphaAnimation(_frameLayout, 400, _frameLayout.getAlpha(), 0);
                // The 400 ms delay equals the fade duration, so GONE is applied once the fade-out
                // ends.
                UpdateLayoutVisibility(400);
            }
        } else {
            UpdateLayoutVisibility(0);
        }
    }

    private void SetLayoutVisible(boolean isVisible, boolean toFade) {
        _isVisible = isVisible;
        UpdateVisibility(toFade);
    }

    @Override
    public boolean IsVisible() {
        return IsLayoutVisible();
    }

    @Override
    public void Show(Activity parentActivity, ViewGroup parentView, boolean toFadeIn) {
        // Only the first Show inflates and attaches the layout; later calls reuse it and just mark
        // it visible again.
        if (_parentActivity == null) {
            _parentActivity = parentActivity;
            _parentView = parentView;
            _frameLayout = (FrameLayout) parentActivity.getLayoutInflater().inflate(R.layout.layout_loading_animation, null, false);
            _parentView.addView(_frameLayout);

            _imageMain = _frameLayout.findViewById(R.id.imageMain);
            _imageAnimation = _frameLayout.findViewById(R.id.imageTop);

            _frameLayout.setVisibility(View.VISIBLE);

            // Until layout runs the views have zero size, so Init waits for the first global
            // layout; the SetLayoutVisible below returns early until then.
            _frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayout(toFadeIn));
        }

        SetLayoutVisible(true, toFadeIn);
    }
}
