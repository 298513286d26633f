// Stand-in for the cocos2d-x Java library's Cocos2dxActivity (not served by any registry): lays
// out mFrameLayout with the placeholder GL view and the edit box as the engine activity does; the
// native engine is not available.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {
    protected FrameLayout mFrameLayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected Cocos2dxHandler mHandler;

    /** red, green, blue, alpha, depth and stencil bits of the GL context: cocos2d-x's defaults. */
    public static int[] getGLContextAttrs() {
        // A fixed array here; in cocos2d-x this is a native method returning what the app's engine
        // code asks for.
        return new int[] {5, 6, 5, 0, 16, 8};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Cocos2dxHandler(this);
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Cocos2dxEditBox editText = new Cocos2dxEditBox(this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFrameLayout.addView(editText);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
        mGLSurfaceView.setCocos2dxEditText(editText);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        Cocos2dxHelper.onPause();
        mGLSurfaceView.onPause();
        super.onPause();
    }

    @Override
    public void showDialog(String title, String message) {
        mHandler.sendMessage(mHandler.obtainMessage(Cocos2dxHandler.HANDLER_SHOW_DIALOG,
                new Cocos2dxHandler.DialogMessage(title, message)));
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }
}
