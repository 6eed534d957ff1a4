/*
 * Turns an is/get/set method that carries ApiModelProperty into a property description: the name
 * after the prefix with its first letter lower-cased, whether the method reads or writes, and the
 * value type. The private prefix enum matches a method by both name and parameter count.
 * of(Method) returns empty for methods without the annotation and throws for annotated methods
 * that match no prefix. Equality and hash code use only the name, so a getter and a setter of one
 * property compare equal.
 */
package com.el.edp.util;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode(of = "name")
public class EdpMethodField {

  private enum MethodPrefix {

    /**
     * Prefixes with zero parameters count as getters; SET needs exactly one parameter.
     */
    IS("is", 0),

    GET("get", 0),

    SET("set", 1);

    private String prefix;

    private int paramCount;

    MethodPrefix(final String prefix, final int paramCount) {
      this.prefix = prefix;
      this.paramCount = paramCount;
    }

    public boolean isGetter() {
      return paramCount == 0;
    }

    public boolean isPrefixOf(final String methodName, final int paramCount) {
      // The name must be longer than the prefix, so a letter exists after it; "get" alone never
      // matches.
      return paramCount == this.paramCount && methodName.length() > prefix.length() && methodName.startsWith(prefix);
    }

    public String toFieldName(final String methodName) {
      // Lower-case the first letter following the prefix.
      return toLowerCase(methodName.charAt(prefix.length())) + methodName.substring(prefix.length() + 1);
    }

    public static String toLowerCase(final char ch) {
      return String.valueOf(ch).toLowerCase();

    }

    public static Optional<MethodPrefix> of(final String methodName, final int paramCount) {

      // Prefixes are tried in declaration order and the first match wins.
      return Stream.of(MethodPrefix.values()).filter(p -> p.isPrefixOf(methodName, paramCount)).findFirst();
    }
  }

  /**
   * For a setter the type is the first parameter's type, which exists because SET matches only
   * one-parameter methods.
   */
  public static Optional<EdpMethodField> of(final Method method) {

    // Only methods with annotation need to be processed.
    return Optional.ofNullable(method.getDeclaredAnnotation(ApiModelProperty.class)).map(a ->

      MethodPrefix
        .of(method.getName(), method.getParameterCount())
        .map(p -> new EdpMethodField(
          p.isGetter(),
          p.toFieldName(method.getName()),
          p.isGetter() ? method.getReturnType() : method.getParameterTypes()[0])
        )
        .orElseThrow(() -> new IllegalArgumentException("[EDP-DEV] NOT a GETTER or SETTER method: " + method))
    );
  }

  private final boolean getter;

  private final String name;

  private final Class<?> type;

  private EdpMethodField(final boolean getter, final String name, final Class<?> type) {
    this.getter = getter;
    this.name = name;
    this.type = type;
  }
}
