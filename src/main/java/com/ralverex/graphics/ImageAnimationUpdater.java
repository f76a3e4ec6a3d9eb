/*
 * Advances a frame-by-frame animation on an ImageView using wall-clock time. Each Update measures
 * the milliseconds since the previous call, caps them at 100, and passes them to UpdateFrameIndex.
 * UpdateFrameIndex turns accumulated time into whole frames, wraps the index by the frame count,
 * and swaps the drawable only when the index changes. The first Update only records a timestamp.
 */
package com.ralverex.graphics;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.List;

public class ImageAnimationUpdater {
    private final ImageView _displayedImage;

    private final List<Drawable> _animations;

    private final int _totalFrameCount;

    private final int _millisPerFrame;

    private int _currentFrameIndex;

    private int _restTimeInMillis;

    private int _prevUpdateTimeInMillis;

    private boolean _isFirstUpdated;

    public ImageAnimationUpdater(ImageView displayedImage, List<Drawable> animations, int totalFrameCount, int animationFps) {
        _displayedImage = displayedImage;
        _animations = animations;
        _totalFrameCount = totalFrameCount;
        // Adding 1 lengthens each frame slightly; at 60 fps, 1000 / 60 = 16, so a frame lasts 17
        // ms. An animationFps of 0 throws ArithmeticException.
        _millisPerFrame = (1000 / animationFps) + 1;
    }

    private void UpdateFrameBitmap() {
        Drawable animationFrame = _animations.get(_currentFrameIndex);
        _displayedImage.setImageDrawable(animationFrame);
    }

    private void UpdateFrameIndex(int dtTime) {
        int currentFrameIndex = _currentFrameIndex;

        _restTimeInMillis += dtTime;
        // Leftover milliseconds stay in _restTimeInMillis and carry into the next call; with 17 ms
        // frames, 40 ms advances 2 frames and keeps 6 ms.
        while (_restTimeInMillis >= _millisPerFrame) {
            _restTimeInMillis -= _millisPerFrame;
            currentFrameIndex++;
        }
        // With 8 frames, index 7 advanced by 2 wraps to 1.
        currentFrameIndex %= _totalFrameCount;

        if (_currentFrameIndex != currentFrameIndex) {
            _currentFrameIndex = currentFrameIndex;
            UpdateFrameBitmap();
        }
    }

    public void Update() {
        int updateTimeInMillis = (int)System.currentTimeMillis();

        if (!_isFirstUpdated) {
            _isFirstUpdated = true;
        } else {
            int deltaInMillis = updateTimeInMillis - _prevUpdateTimeInMillis;
            // The cap keeps a long pause between calls from jumping many frames at once.
            if (deltaInMillis > 100) {
                deltaInMillis = 100;
            }
            UpdateFrameIndex(deltaInMillis);
        }

        _prevUpdateTimeInMillis = updateTimeInMillis;
    }
}
