package com.tallatro.estusolucionTranscarga.utilidades;

/**
 * Holds the session for the whole app: the web service's base URL, set at start from a string
 * resource, and the signed-in user's id, set by the login screen.
 */
public class SessionManager {
    private static SessionManager instance;
    private String baseUrl;
    private String userId;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
