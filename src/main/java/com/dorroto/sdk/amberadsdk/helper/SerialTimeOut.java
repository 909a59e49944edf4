/*
 * Runs a one-shot timeout that a caller can cut short. serialCheckTimeOut starts a worker thread
 * that waits on mLock for up to mTimeOutMillis, and serialNotify wakes it early. If the measured
 * wait reaches the limit, isTimeOut becomes true and the listener runs on the main thread.
 * serialCheckTimeOut may be called once per instance, and the notify may come before or after it.
 */
package com.dorroto.sdk.amberadsdk.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public class SerialTimeOut {

    private final ReentrantLock mReentrantLock=new ReentrantLock();
    private final Handler mHandler;
    private final Object mLock=new Object();
    /**
     * Set under mReentrantLock; a second serialCheckTimeOut call sees it and throws
     * IllegalStateException.
     */
    private boolean hasTimeOutChecked=false;
    /**
     * Read and written only under mLock, so a notify sent before the wait starts is not lost.
     */
    private boolean hasNotified=false;
    /**
     * Volatile because the worker thread writes it and any caller thread may read it.
     */
    private volatile boolean isTimeOut;

    private long mTimeOutMillis;

    public interface OnTimeOutListener{
        void onTimeOut();
    }

    public SerialTimeOut(long timeOutMillis){
        // Bound to the main looper, so onTimeOut runs on the main thread whatever thread started
        // the check.
        mHandler=new Handler(Looper.getMainLooper());
        this.mTimeOutMillis=timeOutMillis;
    }

    public void serialCheckTimeOut(final OnTimeOutListener listener){
        mReentrantLock.lock();
        if(hasTimeOutChecked){
            throw new IllegalStateException("Only can be called one time.");
        }
        hasTimeOutChecked=true;
        // With a null listener no thread starts, and isTimeOut stays false.
        if(listener!=null){
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLock){
                        long startedMillis= SystemClock.elapsedRealtime();
                        try {
                            // A notify sent before this wait starts ends it at once. A spurious
                            // wakeup or interrupt is treated as an early end unless the elapsed
                            // time already reaches the limit.
                            if(!hasNotified){
                                mLock.wait(mTimeOutMillis);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        long takenMillis=SystemClock.elapsedRealtime()-startedMillis;
                        // Example: with a 3000 ms limit, a notify at 1200 ms gives takenMillis
                        // 1200, so there is no timeout; with no notify the wait lasts about 3000
                        // ms and the listener is posted.
                        if(takenMillis>=mTimeOutMillis){
                            isTimeOut=true;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onTimeOut();
                                }
                            });
                        }
                    }
                }
            });
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
        mReentrantLock.unlock();
    }

    public void serialNotify(){
        // Wakes the waiting thread, or keeps it from waiting. A call made after the timeout has no
        // effect.
        synchronized (mLock){
            hasNotified=true;
            mLock.notify();
        }
    }

    public boolean isTimeOut(){
        return isTimeOut;
    }
}
