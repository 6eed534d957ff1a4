/*
 * Wraps one principal and its stored hashed credentials as Shiro authentication info.
 * getPrincipals wraps the principal in a one-element collection, and getCredentials hands Shiro
 * the hashed string from the credentials value. The salt comes from the same value and is read
 * through getHashSalt. Equality and toString use only the principal, so two accounts with the same
 * principal but different credentials compare equal.
 */
package com.el.edp.iam.support.repository.account;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.subject.PrincipalCollection;

@Getter
@ToString(of = "principal")
@EqualsAndHashCode(of = "principal")
@RequiredArgsConstructor(staticName = "of")
public final class EdpIamAccount implements AuthenticationInfo {

    private final EdpIamPrincipal principal;

    private final EdpIamCredentials credentials;

    /**
     * {@inheritDoc}
     */
    @Override
    public PrincipalCollection getPrincipals() {
        // A new single-principal wrapper is built on every call; nothing is cached.
        return PrincipalCollectionImpl.of(this.principal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCredentials() {
        // Shiro matches submitted tokens against this value, so it is the stored hash, not a raw
        // password.
        return this.credentials.getHashedCredentials();
    }

    /**
     * Gets the hashed credentials.
     *
     * @return the hashed credentials.
     */
    public String getHashedCredentials() {
        return this.credentials.getHashedCredentials();
    }

    /**
     * Gets the hash salt.
     */
    public String getHashSalt() {
        return this.credentials.getHashSalt();
    }

    /**
     * Implementation for {@link PrincipalCollection}.
     * <p>
     * Holds exactly one Principal.
     */
    @RequiredArgsConstructor(staticName = "of")
    private static class PrincipalCollectionImpl implements PrincipalCollection {

        /**
         * The single principal that every query method below returns or tests against.
         */
        private final EdpIamPrincipal principal;

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getPrimaryPrincipal() {
            return this.principal;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isEmpty() {
            // Always false, since the wrapper is built around exactly one principal.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T> T oneByType(Class<T> type) {
            // Matches when the principal's runtime class is the requested type or a subtype, e.g.
            // oneByType(Object.class) returns the principal, while an unrelated class yields null.
            return type.isAssignableFrom(this.principal.getClass())
                    ? (T) this.principal
                    : null;
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T> Collection<T> byType(Class<T> type) {
            // Same assignability test as oneByType, giving a one-element list or an empty one.
            return type.isAssignableFrom(this.principal.getClass())
                    ? Collections.singletonList((T) this.principal)
                    : Collections.emptyList();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List asList() {
            return Collections.singletonList(this.principal);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set asSet() {
            return Collections.singleton(this.principal);
        }

        /**
         * {@inheritDoc}
         */
        @Nonnull
        @Override
        public Iterator iterator() {
            // Iterates over a fresh singleton list, so it yields the principal once.
            return this.asList()
                    .iterator();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getRealmNames() {
            // No realm names are kept with the principal, so realm queries end in an
            // AssertionError instead of an empty set.
            throw new AssertionError("[EDP-DEV] Only one principal in the collection.");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection fromRealm(String realmName) {
            throw new AssertionError("[EDP-DEV] Only one principal in the collection.");
        }

    }

}
