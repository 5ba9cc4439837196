package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * Binds slf4j to Android's log: each logger writes under its name as the tag.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder, ILoggerFactory {

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return this;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return getClass().getName();
    }

    @Override
    public Logger getLogger(String name) {
        return new NLslfLogger(name);
    }
}
