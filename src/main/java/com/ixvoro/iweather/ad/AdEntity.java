/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package com.ixvoro.iweather.ad;

public class AdEntity {
}
