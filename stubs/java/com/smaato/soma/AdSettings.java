// Stand-in for Smaato SOMA (AdSettings): the publisher and ad space ids and the banner dimension
// of a request; -1 marks an id not set.
package com.smaato.soma;

public class AdSettings {
    private long publisherId = -1;
    private long adspaceId = -1;
    private AdDimension adDimension = AdDimension.DEFAULT;

    public long getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public long getAdspaceId() {
        return adspaceId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public AdDimension getAdDimension() {
        return adDimension;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
