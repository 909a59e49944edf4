// Stand-in for Smaato SOMA (ErrorCode): why a banner request failed.
package com.smaato.soma;

public enum ErrorCode {
    NO_ERROR, UNKNOWN_PUBLISHER_OR_ADSPACE_ID
}
