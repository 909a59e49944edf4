package com.dorroto.sdk.amberadsdk.manager;

/**
 * A multi-native ad manager, as handed to the chain-begin callback of its listener.
 */
public interface IAmberMultiNativeManager {
}
