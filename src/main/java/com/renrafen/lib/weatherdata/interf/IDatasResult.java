/*
 * List form of IDataResult: a status code, the loaded items and an extra Bundle.
 */
package com.renrafen.lib.weatherdata.interf;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * 列表数据的结果回调，code 为 -1 时表示成功
 */
public interface IDatasResult<T> {
    void onResult(Context context, int code, List<T> datas, Bundle extra);
}
