package com.renrafen.lib.weatherdata.core;

import org.litepal.crud.DataSupport;

/**
 * SDK 的 LitePal 数据模型基类
 */
public abstract class DataSupportPatch extends DataSupport {
}
