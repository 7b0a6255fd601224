/*
 * Performs a blocking HTTP GET: parameters are URL-encoded and appended to the url, a new
 * DefaultHttpClient runs the request, and any status other than 200 becomes an exception. The body
 * is buffered into memory before the connection manager shuts down, so the returned entity can
 * still be read afterwards.
 */
package com.callator.smart360.util;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 简单的HTTP GET工具
 */
public class HttpUtils {

    /**
     * GET请求url（params不为null时作为查询参数附加），返回已读入内存的响应实体
     */
    public static HttpEntity getEntitywithGetMethod(String url, Map<String, String> params) throws Exception {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // Uses '&' when the url already has a query, so base "a?x=1" with k=v becomes
            // "a?x=1&k=v".
            fullUrl.append(url.contains("?") ? '&' : '?');
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    fullUrl.append('&');
                }
                first = false;
                // Keys and values are UTF-8 form-encoded, so a space becomes '+'; a null value is
                // sent empty, as in "k=".
                fullUrl.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(fullUrl.toString()));
            int code = response.getStatusLine().getStatusCode();
            if (code != 200) {
                throw new Exception("http StatusCode error:" + code);
            }
            // Buffering reads the whole body now, before the finally block closes the connection
            // it came from.
            return new BufferedHttpEntity(response.getEntity());
        } finally {
            // Runs on success and on failure alike, so each call releases its connections.
            client.getConnectionManager().shutdown();
        }
    }
}
