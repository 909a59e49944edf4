package com.renrafen.lib.weatherdata.core.module.weather;

/**
 * 默认天气单位，由使用 SDK 的应用提供
 */
public interface IUnitDefault {
}
