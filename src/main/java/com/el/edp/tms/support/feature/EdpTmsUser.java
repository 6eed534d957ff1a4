package com.el.edp.tms.support.feature;

import com.el.edp.iam.api.java.EdpIamUser;
import com.el.edp.iam.support.repository.account.EdpIamPrincipal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * User recorded in a trace; the id is stored as the Mongo "_id" of the embedded document.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EdpTmsUser {

    private Long id;

    private String name;

    private String login;

    /**
     * Copies id, name and login from the principal's user info, which the principal must carry.
     */
    public static EdpTmsUser of(EdpIamPrincipal principal) {
        EdpIamUser user = principal.getUserInfo();
        return new EdpTmsUser(user.getId(), user.getName(), user.getLogin());
    }

}
