/*
 * Stand-in for the browser helper library's delegation service, which no registry here serves.
 * It keeps the handlers given to k and passes each extra command of the browser to them in turn.
 * The browser's binding protocol is not rebuilt.
 */
package com.google.androidbrowserhelper.trusted;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import c.a.b.c.a.u;

import java.util.ArrayList;
import java.util.List;

public class l extends Service {
    private final List<u> handlers = new ArrayList<>();

    protected void k(u handler) {
        handlers.add(handler);
    }

    /** The first handler's answer to the command, or null when none answers. */
    public Bundle onExtraCommand(String commandName, Bundle args) {
        for (u handler : handlers) {
            Bundle answer = handler.handleExtraCommand(commandName, args);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
