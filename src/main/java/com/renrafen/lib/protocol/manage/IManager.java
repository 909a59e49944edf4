package com.renrafen.lib.protocol.manage;

/**
 * Something that can be started and stopped.
 */
public interface IManager<T> {
    /**
     * Implementations may ignore params; ReportMangerImpl does.
     */
    void startWork(T... params);

    void stopWork(T... params);

    boolean isWorking(T... params);
}
