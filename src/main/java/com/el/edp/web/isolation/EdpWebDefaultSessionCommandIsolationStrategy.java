/*
 * Picks which requests get session command isolation and for how long. The timeout, in seconds,
 * comes from the security properties, and a request is isolated only if it is a command request
 * and not a file request.
 */
package com.el.edp.web.isolation;

import com.el.edp.util.EdpWebUtil;
import com.el.edp.web.EdpWebSecurityProperties;
import lombok.AllArgsConstructor;
import lombok.ToString;

import javax.servlet.http.HttpServletRequest;

@ToString
@AllArgsConstructor
public class EdpWebDefaultSessionCommandIsolationStrategy implements EdpWebSessionCommandIsolationStrategy {

    private final EdpWebSecurityProperties securityProperties;

    @Override
    public int getIsolationTimeout() {
        return securityProperties.getIsolation();
    }

    @Override
    public boolean shouldIsolate(HttpServletRequest request) {
        // A timeout of zero or less turns isolation off for every request, before either request
        // check runs.
        return getIsolationTimeout() > 0
                && EdpWebUtil.isCommandRequest(request)
                && !EdpWebUtil.isFileRequest(request);
    }

}
