/*
 * MyBatis mapper for the PS_IAM_USER table: fixed SQL sits in annotations here, and the variable
 * queries come from EdpIamUserSqlBuilder. Id lookups by login or email return null when no row
 * matches, and callers use them to check whether a value is already taken. getUser and getUserName
 * read through Spring caches keyed by user id. Each update increments DATA_VERSION and evicts the
 * cached entries it makes stale.
 */
package com.el.edp.iam.support.repository.mapper;

import com.el.edp.iam.api.java.EdpIamUserInfo;
import com.el.edp.iam.api.java.EdpIamUserQuery;
import com.el.edp.iam.support.repository.account.EdpIamCredentials;
import com.el.edp.iam.support.repository.mapper.entity.EdpIamUserEntity;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

public interface EdpIamUserMapper {

  /**
   * Joins on the role table but applies no IS_DISABLED filter, so disabled holders of the role are
   * returned too.
   */
  @SelectProvider(type = EdpIamUserSqlBuilder.class, method = "getRoleUsers")
  List<EdpIamUserEntity> getRoleUsers(@Param("roleCode") final String roleCode);

  /**
   * The builder reads the query's fields, and #{disabled} binds to the query's own disabled
   * property.
   */
  @SelectProvider(type = EdpIamUserSqlBuilder.class, method = "findUsers")
  List<EdpIamUserEntity> findUsers(EdpIamUserQuery query);

  /**
   * Only TITLE declares jdbcType=VARCHAR, so only a null title is sure to bind. SALT is inserted
   * as set on the entity, so fill it before this call. Returns the inserted row count.
   */
  @Insert({
      "insert into PS_IAM_USER (PASSWORD, SALT",
      ", TYPE, NAME, TITLE, LOGIN, EMAIL, PHONE",
      ", LANGUAGE, TIMEZONE, THEME, SIGNUP_TIME",
      ") values (",
      " #{password}, #{salt}",
      ", #{type}, #{name}, #{title,jdbcType=VARCHAR}",
      ", #{login}, #{email}, #{phone}",
      ", #{language},#{timezone},#{theme},#{signUpTime})",
  })
  @Options(useGeneratedKeys = true, keyColumn = "id")
  int createUser(final EdpIamUserEntity user);

  /**
   * Matches enabled accounts only, so a blocked user's login resolves to null here.
   */
  @Select({
      "select u.ID",
      "from PS_IAM_USER u",
      "where u.IS_DISABLED = 0 and u.LOGIN = #{login}",
  })
  Long getUserIdByLogin(@Param("login") final String login);

  /**
   * Ignores IS_DISABLED, so a login held by a disabled account still counts as taken for a new
   * user.
   */
  @Select({
      "select u.ID",
      "from PS_IAM_USER u",
      "where u.LOGIN = #{login}",
  })
  Long getLoginOwnerIdForNewUser(@Param("login") final String login);

  /**
   * Skips the row with this id, so a user who keeps their own login finds no owner (null).
   */
  @Select({
      "select u.ID",
      "from PS_IAM_USER u",
      "where u.ID <> #{id} and u.LOGIN = #{login}",
  })
  Long getLoginOwnerId(@Param("id") final long id,
      @Param("login") final String login);

  /**
   * Like the login lookup for new users, this also matches disabled accounts.
   */
  @Select({
      "select u.ID",
      "from PS_IAM_USER u",
      "where u.EMAIL = #{email}",
  })
  Long getUserIdByEmail(@Param("email") String email);

  /**
   * Skips the row with this id, so saving a user's unchanged email finds no other owner.
   */
  @Select({
      "select u.ID",
      "from PS_IAM_USER u",
      "where u.ID <> #{id} and u.EMAIL = #{email}",
  })
  Long getEmailOwnerId(@Param("id") final long id,
      @Param("email") final String email);

  /**
   * Cached per id in edp.iam.user.info; every update that bumps DATA_VERSION evicts it.
   */
  @Cacheable(cacheNames = "edp.iam.user.info", key = "#p0")
  @SelectProvider(type = EdpIamUserSqlBuilder.class, method = "getUser")
  EdpIamUserEntity getUser(@Param("id") final long id);

  /**
   * Not cached, unlike getUser, so PASSWORD and SALT come straight from the database.
   */
  @SelectProvider(type = EdpIamUserSqlBuilder.class, method = "getUserWithCredentials")
  EdpIamUserEntity getUserWithCredentials(@Param("id") final long id);

  /**
   * Only updateUserProfile evicts edp.iam.user.name, so the other updates leave this cache
   * untouched.
   */
  @Select({
      "select u.NAME from PS_IAM_USER u",
      "where u.ID = #{id}",
  })
  @Cacheable(cacheNames = "edp.iam.user.name", key = "#p0")
  String getUserName(@Param("id") final long id);

  /**
   * Optimistic lock: with dataVersion 3 the row becomes 4, and a second caller still holding 3
   * matches nothing and gets 0. A missing id also gives 0. Both caches are evicted under user.id.
   */
  @Update({
      "update PS_IAM_USER set",
      "  NAME=#{name},TITLE=#{title},LOGIN=#{login},EMAIL=#{email},PHONE=#{phone}",
      ", LANGUAGE=#{language},TIMEZONE=#{timezone},THEME=#{theme}",
      ", DATA_VERSION = DATA_VERSION + 1",
      "where ID=#{id} and DATA_VERSION = #{dataVersion}",
  })
  @CacheEvict(cacheNames = {"edp.iam.user.info", "edp.iam.user.name"},
      key = "#p0.id")
  int updateUserProfile(final EdpIamUserInfo user);

  /**
   * The aliases map the columns onto the EdpIamCredentials properties hashedCredentials and
   * hashSalt.
   */
  @Select({
      "select u.PASSWORD hashedCredentials, u.SALT hashSalt",
      "from PS_IAM_USER u",
      "where u.ID = #{id}",
  })
  EdpIamCredentials getUserCredentials(@Param("id") final long id);

  /**
   * Has no DATA_VERSION check, so it always applies. The version bump still makes any pending
   * profile edit fail.
   */
  @Update({
      "update PS_IAM_USER set",
      "PASSWORD=#{credentials.hashedCredentials},SALT=#{credentials.hashSalt}",
      ", DATA_VERSION = DATA_VERSION + 1",
      "where ID=#{id}",
  })
  @CacheEvict(cacheNames = "edp.iam.user.info", key = "#p0")
  int updateUserCredentials(@Param("id") final long id,
      @Param("credentials") final EdpIamCredentials credentials);

  /**
   * Clears IS_DISABLED, so getUserIdByLogin finds this user again.
   */
  @Update({
      "update PS_IAM_USER set",
      "IS_DISABLED = 0, DATA_VERSION = DATA_VERSION + 1",
      "where ID=#{id}",
  })
  @CacheEvict(cacheNames = "edp.iam.user.info", key = "#p0")
  int unblockUser(@Param("id") final long id);

  /**
   * Sets IS_DISABLED, after which getUserIdByLogin returns null for this user.
   */
  @Update({
      "update PS_IAM_USER set",
      "IS_DISABLED = 1, DATA_VERSION = DATA_VERSION + 1",
      "where ID=#{id}",
  })
  @CacheEvict(cacheNames = "edp.iam.user.info", key = "#p0")
  int blockUser(@Param("id") final long id);

}
