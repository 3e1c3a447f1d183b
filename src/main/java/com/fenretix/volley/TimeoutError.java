package com.fenretix.volley;

/**
 * The server did not answer in time.
 */
public class TimeoutError extends VolleyError {
    public TimeoutError() {
        super();
    }

    public TimeoutError(NetworkResponse response) {
        super(response);
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
