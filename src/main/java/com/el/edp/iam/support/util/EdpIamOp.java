package com.el.edp.iam.support.util;

import com.el.core.web.OpResult;

/**
 * Result codes of IAM operations.
 */
public enum EdpIamOp implements OpResult {
    /**
     * Login failed, without telling whether the account or the credential was wrong.
     */
    NG_ACCOUNT,
    /**
     * Unlike NG_ACCOUNT, these two tell which part of the login was wrong.
     */
    NG_PRINCIPAL,
    NG_CREDENTIAL,
    /**
     * No realm recognizes the login request.
     */
    NG_UNSUPPORTED,
    NG_CAPTCHA,
    NG_POOR_PASSWORD,
    NG_OLD_PASSWORD
}
