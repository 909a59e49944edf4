/*
 * Maps integer weather condition codes to a quote category, and picks a random string from the
 * string array resource for a category. Callers pass the result of getQuoteSort into
 * getQuoteString.
 */
package com.renrafen.lib.report;

import android.content.Context;
import android.content.res.Resources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Random;

public class QuoteSortUtil {
    /**
     * Creates a new Random on each call and returns one entry at a uniform index. It returns null
     * only if getQuoteArray yields null; an empty array would make nextInt throw.
     */
    public static String getQuoteString(Context context, int quoteSort) {
        String quote = null;
        Random random = new Random();
        String[] quotes = getQuoteArray(quoteSort, context.getResources());
        if (quotes != null) {
            int randomIndex = random.nextInt(quotes.length);
            quote = quotes[randomIndex];
        }
        return quote;
    }


    /**
     * SUNNY, SUNNY_MOON and any unlisted category share the sunny array, so SLEET, STORM and NONE
     * also get sunny quotes.
     */
    private static String[] getQuoteArray(int quoteSort, Resources resources) {
        switch (quoteSort) {
            case QuoteSortUtil.QuoteType.SUNNY:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_sunny);
            case QuoteSortUtil.QuoteType.SUNNY_MOON:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_sunny);
            case QuoteSortUtil.QuoteType.OVERCAST:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_overcast);
            case QuoteSortUtil.QuoteType.RAIN:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_rain);
            case QuoteSortUtil.QuoteType.SNOW:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_snow);
            case QuoteSortUtil.QuoteType.THUNDER:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_thunder);
            case QuoteSortUtil.QuoteType.FOG:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_fog);
            default:
                return resources.getStringArray(com.renrafen.lib.report.impl.R.array.array_quote_sunny);
        }
    }

    /**
     * Codes not listed, including 0 and negative values, return NONE. Several codes share a
     * category, for example 16 and 17 both give THUNDER.
     */
    public static @QuoteType
    int getQuoteSort(int code) {
        switch (code) {
            case 1:
            case 30:
            case 31:
                return QuoteType.SUNNY;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 34:
            case 35:
            case 36:
                return QuoteType.OVERCAST;

            case 16:
            case 17:
                return QuoteType.THUNDER;
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 25:
            case 39:
            case 40:
            case 41:
            case 42:
                return QuoteType.RAIN;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 43:
            case 44:
                return QuoteType.SNOW;
            case 24:
            case 26:
            case 29:
                return QuoteType.SLEET;
            case 5:
            case 11:
            case 37:
            case 38:
                return QuoteType.FOG;
            case 32:
                return QuoteType.STORM;
            case 33:
                return QuoteType.SUNNY_MOON;

            default:
                return QuoteType.NONE;
        }
    }

    /**
     * Source-retention int constants used as an annotation on int values. SLEET is 5 although it
     * is declared after FOG.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QuoteType {
        int NONE = 0;
        int SUNNY = 1;
        int SUNNY_MOON = 2;
        int OVERCAST = 3;
        int RAIN = 4;
        int SNOW = 6;
        int THUNDER = 7;
        int FOG = 8;
        int SLEET = 5;
        int STORM = 9;
    }

}
