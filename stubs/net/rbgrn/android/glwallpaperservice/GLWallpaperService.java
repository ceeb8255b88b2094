/*
 * Stand-in for the GLWallpaperService library, which no registry serves: a plain renderer host,
 * not a renderer. A GLEngine starts a thread in setRenderer that passes the engine's surface life
 * cycle to the Renderer and, while the engine is visible in continuous mode, draws a frame about
 * every 16 ms. No EGL context is made: the renderer gets a GL10 that does nothing. Renderer calls
 * hold the engine's lock, so when onVisibilityChanged(false) or onDestroy returns no frame is
 * being drawn.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public class GLEngine extends Engine {
        public static final int RENDERMODE_CONTINUOUSLY = 1;

        private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
        private final Object mLock = new Object();
        private Renderer mRenderer;
        private int mRenderMode = RENDERMODE_CONTINUOUSLY;
        private boolean mHasSurface, mSurfaceCreated, mSized, mSizeChanged, mVisible, mDone;
        private int mWidth, mHeight;

        public void setRenderer(Renderer renderer) {
            mRenderer = renderer;
            Thread thread = new Thread(this::guardedRun, "GLThread");
            thread.setDaemon(true);
            thread.start();
        }

        public void setRenderMode(int renderMode) {
            synchronized (mLock) {
                mRenderMode = renderMode;
                mLock.notifyAll();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            synchronized (mLock) {
                mHasSurface = true;
                mSurfaceCreated = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            synchronized (mLock) {
                mWidth = width;
                mHeight = height;
                mSizeChanged = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            synchronized (mLock) {
                mVisible = visible;
                mLock.notifyAll();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            synchronized (mLock) {
                mHasSurface = false;
                mSized = false;
            }
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            synchronized (mLock) {
                mDone = true;
                mLock.notifyAll();
            }
            super.onDestroy();
        }

        private void guardedRun() {
            synchronized (mLock) {
                try {
                    while (!mDone) {
                        if (mHasSurface && mSurfaceCreated) {
                            mSurfaceCreated = false;
                            mRenderer.onSurfaceCreated(mGL, null);
                        }
                        if (mHasSurface && mSizeChanged) {
                            mSizeChanged = false;
                            mSized = true;
                            mRenderer.onSurfaceChanged(mGL, mWidth, mHeight);
                        }
                        boolean drawing = mSized && mVisible && mRenderMode == RENDERMODE_CONTINUOUSLY;
                        if (drawing) {
                            mRenderer.onDrawFrame(mGL);
                        }
                        mLock.wait(drawing ? 16 : 0);
                    }
                } catch (InterruptedException e) {
                    // The thread ends with the engine.
                }
            }
        }
    }
}
