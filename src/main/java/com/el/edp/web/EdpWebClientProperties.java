/*
 * Binds edp.web.client: two endpoint strings, plus connect and read timeouts given in seconds and
 * exposed in milliseconds.
 */
package com.el.edp.web;

import java.util.concurrent.TimeUnit;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties("edp.web.client")
public class EdpWebClientProperties {

    private String externalEndpoint;
    private String internalEndpoint;
    private int connectTimeout, readTimeout;

    /**
     * The long result is cast to int, so 30 gives 30000, while values above 2147483 seconds
     * overflow.
     */
    public int getConnectTimeoutMillis() {
        return (int) TimeUnit.SECONDS.toMillis(connectTimeout);
    }

    public int getReadTimeoutMillis() {
        return (int) TimeUnit.SECONDS.toMillis(readTimeout);
    }
}
