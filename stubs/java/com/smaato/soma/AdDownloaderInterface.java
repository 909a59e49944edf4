// Stand-in for Smaato SOMA (AdDownloaderInterface): the loader a received banner comes from.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
