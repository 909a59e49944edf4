package com.dorroto.sdk.amberadsdk.manager;

/**
 * A banner ad manager, as handed to the chain-begin callback of its listener.
 */
public interface IAmberBannerManager {
}
