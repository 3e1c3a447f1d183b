package com.fenretix.volley.oio;

import com.fenretix.volley.Response;

import java.io.IOException;

/**
 * One request of an OIO, run with execute on the calling thread.
 */
public interface Call<T> {
    Response<T> execute() throws IOException;

    ProtectedRequest request();
}
