package com.el.app;

import com.el.edp.iam.api.java.EdpIamSecurityApi;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The /sec endpoints (login, logout, principal, XSRF token, captcha) that EDP leaves to its application.
 */
@RestController
@RequestMapping("/sec")
public class EdpAppSecurityApi extends EdpIamSecurityApi {
}
