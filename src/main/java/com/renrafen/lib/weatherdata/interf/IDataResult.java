/*
 * Callback that hands back one loaded item together with a status code and an extra Bundle.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.Context;
import android.os.Bundle;

/**
 * 单个数据的结果回调，code 为 -1 时表示成功
 */
public interface IDataResult<T> {
    void onResult(Context context, int code, T data, Bundle extra);
}
