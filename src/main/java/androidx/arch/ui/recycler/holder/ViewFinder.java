package androidx.arch.ui.recycler.holder;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.StringRes;

/**
 * 寻找项目类
 */
public interface ViewFinder {
    /**
     * 获取view通过id
     */
    <V extends View> V find(@IdRes int id);

    /**
     * 获取图片view
     */
    ImageView picture(@IdRes int id);

    /**
     * 获取根view，也就是itemView本身
     */
    <V extends View> V getRoot();

    /**
     * 点击事件
     */
    ViewFinder click(@IdRes int viewId, View.OnClickListener listener);

    /**
     * 触摸事件
     */
    ViewFinder touch(@IdRes int viewId, View.OnTouchListener listener);

    /**
     * 长按事件
     */
    ViewFinder longClick(@IdRes int viewId, View.OnLongClickListener listener);

    /**
     * 整个条目的点击事件监听
     */
    ViewFinder click(View.OnClickListener listener);

    /**
     * 选框改变
     */
    ViewFinder checkChange(@IdRes int viewId, CompoundButton.OnCheckedChangeListener listener);

    /**
     * 是否可以点击
     */
    ViewFinder clickable(@IdRes int viewId, boolean clickable);

    /**
     * 是否可以长按
     */
    ViewFinder longClickable(@IdRes int viewId, boolean longClickable);

    /**
     * 设置文字
     */
    ViewFinder label(@IdRes int viewId, CharSequence text);

    /**
     * 设置文字
     */
    ViewFinder label(@IdRes int viewId, @StringRes int resId);

    /**
     * 设置文字
     */
    ViewFinder label(@IdRes int viewId, CharSequence text, TextView.BufferType type);

    /**
     * 设置项目的文字大小
     */
    ViewFinder labelSize(@IdRes int viewId, float size);

    /**
     * 设置项目的字体
     */
    ViewFinder typeface(@IdRes int viewId, Typeface typeface, int style);

    /**
     * 设置项目字体
     */
    ViewFinder typeface(@IdRes int viewId, Typeface typeface);

    /**
     * 设置项目的错误信息
     */
    ViewFinder error(@IdRes int viewId, CharSequence error);

    /**
     * 设置项目的错误信息
     */
    ViewFinder error(@IdRes int viewId, CharSequence error, Drawable icon);

    /**
     * 给项目文本View设置颜色
     */
    ViewFinder textColor(@IdRes int viewId, @ColorInt int color);

    /**
     * 给项目文本View设置颜色
     */
    ViewFinder textColor(@IdRes int viewId, ColorStateList colors);

    /**
     * 设置项目背景
     */
    ViewFinder background(@IdRes int viewId, @ColorInt int color);

    /**
     * 设置项目前景
     */
    ViewFinder foreground(@IdRes int viewId, Drawable drawable);

    /**
     * 设置项目背景
     */
    ViewFinder background(@IdRes int viewId, Drawable drawable);

    /**
     * 设置项目背景
     */
    ViewFinder backgroundRes(@IdRes int viewId, @DrawableRes int resId);

    /**
     * 设置项目图片
     */
    ViewFinder image(@IdRes int viewId, Drawable drawable);

    /**
     * 设置项目图片资源id
     */
    ViewFinder image(@IdRes int viewId, @DrawableRes int resId);

    /**
     * 设置项目图片uri
     */
    ViewFinder image(@IdRes int viewId, Uri uri);

    /**
     * 设置项目图片bitmap
     */
    ViewFinder image(@IdRes int viewId, Bitmap bitmap);

    /**
     * 设置项目ImageView颜色过滤器
     */
    ViewFinder colorFilter(@IdRes int viewId, ColorFilter filter);

    /**
     * 设置项目ImageView颜色过滤器
     */
    ViewFinder colorFilter(@IdRes int viewId, @ColorInt int color, PorterDuff.Mode mode);

    /**
     * 清除项目ImageView颜色过滤器
     */
    ViewFinder clearColorFilter(@IdRes int viewId);

    /**
     * 设置项目隐藏
     */
    ViewFinder invisible(@IdRes int viewId);

    /**
     * 设置项目可见
     */
    ViewFinder visible(@IdRes int viewId);

    /**
     * 设置项目隐藏且不占位
     */
    ViewFinder gone(@IdRes int viewId);

    /**
     * 设置项目可见性
     */
    ViewFinder visibility(@IdRes int viewId, int visibility);

    /**
     * 设置项目透明度
     */
    ViewFinder alpha(@IdRes int viewId, @FloatRange(from = 0.0) float alpha);

    /**
     * 设置项目添加view
     */
    ViewFinder add(@IdRes int viewId, View child);

    /**
     * 设置项目添加view到指定位置
     */
    ViewFinder add(@IdRes int viewId, View child, int index);

    /**
     * 设置项目移除view
     */
    ViewFinder remove(@IdRes int viewId, View child);

    /**
     * 设置项目移除view
     */
    ViewFinder removeAt(@IdRes int viewId, int index);

    /**
     * 移除所有的子view
     */
    ViewFinder removeAll(@IdRes int viewId);

    /**
     * 设置使能
     */
    ViewFinder enabled(@IdRes int viewId);

    /**
     * 移除使能
     */
    ViewFinder disabled(@IdRes int viewId);

    /**
     * 为view设置set tag
     */
    ViewFinder setTag(@IdRes int viewId, Object tag);

    /**
     * 为view设置set tag
     */
    ViewFinder setTag(@IdRes int viewId, int key, Object tag);

    /**
     * 选中
     */
    ViewFinder checked(@IdRes int viewId, boolean checked);

    /**
     * 选中
     */
    ViewFinder selected(@IdRes int viewId, boolean selected);

    /**
     * 按下状态
     */
    ViewFinder pressed(@IdRes int viewId, boolean isPressed);

    /**
     * 设置进度
     */
    ViewFinder progress(@IdRes int viewId, @IntRange(from = 0) int progress);

    /**
     * 设置当前进度
     */
    ViewFinder progress(@IdRes int viewId, @IntRange(from = 0) int progress, boolean animate);

    /**
     * 设置最大进度
     */
    ViewFinder maxProgress(@IdRes int viewId, @IntRange(from = 0) int max);

    /**
     * 设置最小进度
     */
    ViewFinder minProgress(@IdRes int viewId, @IntRange(from = 0) int min);

    /**
     * 设置进度
     */
    ViewFinder progress(@IdRes int viewId, @IntRange(from = 0) int progress, @IntRange(from = 0) int max);

    /**
     * 设置当前进度，最小进度和最大进度
     */
    ViewFinder progress(@IdRes int viewId, @IntRange(from = 0) int progress, @IntRange(from = 0) int min, @IntRange(from = 0) int max);

    /**
     * 设置当前分数
     */
    ViewFinder rating(@IdRes int viewId, @FloatRange(from = 0.0) float rating);

    /**
     * 设置最大分数
     */
    ViewFinder maxRating(@IdRes int viewId, @IntRange(from = 0) int max);

    /**
     * 设置最小分数
     */
    ViewFinder minRating(@IdRes int viewId, @IntRange(from = 0) int min);

    /**
     * 设置当前分数
     */
    ViewFinder rating(@IdRes int viewId, @FloatRange(from = 0.0) float rating, @IntRange(from = 0) int max);

    /**
     * 设置当前分数，最小分数和最大分数
     */
    ViewFinder rating(@IdRes int viewId, @FloatRange(from = 0.0) float rating, @IntRange(from = 0) int min, @IntRange(from = 0) int max);

    /**
     * 适配数据
     */
    ViewFinder adapt(@IdRes int viewId, Adapter adapter);

    /**
     * 单击事件
     */
    ViewFinder itemClick(@IdRes int viewId, AdapterView.OnItemClickListener listener);

    /**
     * 长时间单击事件
     */
    ViewFinder itemLongClick(@IdRes int viewId, AdapterView.OnItemLongClickListener listener);

    /**
     * 事件选择
     */
    ViewFinder itemSelect(@IdRes int viewId, AdapterView.OnItemSelectedListener listener);
}
