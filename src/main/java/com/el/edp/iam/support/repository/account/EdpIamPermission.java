package com.el.edp.iam.support.repository.account;

import java.io.Serializable;
import java.util.Objects;

import lombok.Builder;
import lombok.Data;
import org.apache.shiro.authz.Permission;

/**
 * [EDP-IAM] Permission implementation.
 */
@Data
@Builder
public class EdpIamPermission implements Permission, Serializable {

    /**
     * The action code represents for full-control.
     */
    public static final String ACT_FULL_CTL = "*";

    /**
     * The delimiter between resource code and action code.
     */
    public static final String ACT_DELIM = ":";

    private String resCode;

    private String actCode;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean implies(Permission p) {
        // Throws ClassCastException for any other Permission type, and NullPointerException on a
        // null resource code.
        final EdpIamPermission perm = (EdpIamPermission) p;
        // Resource codes must match exactly; because getActCode always returns "*", every
        // permission is full control and the action comparison never decides the result.
        return this.getResCode()
                .equals(perm.getResCode())
                && (this.isFullControl()
                || perm.isFullControl()
                || Objects.equals(this.getActCode(), perm.getActCode())
        );
    }

    /**
     * Act code is not used. <code>*</code> is always returned.
     */
    public String getActCode() {
        // Overrides the generated getter, so a parsed action code is kept in the field but ignored
        // by implies and isFullControl.
        return ACT_FULL_CTL;
    }

    /**
     * Is full control.
     * <p>
     * <em>Permission for {@link #ACT_FULL_CTL full control} implies all other permissions of the same resource</em>.
     *
     * @return {@code true} if the current permission is {@link #ACT_FULL_CTL full control}.
     */
    public boolean isFullControl() {
        return ACT_FULL_CTL.equals(this.getActCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("StringConcatenationMissingWhitespace")
    public String toString() {
        // Since isFullControl is always true, this returns only the resource code, e.g.
        // "user:read" prints as "user".
        return this.isFullControl()
                ? this.resCode
                : this.resCode + ACT_DELIM + this.actCode;
    }

    /**
     * <p>
     * EDP-specific way: The last colon <em>{@code :}</em> is the delimiter between <em>resource code</em> and
     * <em>action code</em>.
     */
    public static EdpIamPermission resolvePermission(String permissionString) {
        // Only the last colon splits, so "iam:user:read" gives resource "iam:user" and action
        // "read".
        final int actAt = permissionString.lastIndexOf(ACT_DELIM);
        // A leading colon (index 0) or no colon keeps the whole string as the resource with full
        // control, e.g. ":x" stays ":x"; a trailing colon yields an empty action.
        if (actAt > 0) {
            final String resCode = permissionString.substring(0, actAt);
            final String actCode = permissionString.substring(actAt + ACT_DELIM.length());
            return EdpIamPermission.builder()
                    .resCode(resCode)
                    .actCode(actCode)
                    .build();
        } else {
            return EdpIamPermission.builder()
                    .resCode(permissionString)
                    .actCode(ACT_FULL_CTL)
                    .build();
        }
    }

}
