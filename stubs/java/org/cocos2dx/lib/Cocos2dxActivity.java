// Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not part of this repository): a
// support-v4 FragmentActivity that keeps the package name the game gives it.
package org.cocos2dx.lib;

import android.support.v4.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {
    protected static String packageName;

    protected void setPackageName(String packageName) {
        Cocos2dxActivity.packageName = packageName;
    }
}
