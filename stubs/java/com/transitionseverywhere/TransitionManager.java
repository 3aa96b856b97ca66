// Stand-in for transitionseverywhere (built on the old support library, not in the build): hands
// on to AndroidX Transition, which does the same.
package com.transitionseverywhere;

import android.view.ViewGroup;

public class TransitionManager {
    public static void beginDelayedTransition(ViewGroup sceneRoot) {
        androidx.transition.TransitionManager.beginDelayedTransition(sceneRoot);
    }
}
