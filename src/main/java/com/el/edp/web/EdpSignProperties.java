/*
 * Holds the hash algorithm, the salt, and the names of the sign and expiry parameters that the
 * default signer reads.
 */
package com.el.edp.web;

import com.el.edp.util.EdpHashUtil;

import lombok.Data;

/**
 * 签名配置
 */
@Data
public class EdpSignProperties {

    private EdpHashUtil.Algorithm algorithm;

    private String signSalt;
    private String signParam;
    private String timeParam;
}
