// Stand-in for React Native's ReactApplicationContext (its Java bridge runs on a native runtime).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
