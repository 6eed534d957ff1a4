/*
 * Runs without the security overrides. It checks that ops errors come back as HTTP 200 with a
 * result code header, and that validation errors list the failing field and code in the body. It
 * also checks that CORS preflight gets no allow-origin, that the URL signer accepts only
 * unchanged, signed and unexpired parameters, and that uploads go through a Commons multipart
 * resolver in the configured location.
 */
package com.el.edp.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.el.app.EdpAppTests;
import com.el.core.web.OpResult;
import com.el.edp.util.EdpWebUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.MultipartConfigElement;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Web jobs in the default context: result codes, CORS off, the signer, the multipart resolver.
 */
public class EdpWebTest extends EdpAppTests {

    @Autowired
    private EdpWebSecuritySigner signer;

    @Autowired
    private ApplicationContext context;

    @Value("${spring.http.multipart.location}")
    private String multipartLocation;

    @Test
    public void opExceptionAnswersItsResultCode() {
        final Map<String, String> role = new HashMap<>();
        role.put("code", "ADMIN");
        role.put("name", "taken");
        final ResponseEntity<String> answer = rest.exchange("/eds/ops/iam/roles", HttpMethod.POST,
            with(admin(), role), String.class);
        // A failed operation keeps status 200; the failure shows only in the result header.
        assertThat(answer.getStatusCodeValue()).isEqualTo(200);
        assertThat(answer.getHeaders().getFirst(OpResult.HTTP_HEADER_ATTR)).isEqualTo("NG_KEY_EXISTS");
    }

    @Test
    public void opExceptionAnswersItsBody() {
        final Map<String, String> user = new HashMap<>();
        user.put("login", "admin");
        user.put("password", "x");
        // The login admin already exists, so validation fails on that field.
        user.put("timezone", "Asia/Shanghai");
        final ResponseEntity<String> answer = rest.exchange("/eds/ops/iam/users", HttpMethod.POST,
            with(admin(), user), String.class);
        assertThat(answer.getHeaders().getFirst(OpResult.HTTP_HEADER_ATTR)).isEqualTo("NG_VALIDATION");
        // The body lists each failing field as a path and code pair.
        assertThat(answer.getBody()).contains("{\"path\":\"login\",\"code\":\"NG_KEY_EXISTS\"}");
    }

    @Test
    public void blankCorsSettingHandlesNoCors() {
        final HttpHeaders preflight = new HttpHeaders();
        preflight.setOrigin("http://front.example");
        preflight.setAccessControlRequestMethod(HttpMethod.POST);
        final ResponseEntity<String> answer = rest.exchange("/eds/ops/iam/roles", HttpMethod.OPTIONS,
            with(preflight, null), String.class);
        // The same preflight that the security test allows gets no Access-Control-Allow-Origin
        // here.
        assertThat(answer.getHeaders().getAccessControlAllowOrigin()).isNull();
    }

    @Test
    public void signedUrlPassesCheckUntilChangedUnsignedOrExpired() throws InterruptedException {
        // The signed URL's query is parsed back into a map that holds the original parameters plus
        // sign and, for a positive lifetime, expires.
        final Map<String, String> params = EdpWebUtil.getQueryParams(signer.signUrl("http://h/f?b=2&a=1", 60));
        assertThat(signer.checkSign(params)).isTrue();
        // Any changed value breaks the signature.
        params.put("a", "3");
        assertThat(signer.checkSign(params)).isFalse();
        params.remove("sign");
        // A missing sign parameter throws instead of answering false.
        assertThatThrownBy(() -> signer.checkSign(params)).isInstanceOf(IllegalArgumentException.class);

        // A lifetime of 0 adds no expires parameter, and the signature stays valid.
        final Map<String, String> forever = EdpWebUtil.getQueryParams(signer.signUrl("http://h/f?a=1", 0));
        assertThat(forever).doesNotContainKey("expires");
        assertThat(signer.checkSign(forever)).isTrue();

        // A lifetime of 1 expires after one second, so after 1.1 s the check fails.
        final Map<String, String> brief = EdpWebUtil.getQueryParams(signer.signUrl("http://h/f?a=1", 1));
        Thread.sleep(1100);
        assertThat(signer.checkSign(brief)).isFalse();

        // Building the request through MockMvc decodes the percent-escapes as a servlet request
        // would, so the check runs on decoded values.
        final MockHttpServletRequest sent = MockMvcRequestBuilders // as a client sends the signed URL
            .get(signer.signUrl("http://h/f?name=%E5%91%A8%E6%8A%A5%20x.pdf&a=1", 60)).buildRequest(new MockServletContext());
        assertThat(sent.getParameter("name")).isEqualTo("周报 x.pdf");
        assertThat(signer.checkSign(sent)).isTrue();
    }

    @Test
    public void signedUrlKeepsValuesWithSeparatorsApart() {
        // Escaped & and = stay inside q's value after parsing, and the signature still matches.
        final Map<String, String> params = EdpWebUtil.getQueryParams(signer.signUrl("http://h/f?q=a%26b%3Dc&a=1", 60));
        assertThat(params).containsEntry("q", "a&b=c").containsEntry("a", "1");
        assertThat(signer.checkSign(params)).isTrue();
    }

    @Test
    public void dispatcherParsesUploadsWithTheCommonsResolverInTheMultipartLocation() {
        rest.getForEntity("/sec/principal", String.class); // the DispatcherServlet starts on its first request
        // The bean under the DispatcherServlet's multipart resolver name must be a
        // CommonsMultipartResolver.
        final CommonsMultipartResolver resolver =
            context.getBean(DispatcherServlet.MULTIPART_RESOLVER_BEAN_NAME, CommonsMultipartResolver.class);
        assertThat(context.getBean(DispatcherServlet.class).getMultipartResolver()).isSameAs(resolver);
        // Uploads are spooled to spring.http.multipart.location.
        assertThat(resolver.getFileItemFactory().getRepository()).isEqualTo(new File(multipartLocation));
        // No MultipartConfigElement bean is defined.
        assertThat(context.getBeansOfType(MultipartConfigElement.class)).isEmpty();
    }
}
