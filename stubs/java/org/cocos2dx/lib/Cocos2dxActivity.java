/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, as the game's fork of the engine has it
 * (extending ActivityWithControllers). It is not the engine: it loads the native game stand-in,
 * shows a Cocos2dxGLSurfaceView that draws nothing, and keeps the members the game calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ralverex.ActivityWithControllers;
import com.ralverex.longoperation.LongOperationUserInterface;

public abstract class Cocos2dxActivity extends ActivityWithControllers {
    private static final String NATIVE_LIBRARY = "game";

    private static Cocos2dxActivity sContext;

    private FrameLayout mFrameLayout;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Cocos2dxActivity getActivity() {
        return sContext;
    }

    public static void onLoadNativeLibraries(Activity activity) {
        System.loadLibrary(NATIVE_LIBRARY);
    }

    public abstract LongOperationUserInterface getLongOperationUI();

    public FrameLayout getTopLayout() {
        return mFrameLayout;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sContext = this;
        onLoadNativeLibraries(this);

        mFrameLayout = new FrameLayout(this);
        Cocos2dxEditText editText = new Cocos2dxEditText(this);
        mFrameLayout.addView(editText);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this, editText);
        mFrameLayout.addView(mGLSurfaceView);

        super.onCreate(savedInstanceState);
        setContentView(mFrameLayout);
    }
}
