/*
 * Draws a forecast chart of up to seven day columns, each with weekday and date text, a weather
 * icon, high and low temperature labels on two polylines with dots, and an umbrella icon over a
 * precipitation percentage. fillData copies the forecast into parallel per-day arrays and finds
 * the temperature range. Each onDraw then runs calculate, which sizes columns and degrees from the
 * current view size and rebuilds both paths through cratePath. startDrawAnim moves progress and
 * phase, which fade the labels and dots in column by column and reveal the lines. Nothing draws
 * before fillData, and the animated parts stay hidden until startDrawAnim runs.
 */
package com.renrafen.lib.report;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;
import com.renrafen.lib.weatherdata.icon.realism.RealismWeatherIconAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//一周天气趋势图(最高气温、最低气温)
public class BriefReportTrendView extends View {
    private Context context;
    private static final int DEFAULT_DAY_TOTAL_COUNT = 7;
    /**
     * Number of columns drawn: the forecast size capped at DEFAULT_DAY_TOTAL_COUNT, and the length
     * of every per-day array.
     */
    private int dayTotalCount;
    private String[] weekName, dateName;
    private int tempHigh[], tempLow[], viewWidth, viewHeight, pointRadius;

    /**
     * Pixel sizes set once in initData. Some are gaps between rows. Others, such as
     * dateNameTopPadding, are offsets from the view top that already include the rows above.
     */
    private int weekNameTopPadding, weekNameTextSize, dateNameTopPadding, dateNameTextSize, iconTopPadding, iconSize, tempTopBottomPadding;
    private int tempTextSize, umbrellaIconSize, umbrellaIconTopBottomPadding,probabilityOfPrecipitationBottomPadding;
    /**
     * maxTemp and minTemp start at sentinels that any real reading replaces, and fillData sets
     * them back to these before each data set.
     */
    private int probabilityOfPrecipitationTextSize, pointTopPadding, itemWidth, tempOneHigh, maxTemp = -999, minTemp = 999;
    private int weatherIcon[], probabilityOfPrecipitation[];
    private Rect iconRect, umbrellaRect;
    private Paint pointPaint, tempLinePaint, imagePaint, textPaint, weekNamePaint, dateNamePaint, tempTextPaint;
    private RealismWeatherIconAdapter weatherIconAdapter;
    private Path highTempPath, lowTempPath;
    /**
     * Lengths of the two polylines, measured after each rebuild, which size the dash pattern that
     * reveals each line.
     */
    private float highPathLength, lowPathLength;
    private ValueAnimator valueAnimator;
    /**
     * Set by the first fillData call that has days and never cleared.
     */
    private boolean isFillData = false;

    public BriefReportTrendView(Context context) {
        this(context, null);
    }

    public BriefReportTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BriefReportTrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initData();
    }

    private void init(Context context) {
        this.context = context;
        weatherIconAdapter = new RealismWeatherIconAdapter();
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.WHITE);

        tempLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempLinePaint.setStrokeWidth(ToolUtils.dp2px(context, 1));
        tempLinePaint.setStyle(Paint.Style.STROKE);

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = createPaint();
        tempTextPaint = createPaint();
        weekNamePaint = createPaint();
        dateNamePaint = createPaint();

        highTempPath = new Path();
        lowTempPath = new Path();

        iconRect = new Rect();
        umbrellaRect = new Rect();
        pointRadius = ToolUtils.dp2px(context, 3);
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        return paint;
    }

    private void initData() {
        weekNameTopPadding = ToolUtils.dp2px(context, 13);
        weekNameTextSize = ToolUtils.dp2px(context, 10);

        dateNameTopPadding = weekNameTopPadding + weekNameTextSize + ToolUtils.dp2px(context, 7);
        dateNameTextSize = ToolUtils.dp2px(context, 10);

        iconTopPadding = ToolUtils.dp2px(context, 10);
        iconSize = ToolUtils.dp2px(context, getResources().getInteger(com.renrafen.lib.report.impl.R.integer.report_one_week_icon_size));

        tempTopBottomPadding = ToolUtils.dp2px(context, 10);
        tempTextSize = ToolUtils.dp2px(context, 10);

        umbrellaIconSize = ToolUtils.dp2px(context, 12);
        umbrellaIconTopBottomPadding = ToolUtils.dp2px(context, 6);
        probabilityOfPrecipitationTextSize = ToolUtils.dp2px(context, 12);
        probabilityOfPrecipitationBottomPadding = ToolUtils.dp2px(context, 8);

        // Y of the maximum temperature on the chart. Every point's y is this value plus (maxTemp -
        // reading) * tempOneHigh.
        pointTopPadding = dateNameTopPadding + dateNameTextSize +
                iconTopPadding + iconSize + tempTopBottomPadding / 2 + tempTextSize;

        textPaint.setTypeface(ReportUtil.getFont(context, "lib_report_roboto_light.ttf"));
        textPaint.setTextSize(probabilityOfPrecipitationTextSize);
        weekNamePaint.setTextSize(weekNameTextSize);
        weekNamePaint.setTypeface(ReportUtil.getFont(context, "lib_report_roboto_medium.ttf"));
        dateNamePaint.setTypeface(ReportUtil.getFont(context, "lib_report_roboto_light.ttf"));
        dateNamePaint.setTextSize(dateNameTextSize);
        tempTextPaint.setTypeface(ReportUtil.getFont(context, "lib_report_roboto_regular.ttf"));
        tempTextPaint.setTextSize(tempTextSize);
    }

    /**
     * A null or empty list returns at once and keeps any earlier data and isFillData as they were.
     * Nothing is invalidated here, so a redraw or startDrawAnim has to follow before the new data
     * appears.
     */
    public void fillData(WeatherData weatherData) {
        List<WeatherData.Day> days = weatherData.dayForecast;
        if (days == null || days.size() <= 0) {
            return;
        }
        dayTotalCount = days.size();
        if (dayTotalCount > DEFAULT_DAY_TOTAL_COUNT) {
            dayTotalCount = DEFAULT_DAY_TOTAL_COUNT;
        }
        tempHigh = new int[dayTotalCount];
        tempLow = new int[dayTotalCount];
        weekName = new String[dayTotalCount];
        dateName = new String[dayTotalCount];
        weatherIcon = new int[dayTotalCount];
        probabilityOfPrecipitation = new int[dayTotalCount];
        // Resetting the sentinels makes the range reflect only this data set. For example, highs
        // 21, 25, 23 and lows 12, 15, 11 give maxTemp 25 and minTemp 11, since maxTemp comes only
        // from highs and minTemp only from lows.
        maxTemp = -999;
        minTemp = 999;
        // Observation times are parsed as yyyy-MM-dd, then reformatted with the country date
        // pattern and as a short weekday name in the default locale.
        SimpleDateFormat observationFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat(ToolUtils.getDateFormatByCountry(context), Locale.getDefault());
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEE");
        for (int i = 0; i < dayTotalCount; i++) {
            WeatherData.Day day = days.get(i);
            WeatherData.DayOrNightTime dayOrNightTime = day.dayTime;
            int high = dayOrNightTime.showHighTemperature(context);
            if (high > maxTemp) {
                maxTemp = high;
            }
            int low = dayOrNightTime.showLowTemperature(context);
            if (low < minTemp) {
                minTemp = low;
            }
            tempHigh[i] = high;
            tempLow[i] = low;
            probabilityOfPrecipitation[i] = day.showProbabilityOfPrecipitation(context);
            weatherIcon[i] = dayOrNightTime.showWeatherIconRes(context, weatherIconAdapter);
            // A time that fails to parse shows -- for both date and weekday, while the other
            // fields for that day are still filled.
            try {
                Date date = observationFormat.parse(day.showObservationTime(context));
                dateName[i] = dateFormat.format(date);
                weekName[i] = weekFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dateName[i] = "--";
                weekName[i] = "--";
            }
        }
        isFillData = true;
    }
    /**
     * Written by the startDrawAnim listener: phase runs from 0 to 1 for the lines, and progress
     * runs from 0 to dayTotalCount for the per-column fades.
     */
    private float phase = 0.0f, progress = 0.0f;
    /**
     * One dash and one gap, each the full path length L, offset so that the first phase fraction
     * of the path lands on the dash. Phase 0 gives offset L and draws nothing, phase 0.5 draws the
     * first half, and phase 1 draws the whole line.
     */
    private PathEffect createPathEffect(float pathLength, float phase) {
        return new DashPathEffect(new float[]{pathLength, pathLength}, pathLength - phase * pathLength);
    }

    /**
     * Path coordinates come from itemWidth and tempOneHigh, so this has to run after calculate has
     * set them. Each call rebuilds both paths from empty.
     */
    private void cratePath() {
        highTempPath.reset();
        lowTempPath.reset();
        // Both paths start at the first column's centre, so the loop adds segments only for later
        // columns. For example, maxTemp 25, a reading of 21 and tempOneHigh 8 put the point 32 px
        // below pointTopPadding.
        highTempPath.moveTo(itemWidth / 2, pointTopPadding + (maxTemp - tempHigh[0]) * tempOneHigh);
        lowTempPath.moveTo(itemWidth / 2, pointTopPadding + (maxTemp - tempLow[0]) * tempOneHigh);
        for (int i = 0; i < dayTotalCount; i++) {
            float pointX = (float) (itemWidth * i + itemWidth / 2.0);
            float pointYHigh = pointTopPadding + (maxTemp - tempHigh[i]) * tempOneHigh;

            if (i != 0) {
                highTempPath.lineTo(pointX, pointYHigh);
                tempLinePaint.setColor(0xFFFF4949);
            }

            pointX = (float) (itemWidth * i + itemWidth / 2.0);
            float pointYLow = pointTopPadding + (maxTemp - tempLow[i]) * tempOneHigh;

            if (i != 0) {
                lowTempPath.lineTo(pointX, pointYLow);
                tempLinePaint.setColor(0xFF3CB4DC);
            }
        }
        PathMeasure pathMeasureHigh = new PathMeasure(highTempPath, false);
        PathMeasure pathMeasureLow = new PathMeasure(lowTempPath, false);
        highPathLength = pathMeasureHigh.getLength();
        lowPathLength = pathMeasureLow.getLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isFillData) {
            return;
        }
        calculate();
        // Each line is drawn with an effect sized to its own path's length.
        tempLinePaint.setPathEffect(createPathEffect(highPathLength, phase));
        for (int i = 0; i < dayTotalCount; i++) {

            // Each text is centred by shifting the column's left edge by half the unused width.
            // For example, itemWidth 100 and a text width of 40 give x = 100 * i + 30.
            float weekNameWidth = weekNamePaint.measureText(weekName[i]);
            float weekNameX = (float) (itemWidth * i + (itemWidth - weekNameWidth) * 1.0 / 2);
            float weekNameY = weekNameTopPadding + weekNameTextSize;
            canvas.drawText(weekName[i], weekNameX, weekNameY, weekNamePaint);

            float dateNameX = (float) (itemWidth * i + (itemWidth - dateNamePaint.measureText(dateName[i])) / 2.0);
            float dateNameY = dateNameTopPadding + dateNameTextSize;
            canvas.drawText(dateName[i], dateNameX, dateNameY, dateNamePaint);

            float iconLeft = (float) (itemWidth * i + (itemWidth - iconSize) / 2.0);
            float iconTop = dateNameY + iconTopPadding;
            // The box is iconSize wide but only 83/100 of that tall, and drawBitmap scales the
            // bitmap into it.
            iconRect.set((int)iconLeft,(int) iconTop, (int)(iconLeft + iconSize),(int) (iconTop + iconSize * 83 / 100));

            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(weatherIcon[i]);
            Bitmap weatherIconBitmap = null;
            if (bitmapDrawable != null) {
                weatherIconBitmap = bitmapDrawable.getBitmap();
            }
            if (weatherIconBitmap != null) {
                canvas.drawBitmap(weatherIconBitmap, null, iconRect, imagePaint);
            }

            // Temperature labels take the column's animated alpha and offset, so they fade in and
            // rise 30 px into place as progress passes through the column.
            tempTextPaint.setAlpha(getAlpha(i));
            float tempHighX = (float)(itemWidth * i + (itemWidth - tempTextPaint.measureText(tempHigh[i] + "°")) * 1.0 / 2);
            float tempHighY = getTextTransY(pointTopPadding - tempTopBottomPadding, i);
            canvas.drawText(tempHigh[i] + "°", tempHighX, tempHighY, tempTextPaint);

            tempTextPaint.setTextSize(tempTextSize);
            float tempLowX = (float)(itemWidth * i + (itemWidth - tempTextPaint.measureText(tempLow[i] + "°")) * 1.0 / 2);
            // Low labels share one row below the minTemp point, and high labels share one row
            // above the maxTemp point, whatever each day's reading is.
            float tempLowBaseY = pointTopPadding + (maxTemp - minTemp) * tempOneHigh + tempTopBottomPadding + tempTextSize;
            float tempLowY = getTextTransY(tempLowBaseY, i);
            canvas.drawText(tempLow[i] + "°", tempLowX, tempLowY, tempTextPaint);

            float umbrellaRectLeft = (float) (itemWidth * i + (itemWidth - umbrellaIconSize) / 2.0);
            // The umbrella and percentage hang from the low-label row, not the view bottom, so
            // their position moves with the temperature span and tempOneHigh.
            float umbrellaRectTop = tempLowBaseY + tempTopBottomPadding;
            umbrellaRect.set((int)umbrellaRectLeft, (int)umbrellaRectTop, (int)(umbrellaRectLeft + umbrellaIconSize),(int) (umbrellaRectTop + umbrellaIconSize));
            BitmapDrawable bitmapDrawableUmbrella = (BitmapDrawable) context.getResources().getDrawable(com.renrafen.lib.report.impl.R.drawable.lib_report_ic_umbrella);
            Bitmap umbrellaIconBitmap = null;
            if (bitmapDrawable != null) {
                umbrellaIconBitmap = bitmapDrawableUmbrella.getBitmap();
            }
            if (umbrellaIconBitmap != null) {
                canvas.drawBitmap(umbrellaIconBitmap, null, umbrellaRect, imagePaint);
            }

            float probabilityWidth = textPaint.measureText(probabilityOfPrecipitation[i] + "%");
            float probabilityX = (float)(itemWidth * i + (itemWidth - probabilityWidth) / 2.0);
            float probabilityY = umbrellaRectTop + umbrellaIconSize + umbrellaIconTopBottomPadding + probabilityOfPrecipitationBottomPadding;
            canvas.drawText(probabilityOfPrecipitation[i] + "%", probabilityX, probabilityY, textPaint);
        }


        // The lines are drawn after all column content, and the dots after the lines, so the dots
        // cover the line joints.
        tempLinePaint.setColor(0xFFFF4949);
        canvas.drawPath(highTempPath, tempLinePaint);
        tempLinePaint.setColor(0xFF3CB4DC);
        tempLinePaint.setPathEffect(createPathEffect(lowPathLength, phase));
        canvas.drawPath(lowTempPath, tempLinePaint);

        for (int i = dayTotalCount - 1; i >= 0; i--) {
            float pointX = (float) (itemWidth * i + itemWidth / 2.0);
            float pointY = pointTopPadding + (maxTemp - tempLow[i]) * tempOneHigh;
            pointPaint.setAlpha(getAlpha(i));
            canvas.drawCircle(pointX, pointY, pointRadius, pointPaint);
            pointY = pointTopPadding + (maxTemp - tempHigh[i]) * tempOneHigh;
            canvas.drawCircle(pointX, pointY, pointRadius, pointPaint);
        }
    }

    /**
     * tempOneHigh is the height left after the fixed rows, divided by the temperature span, minus
     * a resource value, truncated to int. For example, 240 px over a span of 14 degrees is 17.14;
     * minus a fit of 2 gives 15.14, stored as 15.
     */
    private void calculate() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // For example, width 705 and 7 days give itemWidth 100, leaving 5 px unused at the right
        // edge.
        itemWidth = (int) (viewWidth * 1.0 / dayTotalCount);
        tempOneHigh = (int) ((viewHeight - (pointTopPadding + iconTopPadding + tempTextSize + umbrellaIconTopBottomPadding * 2 + umbrellaIconSize + probabilityOfPrecipitationTextSize + probabilityOfPrecipitationBottomPadding)) * 1.0 / (maxTemp - minTemp) - getResources().getInteger(com.renrafen.lib.report.impl.R.integer.report_one_week_temp_one_high_fit));
        cratePath();
    }

    /**
     * Returns 0 before progress reaches the column, 255 once progress passes index + 1, and a
     * linear ramp in between. For example, progress 2.4 gives column 2 alpha 102 and column 1
     * alpha 255.
     */
    private int getAlpha(int index) {
        int alpha;
        if (progress >= (index + 1)) {
            alpha = 255;
        } else if (progress > index) {
            alpha = (int) (255 * (progress - index));
        } else {
            alpha = 0;
        }
        return alpha;
    }

    /**
     * Same ramp as getAlpha, applied to position: a label starts 30 px below baseY and rises to
     * it. For example, progress 2.4 puts column 2 at baseY + 18.
     */
    private float getTextTransY(float baseY, int index) {
        float dis = 30;
        float transY = baseY + dis;
        if (progress >= (index + 1)) {
            transY -= dis;
        } else if (progress > index) {
            transY -= dis * (progress - index);
        }
        return transY;
    }

    /**
     * Any running animator is cancelled first. Progress then climbs linearly from 0 to
     * dayTotalCount over 1500 ms, giving each column an equal slice. Phase is the same value
     * divided by dayTotalCount, so both lines finish with the last column.
     */
    public void startDrawAnim() {
        destroyAnim();
        valueAnimator = ValueAnimator.ofFloat(0, dayTotalCount);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                phase = value / dayTotalCount;
                progress = value;
                postInvalidate();
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(1500);
        valueAnimator.start();
    }

    /**
     * Only a running animator is cancelled and released; a finished one stays referenced until the
     * next startDrawAnim replaces it.
     */
    private void destroyAnim() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Cancelling on detach stops updates from invalidating a view that is no longer in a window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyAnim();
    }
}
