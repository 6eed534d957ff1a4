/*
 * Records web requests as traces, but only for business API paths and exact login/logout paths.
 * Before the chain runs, getTrace builds the trace map with the relative path, the API type, the
 * client IP and the session user. After the chain, whether it returns or throws, the elapsed time
 * is added, and the trace is stored only if the path resolves to a feature. Response status,
 * result code and a retried user lookup are added just before storing. The ApiInfos names are the
 * map keys that the Mongo query reads back as info fields.
 */
package com.el.edp.tms.support.filter;

import com.el.core.web.OpResult;
import com.el.edp.iam.support.util.EdpIamUtil;
import com.el.edp.tms.spi.java.EdpTmsFeature;
import com.el.edp.tms.spi.java.EdpTmsFeatureResolver;
import com.el.edp.tms.support.feature.EdpTmsUser;
import com.el.edp.util.EdpWebUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.actuate.trace.TraceProperties;
import org.springframework.boot.actuate.trace.TraceRepository;
import org.springframework.boot.actuate.trace.WebRequestTraceFilter;

public class EdpTmsTraceFilter extends WebRequestTraceFilter {

    private static final Logger log = LoggerFactory.getLogger(EdpTmsTraceFilter.class);

    private static final String SEC_LOGIN = "/sec/login";

    private static final String SEC_LOGOUT = "/sec/logout";

    /**
     * The filter calls add itself in doFilterInternal, so it keeps its own reference to the
     * repository.
     */
    private final TraceRepository repository;

    private final EdpTmsFeatureResolver featureResolver;

    /**
     * Integer.MAX_VALUE is the lowest precedence, which places this filter after every other
     * ordered filter.
     */
    @Override
    public int getOrder() {
        return Integer.MAX_VALUE;
    }

    public EdpTmsTraceFilter(TraceRepository repository,
                             TraceProperties properties,
                             EdpTmsFeatureResolver featureResolver) {
        super(repository, properties);

        this.repository = repository;
        this.featureResolver = featureResolver;
    }

    /**
     * For a context path of '/app', '/app/yst/order' is traced. '/app/sec/login/x' is not, because
     * login and logout must match exactly.
     */
    private boolean isTraceRequest(HttpServletRequest request) {

        String contextPath = request.getContextPath();
        String requestPath = request.getRequestURI();

        return requestPath.startsWith(contextPath + "/yst")
                || requestPath.startsWith(contextPath + "/eds")
                || requestPath.equals(contextPath + SEC_LOGIN)
                || requestPath.equals(contextPath + SEC_LOGOUT);
    }

    /**
     * Enum constant names are used as keys in the trace map, so renaming one changes the stored
     * field name, for example info.status.
     */
    private enum ApiInfos {
        path, type, feature, user, client, timeTaken, status, result
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain filterChain)
            throws ServletException, IOException {

        // Only business API and login/logout requests are traced.
        if (!isTraceRequest(request)) {
            filterChain.doFilter(request, response);
            return;
        }

        // The trace map is built before the chain so that request data is captured before handlers
        // run.
        long startTime = System.nanoTime();
        Map<String, Object> traceInfo = getTrace(request);

        try {

            filterChain.doFilter(request, response); // may throw exception

        } finally { // trace even if the chain throws

            addTimeTaken(traceInfo, startTime);

            // A request whose path resolves to no feature is timed but not stored.
            if (addFeatureInfo(traceInfo)) {
                enhanceTrace(traceInfo, request, response);
                repository.add(traceInfo);
            }
        }

    }

    @Override
    protected Map<String, Object> getTrace(HttpServletRequest request) {

        Map<String, Object> traceInfo = super.getTrace(request);
        // The context path is removed, so '/app/sec/login' becomes '/sec/login'. This relative
        // path is what the feature tree is searched with.
        String path = request.getRequestURI().substring(request.getContextPath().length());

        // The type is sec for paths starting with '/sec', ops for paths containing the ops path,
        // and api for everything else.
        EdpWebUtil.ApiTypes type = path.startsWith("/sec")
                ? EdpWebUtil.ApiTypes.sec
                : path.contains(EdpWebUtil.ApiTypes.ops.getPath()) ? EdpWebUtil.ApiTypes.ops : EdpWebUtil.ApiTypes.api;

        traceInfo.put(ApiInfos.path.name(), path);
        traceInfo.put(ApiInfos.type.name(), type);
        traceInfo.put(ApiInfos.client.name(), EdpWebUtil.getClientIp(request));

        addUserInfo(traceInfo, request);
        return traceInfo;
    }

    /**
     * This runs both before and after the chain. It fills the user only when it is still missing,
     * so a login request can pick up the principal set during login. getSession() with no argument
     * creates a session if none exists.
     */
    private void addUserInfo(Map<String, Object> traceInfo, HttpServletRequest request) {

        if (traceInfo.get(ApiInfos.user.name()) == null) {
            EdpIamUtil.getSessionPrincipal(request.getSession()).ifPresent(p ->
                    traceInfo.put(ApiInfos.user.name(), EdpTmsUser.of(p)));
        }
    }

    /**
     * The elapsed time is measured in nanoseconds and stored as whole milliseconds, truncated. For
     * example, 1,999,999 ns is stored as 1.
     */
    private void addTimeTaken(Map<String, Object> trace, long startTime) {

        long timeTaken = System.nanoTime() - startTime;
        trace.put(ApiInfos.timeTaken.name(), TimeUnit.NANOSECONDS.toMillis(timeTaken));
    }

    private boolean addFeatureInfo(Map<String, Object> traceInfo) {

        // The cast holds because getTrace stored the relative path under this key as a String.
        String path = (String) traceInfo.get(ApiInfos.path.name());
        Optional<? extends EdpTmsFeature> feature = featureResolver.resolveFeature(path);
        feature.ifPresent(f -> traceInfo.put(ApiInfos.feature.name(), f));

        return feature.isPresent();
    }

    /**
     * The parent adds response data, and then status and the OpResult code are set here. The user
     * is retried because the chain may have created the principal.
     */
    private void enhanceTrace(Map<String, Object> traceInfo,
                              HttpServletRequest request,
                              HttpServletResponse response) {

        super.enhanceTrace(traceInfo, response);

        traceInfo.put(ApiInfos.status.name(), response.getStatus());
        traceInfo.put(ApiInfos.result.name(), OpResult.getResultCode(response));

        addUserInfo(traceInfo, request);
    }
}
