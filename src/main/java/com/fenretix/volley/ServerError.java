package com.fenretix.volley;

/**
 * The server answered with an error status.
 */
public class ServerError extends VolleyError {
    public ServerError() {
        super();
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError(Throwable cause) {
        super(cause);
    }
}
