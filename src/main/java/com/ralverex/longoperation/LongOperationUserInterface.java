package com.ralverex.longoperation;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * An overlay shown over the game while a long operation runs.
 */
public interface LongOperationUserInterface {
    void Show(Activity parentActivity, ViewGroup parentView, boolean toFadeIn);

    void Hide(boolean toFade);

    boolean IsVisible();
}
