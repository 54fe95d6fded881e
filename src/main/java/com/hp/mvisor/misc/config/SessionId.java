/*
 * Wraps a session's uid string in an Id; the private constructor means instances come only from
 * valueOf.
 */
package com.hp.mvisor.misc.config;

import com.hp.mvisor.misc.Id;

/**
 * The id of a capture session.
 */
public final class SessionId {

    private final Id<String> uid;

    private SessionId(String uid) {
        this.uid = new Id<String>(uid);
    }

    public static SessionId valueOf(String uid) {
        return new SessionId(uid);
    }

    public Id<String> uid() {
        return uid;
    }
}
