package com.dorroto.sdk.amberadsdk.manager;

/**
 * A native ad manager, as handed to the chain-begin callback of its listener.
 */
public interface IAmberNativeManager {
}
