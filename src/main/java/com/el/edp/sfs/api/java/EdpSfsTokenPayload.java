/*
 * Serializable pair of an encoded token and its signature; equality uses tokenSign alone. toToken
 * decodes tokenInfo into an EdpSfsToken through EdpIOUtil. toQueryParams emits both fields under
 * their field names, which are the parameter names sfsGrant binds from.
 */
package com.el.edp.sfs.api.java;

import com.el.edp.util.EdpIOUtil;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = "tokenSign")
public class EdpSfsTokenPayload implements Serializable {

    private String tokenInfo;
    private String tokenSign;

    public EdpSfsToken toToken() {
        return EdpIOUtil.deserializeForUrl(tokenInfo, EdpSfsToken.class);
    }

    public MultiValueMap<String, String> toQueryParams() {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("tokenInfo", tokenInfo);
        params.add("tokenSign", tokenSign);
        return params;
    }

}
