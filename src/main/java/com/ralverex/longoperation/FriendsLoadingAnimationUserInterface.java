package com.ralverex.longoperation;

import com.ralverex.graphics.PointInt;

import org.cocos2dx.lib.R;

/**
 * The game's loading overlay: the loading image with an 8-frame sprite animation of 64x64 frames
 * over its middle.
 */
public class FriendsLoadingAnimationUserInterface extends LoadingAnimationUserInterfaceBase {
    public FriendsLoadingAnimationUserInterface() {
        _animationFps = 8;
        _animationImageUserScale = 1f;
        _animationImageDPositionFromTopLeft = new PointInt(168, 118);
        _drawableMainResourceId = R.drawable.loading_main;
        _drawableAnimationResourceId = R.drawable.loading_animation;
        _animationFrameOriginalSize = new PointInt(64, 64);
    }
}
