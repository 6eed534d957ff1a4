package com.el.edp.iam.spi.java.realm.oidc;

/**
 * To bind/unbind open-id to/from user {@link EdpIamOidcPrincipal principal's} account.
 */
public interface EdpIamOidcAccountBinder {

  /**
   * Binds the open-id to the account of the principal, which means, when later token comes with the same open-id,
   * it will match the {@code principal's} account.
   *
   * @param openId      The open-id from token.
   * @param principal The user principal.
   */
  void bindOpenIdToPrincipal(String openId, EdpIamOidcPrincipal principal);

  /**
   * Removes the binding from principal's account.
   *
   * @param principal The user principal.
   */
  void unbindOpenId(EdpIamOidcPrincipal principal);

}
