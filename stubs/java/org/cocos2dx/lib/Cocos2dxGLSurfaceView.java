// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the engine and its renderer are not part of
// this repository): it keeps its text field and logs, under the tag "Cocos2dx", the keys and
// pause/resume that the engine would pass on to the game.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxEditText textField;

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextField(Cocos2dxEditText textField) {
        this.textField = textField;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("Cocos2dx", "onKeyDown(" + keyCode + ")");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Log.i("Cocos2dx", "onPause()");
    }

    @Override
    public void onResume() {
        Log.i("Cocos2dx", "onResume()");
    }
}
