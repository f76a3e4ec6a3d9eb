/*
 * Stand-in for the cocos2d-x engine's game view. No renderer is set, so it draws nothing; it
 * holds the text field that the game's keyboard input goes to.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Cocos2dxEditText mCocos2dxEditText;

    public Cocos2dxGLSurfaceView(Context context, Cocos2dxEditText editText) {
        super(context);
        mCocos2dxEditText = editText;
    }

    public Cocos2dxEditText getCocos2dxEditText() {
        return mCocos2dxEditText;
    }
}
