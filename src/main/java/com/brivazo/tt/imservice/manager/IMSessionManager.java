package com.brivazo.tt.imservice.manager;

/** Another name of the session manager: the same instance as SessionManager.getInstance(). */
public class IMSessionManager {
    public static SessionManager getInstance() {
        return SessionManager.getInstance();
    }
}
