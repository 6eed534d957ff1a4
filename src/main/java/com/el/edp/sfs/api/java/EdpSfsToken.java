/*
 * Holds a grant URL and the locations it covers. Instances come only from of, which stores the
 * given list reference as is and checks neither argument.
 */
package com.el.edp.sfs.api.java;

import java.util.List;

import javax.annotation.Nonnull;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class EdpSfsToken {

    private String grantUrl;
    private List<EdpSfsLocation> locations;

    public static EdpSfsToken of(
        @Nonnull String grantUrl,
        @Nonnull List<EdpSfsLocation> locations
    ) {
        EdpSfsToken token = new EdpSfsToken();
        token.grantUrl = grantUrl;
        token.locations = locations;
        return token;
    }

}
