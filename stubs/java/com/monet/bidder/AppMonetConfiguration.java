// Stand-in for AppMonet (AppMonetConfiguration): the application id and banner listener setting.
package com.monet.bidder;

public class AppMonetConfiguration {
    private final String applicationId;
    private final boolean disableBannerListener;

    private AppMonetConfiguration(Builder builder) {
        applicationId = builder.applicationId;
        disableBannerListener = builder.disableBannerListener;
    }

    public static class Builder {
        private String applicationId;
        private boolean disableBannerListener;

        public Builder applicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder disableBannerListener(boolean disableBannerListener) {
            this.disableBannerListener = disableBannerListener;
            return this;
        }

        public AppMonetConfiguration build() {
            return new AppMonetConfiguration(this);
        }
    }
}
