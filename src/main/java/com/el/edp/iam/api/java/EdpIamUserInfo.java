package com.el.edp.iam.api.java;

import com.el.edp.cds.spi.java.EdpCdsDef;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.time.ZoneId;
import java.util.Set;

import lombok.Data;

/**
 * User profile as read from and written to PS_IAM_USER; a null id marks a user not yet created.
 */
@Data
@ApiModel("[IAM] 用户信息")
public class EdpIamUserInfo implements EdpIamUserWithRoles, EdpCdsDef, Serializable {

    private Long id;

    /**
     * Primitive, so a new user starts at 0.
     */
    private int dataVersion;

    private String login;

    private String email;

    private String phone;

    private String name;

    private String title;

    private String language;

    private String timezone;

    private String theme;

    private Set<EdpCdsDef> roles;

    /**
     * Plain user info has no type; subclasses holding one override this.
     */
    @Override
    public String getType() {
        return null;
    }

    /**
     * Null when no timezone is set.
     */
    @JsonIgnore
    @Override
    public ZoneId getZoneId() {
        // ZoneId.of throws for an unknown zone id, e.g. "Mars/Base".
        return timezone == null ? null : ZoneId.of(timezone);
    }

    /**
     * The user id as text, e.g. "42", so users can serve as code definitions.
     */
    @Override
    public String getCode() {
        // A null id gives the text "null", not null.
        return String.valueOf(id);
    }
}
