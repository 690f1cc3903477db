// Stand-in for React Native's SimpleViewManager (its Java bridge runs on a native runtime).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
