/*
 * Shows the best of several ads loaded in parallel inside one ViewPager built in the constructor.
 * Each success whose step is below the lowest so far appends its view as a new page and switches
 * to it. Only the first success notifies the listener and starts impression tracking on the pager.
 * Errors are collected and reported as one "#"-joined message once the failure count equals the
 * number of loads, unless a success came first. The lock guards the step, the counters and the
 * page list against calls from several loaders.
 */
package com.dorroto.sdk.amberadsdk.manager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionInterface;
import com.dorroto.sdk.amberadsdk.analytics.impression.AmberImpressionTracker;
import com.dorroto.sdk.amberadsdk.manager.ParallelReplaceLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Listener for ads loaded in parallel: a later loaded ad with a lower step is
 * added to the pager and shown in place of the current one; failure is reported
 * only once all ads have failed.
 */
public class ParallelReplaceLoadListenerImpl
    implements ParallelReplaceLoadListener<IAdController, IAd> {
  public interface OnAdListener {
    void onAdLoadSuccess();
    void onAdLoadFailure(String errorMsg);
    void onAdShow();
  }

  private final ReentrantLock mReentrantLock = new ReentrantLock();
  private final OnAdListener mOnAdListener;
  private final List<String> adErrorMsgList = new ArrayList<>();
  private final int mAdCount;
  private final ViewPager mViewPager;
  private final AdPagerAdapter mAdapter;

  private boolean mImpressionRecorded;
  /**
   * Set by any success or by the final failure; after that, errors are ignored and onAdLoadSuccess
   * is not sent again.
   */
  private boolean hasResponseCallback = false;

  // Lowest step loaded so far; a lower step is preferred.
  private volatile int lastAdStep = Integer.MAX_VALUE;
  private volatile int failureTimes = 0;

  public ParallelReplaceLoadListenerImpl(Context context, int loadAdCount
      , OnAdListener onAdListener) {
    mAdCount = loadAdCount;
    mOnAdListener = onAdListener;

    mViewPager = new WrapContentHeightViewPager(context);
    mAdapter = new AdPagerAdapter();
    mViewPager.setAdapter(mAdapter);
  }

  @Override public void onAdLoaded(IAdController control, IAd ad) {
    mReentrantLock.lock();
    // Example: with steps arriving as 2, 1, 3, step 2 becomes page 0 and triggers success, step 1
    // is lower and becomes page 1 and is shown, and step 3 is not lower and is dropped.
    if (control.getAdStep() < lastAdStep) {
      lastAdStep = control.getAdStep();

      if (!hasResponseCallback && mOnAdListener != null) {
        mOnAdListener.onAdLoadSuccess();
        // Track the impression of the pager once, on the first success.
        setRecordImpression(mViewPager);
      }

      View adView = ad.getAdView(null);
      mAdapter.addData(adView);
      mAdapter.notifyDataSetChanged();
      // The last index is the ad just added, because pages are only ever appended.
      mViewPager.setCurrentItem(mAdapter.getCount() - 1);
    }
    hasResponseCallback = true;
    mReentrantLock.unlock();
  }

  @Override public void onError(IAdController control, String errorMsg) {
    // After any ad has loaded, later failures are not counted, so onAdLoadFailure fires only when
    // every load failed; with three loads failing as "a", "b", "c" the message is "a#b#c".
    if (hasResponseCallback) {
      return;
    }

    mReentrantLock.lock();

    ++failureTimes;
    adErrorMsgList.add(errorMsg);

    if (failureTimes == mAdCount) {
      if (mOnAdListener != null) {
        mOnAdListener.onAdLoadFailure(TextUtils.join("#", adErrorMsgList));
      }
      hasResponseCallback = true;
    }
    mReentrantLock.unlock();
  }

  public ViewPager getViewPager() {
    return mViewPager;
  }

  /**
   * The tracker watches the whole pager rather than one ad view, so a single impression covers
   * whichever page is showing; recordImpression reports onAdShow and then removes the pager from
   * the tracker.
   */
  private void setRecordImpression(View adView) {
    final AmberImpressionTracker impressionTracker = new AmberImpressionTracker(adView.getContext());
    impressionTracker.addView(adView, new AmberImpressionInterface() {
      @Override public void recordImpression(View view) {
        if (mOnAdListener != null) {
          mOnAdListener.onAdShow();
        }
        impressionTracker.removeView(view);
      }

      @Override public boolean isImpressionRecorded() {
        return mImpressionRecorded;
      }

      @Override public void setImpressionRecorded() {
        mImpressionRecorded = true;
      }

      // The tracker reads 50 as the minimum percentage viewed and 1000 as the minimum time viewed.
      @Override public int getImpressionMinPercentageViewed() {
        return 50;
      }

      @Override public int getImpressionMinTimeViewed() {
        return 1000;
      }
    });
  }

  /**
   * Keeps every added view while the listener lives; destroyItem only detaches a view from the
   * pager, so the same view can be attached again when its page comes back.
   */
  private static class AdPagerAdapter extends PagerAdapter {
    private final List<View> mDataList = new ArrayList<>();

    @Override public int getCount() {
      return mDataList.size();
    }

    /**
     * Each page's key object is its own view, so an identity check is enough.
     */
    @Override public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      View view = mDataList.get(position);
      container.addView(view);
      return view;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * Callers must follow this with notifyDataSetChanged, as onAdLoaded does, because PagerAdapter
     * must be told when its count changes.
     */
    public void addData(View view) {
      mDataList.add(view);
    }
  }

  /**
   * This View pager can Wrap the height of the content, the height of the View
   * takes the maximum height of all children.
   */
  public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context) {
      super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int maxHeight = 0;
      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        // Each child is measured with an unspecified height to get its natural height; for
        // example, children of 120 and 300 give an exact height of 300, and with no children the
        // pager gets height 0.
        child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = child.getMeasuredHeight();
        if (h > maxHeight) {
          maxHeight = h;
        }
      }

      heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
