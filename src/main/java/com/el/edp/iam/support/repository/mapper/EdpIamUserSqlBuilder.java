/*
 * Builds the SQL strings for the mapper's @SelectProvider methods using the clause methods
 * inherited from Sql. Each public method first adds the shared table and column list, then its own
 * joins or conditions, and only then renders the text with toString. findUsers adds filters only
 * for the query fields that are set, so an empty query selects every user.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.core.jdbc.Sql;
import com.el.core.util.SqlUtil;
import com.el.edp.iam.api.java.EdpIamUserQuery;

import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.util.StringUtils;

public class EdpIamUserSqlBuilder extends Sql {

  static final String getRoleUsers = "getRoleUsers";
  static final String findUsers = "findUsers";
  static final String getUser = "getUser";
  static final String getUserWithCredentials = "getUserWithCredentials";

  /**
   * The role code stays a bound #{roleCode} parameter, unlike the role filters in buildSqlFilter.
   */
  public String getRoleUsers() {
    buildUserFields();
    INNER_JOIN("PS_IAM_USER_ROLE ur on ur.USER_ID = u.ID and ur.ROLE_CODE = #{roleCode}");
    return toString();
  }

  public String findUsers(final EdpIamUserQuery query) {
    buildUserFields();
    buildSqlFilter(query);
    return toString();
  }

  public String getUser() {
    buildUserFields();
    WHERE("u.ID = #{id}");
    return toString();
  }

  /**
   * PASSWORD and SALT are unqualified and unaliased, and are added after the shared columns.
   */
  public String getUserWithCredentials() {
    buildUserFields();
    SELECT("PASSWORD, SALT");
    WHERE("u.ID = #{id}");
    return toString();
  }

  /**
   * The aliases map columns onto entity properties, for example IS_DISABLED to disabled.
   */
  private void buildUserFields() {
    FROM("PS_IAM_USER u");
    SELECT("u.ID, u.DATA_VERSION, u.TYPE");
    SELECT("u.LOGIN, u.EMAIL, u.PHONE");
    SELECT("u.TITLE, u.NAME, u.LANGUAGE, u.TIMEZONE, u.THEME");
    SELECT("u.SIGNUP_TIME signUpTime, u.ACTIVE_TIME activeTime");
    SELECT("u.IS_BUILT_IN builtIn, u.IS_DISABLED disabled");
  }

  private void buildSqlFilter(final EdpIamUserQuery query) {

    // A null disabled means no filter, so both enabled and disabled users are returned.
    if (query.getDisabled() != null) {
      WHERE("u.IS_DISABLED = #{disabled}");
    }

    // An empty role list adds no role condition at all.
    if (!query.getRoleCodes().isEmpty()) {
      if (query.isAllRoles()) {
        // one join per role, each with its own alias, so the user must hold every role
        final AtomicInteger roleIndex = new AtomicInteger();
        query.getRoleCodes().forEach(role -> {
          // Roles [A, B] produce joins ur0 on A and ur1 on B. Role codes are inlined as literals
          // through SqlUtil rather than bound.
          final String alias = "ur" + roleIndex.getAndIncrement();
          INNER_JOIN(
              "PS_IAM_USER_ROLE " + alias + " on " + alias + ".USER_ID = u.ID and " + alias + ".ROLE_CODE = "
                  + SqlUtil.toSqlString(role));
        });
      } else {
        // Any-role match: a user holding several listed roles still appears once.
        WHERE("u.ID in (select ur.USER_ID from PS_IAM_USER_ROLE ur where ur.ROLE_CODE in "
            + SqlUtil.toSqlStringSet(query.getRoleCodes()) + ")");
      }
    }


    // One pattern is matched against name, login, email or phone.
    if (StringUtils.hasText(query.getNameLike())) {
      // The pattern is inlined through SqlUtil as a literal, and one condition ORs all four
      // columns.
      final String nameSqlLike = SqlUtil.toSqlLikeString(query.getNameLike());
      WHERE("(u.NAME like " + nameSqlLike
          + " or u.LOGIN like " + nameSqlLike
          + " or u.EMAIL like " + nameSqlLike
          + " or u.PHONE like " + nameSqlLike
          + ")");
    }

  }


}
