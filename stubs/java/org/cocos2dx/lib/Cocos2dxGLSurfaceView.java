// Stand-in for the cocos2d-x Java library's Cocos2dxGLSurfaceView (not served by any registry).
// The native engine is not available: the view is a plain dark placeholder and never starts a GL
// thread; events queued for the GL thread run in order on the main thread, so the Java side's
// callbacks still happen.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler events = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer renderer;
    private Cocos2dxEditBox editText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x28));
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        // Only kept; cocos2d-x's view also passes it to setRenderer, which starts the GL thread.
        this.renderer = renderer;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        this.editText = editText;
    }

    @Override
    public void queueEvent(Runnable r) {
        events.post(r);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    // No GL thread: the surface callbacks GLSurfaceView would hand to it are ignored.
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        // Done at once; GLSurfaceView runs finishDrawing only after its GL thread draws a frame.
        finishDrawing.run();
    }
}
