// Stand-in for Smaato SOMA (BannerStatus): whether a banner request succeeded.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}
