/*
 * Passes platform log calls to Android's Log, mapping four levels to the matching Log method. Text
 * messages are filtered by the configured level; throwables are not.
 */
package com.talvenia.droid.log;

import android.util.Log;

import com.talvenia.platform.utils.log.ILog;
import com.talvenia.platform.utils.log.Logger;

import java.util.Properties;

/**
 * Logger to print log using Android library.
 */
public class DroidLogger extends Logger implements ILog {

    private Level level = Level.DEBUG;

    public DroidLogger(){
        super();
        setName("com.talvenia.logger");
    }

    @Override
    public void initialize(Properties properties) {
        //Nothing to initialize
    }

    @Override
    public String getName() {
        // Also used as the Android log tag, so every entry carries this fixed string rather than
        // the name set in the constructor.
        return "Droid Logger";
    }


    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public void _log(final Level level, final Throwable message) {
        switch (level) {
            // No level check here, unlike the string variant; the throwable supplies both the text
            // and the stack trace.
            case DEBUG: Log.d(getName(), message.getLocalizedMessage(), message); break;
            case LOG: Log.i(getName(), message.getLocalizedMessage(), message); break;
            case WARN: Log.w(getName(), message.getLocalizedMessage(), message); break;
            case ERROR: Log.e(getName(), message.getLocalizedMessage(), message); break;
            default: break;
        }
    }

    @Override
    public void _log(final Level level, final String message) {
        // compareTo follows the declaration order of Level, so this keeps messages whose level is
        // declared at or after the threshold.
        if (level.compareTo(this.level) >= 0) {
            switch (level) {
                case DEBUG: Log.d(getName(), message); break;
                case LOG: Log.i(getName(), message); break;
                case WARN: Log.w(getName(), message); break;
                case ERROR: Log.e(getName(), message); break;
                default: break;
            }
        }
    }

    @Override
    public boolean isInitialised() {
        return true;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public void cleanShutDown() {
        //Nothing to do
    }

    @Override
    public void forceShutDown() {
        //Nothing to do
    }
}
