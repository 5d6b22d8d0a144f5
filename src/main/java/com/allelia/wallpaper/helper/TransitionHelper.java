package com.allelia.wallpaper.helper;

import android.app.Activity;
import android.os.Build;
import android.transition.Fade;
import android.transition.TransitionInflater;

public class TransitionHelper {

    /**
     * Keeps the status and navigation bar backgrounds out of the window fade, so they do not
     * flash while the shared element moves.
     */
    public static void fixSharedElementTransitionForStatusAndNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        Fade fade = new Fade();
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        activity.getWindow().setEnterTransition(fade);
        activity.getWindow().setExitTransition(fade);
    }

    public static void setSharedElementEnterTransition(Activity activity, int transitionId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        activity.getWindow().setSharedElementEnterTransition(TransitionInflater.from(activity).inflateTransition(transitionId));
    }
}
