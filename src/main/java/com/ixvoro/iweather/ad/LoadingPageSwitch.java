/*
 * Pair of calls that InsertAdController makes to enter and leave a loading page.
 */
package com.ixvoro.iweather.ad;

public interface LoadingPageSwitch {
    void enter();

    void exit();
}
