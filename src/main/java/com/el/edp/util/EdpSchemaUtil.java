/*
 * Builds a JSON description of a model class from its declared fields and is/get/set methods that
 * carry ApiModelProperty, keyed by property name. Each Java type gets a schema type. Listed scalar
 * types come from a lookup table, temporals become date, and collections and arrays become array
 * with a single element schema under "list". Enums become string, and any other class becomes a
 * nested object whose own schema goes under "fields". The property's validation annotations then
 * add required, min, max, pattern or email entries. A per-thread set of classes being built stops
 * the recursion on models that refer back to themselves.
 */
package com.el.edp.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.swagger.annotations.ApiModelProperty;

import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Email;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ResolvableType;

public abstract class EdpSchemaUtil {

  private final static Logger log = LoggerFactory.getLogger(EdpSchemaUtil.class);

  private static final String ST_INT = "integer";

  private static final String ST_FLT = "float";

  private static final String ST_BOOL = "boolean";

  private static final String ST_DATE = "date";

  private static final String ST_TEXT = "string";

  private static final String ST_MODEL = "object";

  private static final String ST_ARRAY = "array";

  /**
   * Lookup is by exact class, so any class not listed here falls through to the temporal,
   * collection, array, enum or nested-object branches.
   */
  private static final Map<Class<?>, String> SIMPLE_TYPES = new HashMap<Class<?>, String>() {
    {
      put(String.class, ST_TEXT);
      put(int.class, ST_INT);
      put(Integer.class, ST_INT);
      put(long.class, ST_INT);
      put(Long.class, ST_INT);
      put(boolean.class, ST_BOOL);
      put(Boolean.class, ST_BOOL);
      put(BigDecimal.class, ST_FLT);
      put(double.class, ST_FLT);
      put(Double.class, ST_FLT);
      put(float.class, ST_FLT);
      put(Float.class, ST_FLT);
      put(short.class, ST_INT);
      put(Short.class, ST_INT);
      put(byte.class, ST_INT);
      put(Byte.class, ST_INT);
    }
  };

  /**
   * "type": type,
   */
  private static final String SO_TYPE = "type";

  private static final Annotation[] EMPTY_ANNOTATIONS = new Annotation[] {};

  /**
   * The nested model classes being built on this thread.
   */
  private static final ThreadLocal<Set<Class<?>>> BUILDING = ThreadLocal.withInitial(HashSet::new);

  /**
   * Fields are processed first, then methods. ObjectNode.set replaces an existing key, so a method
   * property that has a field's name overwrites that field's entry.
   */
  public static Optional<JsonNode> buildModelSchema(final Class<?> modelType) {

    final ObjectNode schema = JsonNodeFactory.instance.objectNode();

    // Parse simple fields.
    Stream
      .of(modelType.getDeclaredFields())
      .filter(f -> f.isAnnotationPresent(ApiModelProperty.class))
      .forEach(f -> {
        log.trace("[EDP-DOC] field with doc: {}", f.getName());
        // forField keeps generic arguments, so a List<String> field can still yield its element
        // type.
        schema.set(
          f.getName(),
          buildFieldSchema(ResolvableType.forField(f), f.getDeclaredAnnotations())
        );
      });

    // Parse getter / setter methods.
    Stream
      .of(modelType.getDeclaredMethods())
      .forEach(m -> EdpMethodField.of(m).ifPresent(f -> {

        log.trace("[EDP-DOC] method with doc: {}", f.getName());
        // A getter is described by its return type and a setter by its first parameter, as
        // EdpMethodField decided.
        schema.set(
          f.getName(),
          buildFieldSchema(
            f.isGetter() ? ResolvableType.forMethodReturnType(m) : ResolvableType.forMethodParameter(m, 0),
            m.getDeclaredAnnotations())
        );

      }));

    // Always present; the Optional only lets callers chain calls such as ifPresent.
    return Optional.of(schema);
  }

  private static JsonNode buildFieldSchema(final ResolvableType type, final Annotation[] annotations) {

    log.trace("[EDP-DOC] field type: {}", type);

    final ObjectNode schema = JsonNodeFactory.instance.objectNode();

    // Generics are resolved so that collection and array element types can be read below; an
    // element type that cannot be resolved (raw collection) is taken as Object.
    final Class<?> fieldClazz = type.resolve(Object.class);

    // Example: Integer and long both map to "integer"; a null result means the class is not in the
    // table.
    final String schemaType = SIMPLE_TYPES.get(fieldClazz);
    if (schemaType != null) {
      schema.put(SO_TYPE, schemaType);
    } else if (Temporal.class.isAssignableFrom(fieldClazz)) {
      // Covers LocalDate, LocalDateTime, Instant and any other Temporal implementation.
      schema.put(SO_TYPE, ST_DATE);

    } else if (Collection.class.isAssignableFrom(fieldClazz)) {
      schema.put(SO_TYPE, ST_ARRAY);
      // Example: List<String> yields {"type":"array","list":[{"type":"string"}]}.
      buildArraySchema(schema, type.getGeneric(0));

    } else if (fieldClazz.isArray()) {
      schema.put(SO_TYPE, ST_ARRAY);
      // Example: int[] has component int, so the element schema is {"type":"integer"}.
      buildArraySchema(schema, type.getComponentType());

    } else if (fieldClazz.isEnum()) {
      // Constants are not listed; the enum is described only as text.
      schema.put(SO_TYPE, ST_TEXT);

    } else {
      // Any other class becomes a nested object and is built recursively. A class already being
      // built further up (its fields refer back to it) gets no fields again, so the recursion ends.
      schema.put(SO_TYPE, ST_MODEL);
      // add returns false when the class is already being built higher up, so that level gets
      // "object" with no "fields". The top-level class is not in the set, so a Node with a Node
      // child expands the child once, and the grandchild has no fields. Removing the class in
      // finally lets sibling properties of the same class be expanded again.
      if (BUILDING.get().add(fieldClazz)) {
        try {
          buildModelSchema(fieldClazz).ifPresent(s -> schema.set("fields", s));
        } finally {
          BUILDING.get().remove(fieldClazz);
        }
      }

    }

    // Only the property's own annotations count; array and collection elements are built with
    // none.
    if (annotations.length > 0) {

      // NotNull marks any type as required, including dates, arrays and nested objects.
      findAnnotation(annotations, NotNull.class).ifPresent(c -> schema.put("required", true));

      // Branches use the lookup-table type, so dates, arrays, enums and objects get no bounds or
      // patterns.
      if (ST_TEXT.equals(schemaType)) {
        buildTextSchema(annotations, schema);

      } else if (ST_INT.equals(schemaType)) {
        buildIntSchema(annotations, schema);

      } else if (ST_FLT.equals(schemaType)) {
        buildFltSchema(annotations, schema);
      }
    }

    return schema;
  }

  private static void buildArraySchema(final ObjectNode schema, final ResolvableType elemType) {

    log.trace("[EDP-DOC] elem type: {}", elemType);

    final ArrayNode list = JsonNodeFactory.instance.arrayNode();
    // The element schema is built with no annotations, so it never has required, bounds or a
    // pattern.
    list.add(buildFieldSchema(elemType, EMPTY_ANNOTATIONS));

    schema.set("list", list);
  }

  private static void buildFltSchema(final Annotation[] constraints, final ObjectNode schema) {
  }

  private static void buildIntSchema(final Annotation[] constraints, final ObjectNode schema) {

    // Min and Max values are written as given, as longs.
    findAnnotation(constraints, Min.class).ifPresent(c -> schema.put("min", c.value()));
    findAnnotation(constraints, Max.class).ifPresent(c -> schema.put("max", c.value()));
  }

  private static void buildTextSchema(final Annotation[] constraints, final ObjectNode schema) {

    findAnnotation(constraints, Size.class).ifPresent(c -> {
      // Size defaults are 0 and Integer.MAX_VALUE, so only bounds that were set appear; @Size(max
      // = 20) adds only "max": 20.
      if (c.min() > 0) {
        schema.put("min", c.min());
      }
      if (c.max() < Integer.MAX_VALUE) {
        schema.put("max", c.max());
      }
    });

    findAnnotation(constraints, Pattern.class).ifPresent(c -> {
      // Pattern replaces the "string" type with "regexp". Email is checked next, so with both
      // annotations the type ends up "email" and "pattern" stays.
      schema.put(SO_TYPE, "regexp");
      schema.put("pattern", c.regexp());
    });

    findAnnotation(constraints, Email.class).ifPresent(c -> schema.put(SO_TYPE, "email"));
  }

  @SuppressWarnings("unchecked")
  private static <T extends Annotation> Optional<T> findAnnotation(final Annotation[] annotations, Class<T> annotationClass) {
    // Matches by assignability and returns the first match in array order, or empty if nothing
    // matches.
    return Stream.of(annotations)
      .filter(annotation -> annotationClass.isAssignableFrom(annotation.annotationType()))
      .findFirst()
      .map(annotation -> (T) annotation);
  }


}
