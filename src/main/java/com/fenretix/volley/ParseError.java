package com.fenretix.volley;

/**
 * The server's answer could not be turned into the result; the cause says why.
 */
public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
