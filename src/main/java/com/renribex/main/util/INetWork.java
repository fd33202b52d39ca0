package com.renribex.main.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback contract for NetWork: getData supplies the request and success or fail receives the
 * result on an OkHttp thread.
 */
public interface INetWork {
    void success(Call call, Response response) throws IOException;

    void fail(Call call, IOException e);

    /**
     * Must return "url" as a String and "data" in the type that the chosen NetWork method casts it
     * to.
     */
    Map<String, Object> getData();
}
