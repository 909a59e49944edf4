/*
 * Cross-fades a view's background when the shown city changes. switchBackground picks the target
 * drawable resource on the caller's thread and queues it for a worker thread. The worker decodes a
 * bitmap scaled to the view and posts it to the main thread, where it fades in over 300 ms inside
 * a two-layer TransitionDrawable. One Handler.Callback serves both loopers and dispatches by
 * message type. Each send removes older queued messages of its type, so rapid switches end on the
 * newest target. recycle stops the worker, detaches the background, frees its bitmaps, and makes
 * later completions be dropped.
 */
package com.ixvoro.iweather.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.ixvoro.iweather.viewmodel.WeatherViewModel;

public final class TransitionHandler implements Handler.Callback {

    private final View mBackgroundView;

    /**
     * The main-thread handler. Both handlers use this object as their callback, and msg.what tells
     * which thread is handling the message.
     */
    private final Handler mUIHandler;

    private final Handler mWorkHandler;

    /**
     * Owns the worker looper; it is started in the constructor and quit by recycle.
     */
    private final HandlerThread workThread;

    private final WeatherViewModel viewModel;

    private final Context mContext;

    private static final int MSG_RENDER = 0;

    private static final int MSG_COMPLETED = 1;

    /**
     * The position most recently requested. It is sent as the previous position with the next
     * render.
     */
    private int mCurrentPosition;

    /**
     * Set by recycle; any completion that arrives afterwards is ignored.
     */
    private boolean mRecycled;


    public TransitionHandler(Context context, View background, WeatherViewModel viewModel) {
        this.workThread = new HandlerThread("decode_thread");
        this.viewModel = viewModel;
        this.mContext = context;
        this.mBackgroundView = background;
        this.mUIHandler = new Handler(Looper.getMainLooper(), this);
        // The thread must be started before getLooper() is called, otherwise getLooper() returns
        // null instead of waiting for the looper.
        workThread.start();
        this.mWorkHandler = new Handler(workThread.getLooper(), this);
    }

    public void switchBackground(int position) {
        // Drops renders that have not started yet, so rapid page changes only decode the latest
        // target.
        mWorkHandler.removeMessages(MSG_RENDER);
        int targetRes = getWeatherBgRes(position);
        // arg1 carries the resource id and arg2 the previous position. The previous position is
        // only used when the view has no TransitionDrawable yet.
        mWorkHandler.obtainMessage(MSG_RENDER, targetRes, mCurrentPosition).sendToTarget();
        mCurrentPosition = position;
    }

    private void renderCompleted(int previousPosition, Drawable draw) {

        // Runs on the main thread, reached through a MSG_COMPLETED message.
        final Drawable currentDrawable = mBackgroundView.getBackground();
        if (currentDrawable instanceof TransitionDrawable) {
            TransitionDrawable transitionDrawable = (TransitionDrawable) currentDrawable;

            // Layer 0 is the outgoing image and layer 1 the incoming one; their ids equal their
            // indexes, set when the drawable was first built.
            Drawable last = transitionDrawable.findDrawableByLayerId(0);
            Drawable old = transitionDrawable.findDrawableByLayerId(1);

            // The image in layer 0 drops out of the drawable, so its bitmap is recycled.
            if (last instanceof BitmapDrawable) {
                ((BitmapDrawable) last).getBitmap().recycle();
            }

            // Shifts the layers: the previous incoming image becomes the base, and the new one
            // fades in over it. For example, with layers A and B and C arriving, A is recycled and
            // the layers become B and C.
            transitionDrawable.setDrawableByLayerId(0, old);
            transitionDrawable.setDrawableByLayerId(1, draw);

            // resetTransition makes only layer 0 visible again, so the fade starts from the image
            // that was on screen.
            transitionDrawable.resetTransition();

            transitionDrawable.startTransition(300);
        } else {
            // On the first switch, the previous position's image is decoded on the main thread to
            // serve as the starting layer.
            Drawable defaultDrawable = makeDrawable(getWeatherBgRes(previousPosition));
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{defaultDrawable, draw});
            // Ids 0 and 1 let the first branch find the layers with findDrawableByLayerId on later
            // switches.
            transitionDrawable.setId(0, 0);
            transitionDrawable.setId(1, 1);
            mBackgroundView.setBackground(transitionDrawable);
            transitionDrawable.startTransition(300);
        }

    }

    public void recycle() {
        // The worker is stopped before bitmaps are recycled so no decode runs after cleanup; a
        // decode that still completes is dropped on the UI thread.
        mRecycled = true;
        mWorkHandler.removeCallbacksAndMessages(null);
        // quit() discards pending messages and ends the thread once the current message finishes.
        workThread.getLooper().quit();
        Drawable drawable = mBackgroundView.getBackground();
        // The background is detached before its bitmaps are recycled, so the view never draws a
        // recycled bitmap.
        mBackgroundView.setBackground(null);

        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        } else if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
            int size = transitionDrawable.getNumberOfLayers();
            // Recycles every bitmap layer, including both images of the last transition.
            for (int index = 0; index < size; index++) {
                Drawable temp = transitionDrawable.getDrawable(index);
                if (temp instanceof BitmapDrawable) {
                    ((BitmapDrawable) temp).getBitmap().recycle();
                }
            }
        }
    }

    /**
     * 根据资源id创建Drawable
     */
    private Drawable makeDrawable(int resId) {
        int width = mBackgroundView.getWidth();
        int height = mBackgroundView.getHeight();
        Resources res = mContext.getResources();

        // Before layout the view reports a size of 0, so the else branch decodes the image at full
        // size without sampling.
        if (width > 0 && height > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass has inJustDecodeBounds set, so it only fills outWidth and outHeight
            // and allocates no pixels.
            BitmapFactory.decodeResource(res, resId, options);

            options.inSampleSize = calculateInSampleSize(options, width, height);

            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
            // The bounds are set to the view's current size.
            drawable.setBounds(0,0,width,height);
            return drawable;
        } else{
            return new BitmapDrawable(res,BitmapFactory.decodeResource(res,resId));
        }
    }

    /**
     * 根据缩放区域,计算缩放比例除于二的倍数。
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // These outWidth and outHeight values come from the bounds-only pass.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the view in either dimension keeps a sample size of 1, so it is
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // For example, a 2160x3840 image in a 1080x1920 view: halves are 1080 and 1920,
                // the first check passes so the size becomes 2, the next gives 960 < 1920 and
                // stops, and the result is 2, decoding to 1080x1920.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private int getWeatherBgRes(int position) {

        // A negative position, or an index with no city, falls back to the default background.
        if (position >= 0) {
            CityWeather cityWeather = viewModel.getCityWeatherByIndex(position);
            if (cityWeather != null) {
                WeatherData.CurrentConditions currentConditions = cityWeather.weatherData.currentConditions;
                // The background is chosen from the current condition's icon code and whether the
                // scene is light.
                return WeatherBgAdapter.getBgRes(currentConditions.weatherIcon, currentConditions.isLight());
            }
        }
        return getDefaultRes();
    }

    private int getDefaultRes() {
        // -999 matches no case, so WeatherBgAdapter returns its fallback, the clear-day image.
        return WeatherBgAdapter.getBgRes(-999, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_RENDER is only sent to the worker handler and MSG_COMPLETED only to the main-thread
        // handler.
        switch (msg.what) {
            case MSG_RENDER: { // 后台开始渲染背景
                int resId = msg.arg1;
                int pos = msg.arg2;
                // The decode runs on the worker thread, off the main thread.
                Drawable drawable = makeDrawable(resId);
                // Only the newest decoded drawable is delivered; a completion still queued is
                // replaced.
                mUIHandler.removeMessages(MSG_COMPLETED);
                Message completeMsg = mUIHandler.obtainMessage(MSG_COMPLETED, pos, 0);
                completeMsg.obj = drawable;
                completeMsg.sendToTarget();
                break;
            }
            case MSG_COMPLETED: { // Drawable 渲染完成
                // Stops a decode that finished after recycle from touching the view.
                if (mRecycled) {
                    break;
                }
                Drawable completeDrawable = (Drawable) msg.obj;
                int pos = msg.arg1;
                renderCompleted(pos, completeDrawable);
                break;
            }
        }
        // Returning false lets each Handler run its own handleMessage, which these plain Handlers
        // leave empty.
        return false;
    }
}
