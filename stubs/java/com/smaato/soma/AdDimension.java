// Stand-in for Smaato SOMA (AdDimension): banner dimensions.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT, MEDIUMRECTANGLE
}
