/*
 * Checks that a launched game activity builds its views and passes focus, key and lifecycle events
 * to Muneris, Cocos2dx and the native game, reading each from the logs that GameTest collects.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class GameClientTest extends GameTest {

    @Test
    public void launchRunsTheWholeLifecycle() {
        launch();
        controller.windowFocusChanged(true);
        assertTrue(view("main_layout") instanceof RelativeLayout);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view("main_layout").getSystemUiVisibility());
        assertTrue(view("game_gl_surfaceview") instanceof Cocos2dxGLSurfaceView);
        assertTrue(view("textField") instanceof Cocos2dxEditText);
        activity.onActivityResult(1, 2, null);
        // The restart brings a second onStart to Muneris but no resume, so Cocos2dx logs just one
        // onResume() and one onPause().
        controller.pause().stop().restart().stop().destroy();

        // The game is told it lacks focus before anything else, and the focus gain above ends up
        // as the last message.
        assertEquals("nativeOnWindowFocusChanged(false)", game().get(0));
        assertTrue(game().contains("didReceivedMessages([])"));
        assertEquals("nativeOnWindowFocusChanged(true)", lastToGame());
        assertEquals(Arrays.asList("onCreate", "addCallback", "onStart", "onResume", "checkMessages",
                "onActivityResult(1, 2)", "onPause", "onStop", "onRestart", "onStart", "onStop", "onDestroy"),
                logs("Muneris"));
        assertEquals(Arrays.asList("onResume()", "onPause()"), logs("Cocos2dx"));
    }

    @Test
    public void focusChangesReachTheGame() {
        launch();
        controller.windowFocusChanged(true);
        assertEquals("nativeOnWindowFocusChanged(true)", lastToGame());
        controller.windowFocusChanged(false);
        assertEquals("nativeOnWindowFocusChanged(false)", lastToGame());
    }

    @Test
    public void keysGoToTheGlView() {
        launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Element 0 is the onResume() from launch, so the key event is the second Cocos2dx line.
        assertEquals(Arrays.asList("onKeyDown(" + KeyEvent.KEYCODE_BACK + ")"), logs("Cocos2dx").subList(1, 2));
    }
}
