/*
 * Resolves codes to names through registered name sources, either for a plain collection of codes
 * or by filling annotated fields of objects. For objects, the class is scanned for fields carrying
 * EdpName, and each such field whose source is registered becomes an injector that pairs the
 * getter for the annotation's code property with the field's own setter. Each injector reads the
 * code value, resolves it through its source, joining several names when the code is a collection,
 * and writes the result through the setter. Injectors are rebuilt on every call; nothing is
 * cached.
 */
package com.el.edp.cds.support.cns;

import com.el.edp.cds.api.java.EdpName;
import com.el.edp.cds.api.java.EdpNameService;
import com.el.edp.cds.api.java.EdpNameSourceMeta;
import com.el.edp.cds.spi.java.EdpCdsSourceManager;
import com.el.edp.cds.spi.java.EdpNameSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import lombok.SneakyThrows;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;
import org.springframework.util.ReflectionUtils;

import static java.util.stream.Collectors.joining;

@Slf4j
public class EdpNameSourceManager
        extends EdpCdsSourceManager<EdpNameSourceMeta, EdpNameSource>
        implements EdpNameService {

    @Override
    public Map<String, String> resolveNames(@Nonnull String source, Collection<String> codes) {
        // Null or empty codes give an empty map at once; otherwise distinct() resolves each code
        // only once, e.g. [A, A, B] makes two resolveName calls.
        if (codes == null || codes.isEmpty()) {
            return Collections.emptyMap();
        }
        // An unknown source name also gives an empty map rather than an error. A HashMap takes a
        // null code or a null name, which toMap would reject.
        return getSource(source)
                .<Map<String, String>>map(s -> codes.stream().distinct()
                        .collect(HashMap::new, (m, c) -> m.put(c, s.resolveName(c)), Map::putAll))
                .orElse(Collections.emptyMap());
    }

    @Override
    public final <T> T resolveNames(T obj) {
        // The object passed in is modified in place and returned as is, so the call can be
        // chained.
        if (obj == null) {
            return null;
        }

        // A collection is treated as a group of beans, never as a bean itself, so its own fields
        // are not scanned.
        if (obj instanceof Collection) {
            final Collection<?> objs = (Collection<?>) obj;
            if (!objs.isEmpty()) {
                // Injectors are built once, from the first element's class, and then reused for
                // every element.
                final List<NameInjector> injectors = createInjectors(objs.iterator().next().getClass());
                if (!injectors.isEmpty()) {
                    objs.forEach(i -> injectUdcName(i, injectors));
                }
            }
        } else {
            final List<NameInjector> injectors = createInjectors(obj.getClass());
            if (!injectors.isEmpty()) {
                injectUdcName(obj, injectors);
            }
        }

        return obj;
    }

    private List<NameInjector> createInjectors(final Class<?> clazz) {
        final List<NameInjector> injectors = new ArrayList<>();

        // doWithFields also walks superclasses, so annotated fields inherited from a parent class
        // get injectors too.
        ReflectionUtils.doWithFields(clazz, field -> createInjector(injectors, clazz, field));

        return injectors;
    }

    private void createInjector(
            final List<NameInjector> injectors,
            final Class<?> clazz,
            final Field field) {

        // Fields without EdpName, or whose source name is not registered, get no injector and are
        // left untouched.
        NameMeta.of(field).ifPresent(nameMeta -> {
            getSource(nameMeta.getSource()).ifPresent(s -> {
                final NameInjector injector = createInjector(clazz, field, nameMeta, s);
                injectors.add(injector);
            });
        });
    }

    /**
     * The getter comes from the annotation's code property, not from the field: e.g. code "status"
     * on a field named statusName gives getStatus() and setStatusName(String).
     */
    @SneakyThrows
    private NameInjector createInjector(
            final Class<?> clazz,
            final Field field,
            final NameMeta nameMeta,
            final EdpNameSource nameSource) {

        // method: get UDC CODE
        final String codeGetterMethodName = fieldToGetter(nameMeta.getCode());
        Method codeGetter = ReflectionUtils.findMethod(clazz, codeGetterMethodName);
        Class<?> codeReturnType = codeGetter.getReturnType();
        // NoSuchMethodException is checked; @SneakyThrows rethrows it undeclared, so a bad getter
        // fails the whole resolveNames call rather than skipping the field.
        if (codeGetter.getParameterCount() != 0 || codeReturnType == Void.class) {
            final String m = "[EDP-CDS] Code-getter method SHOULD have RETUEN type and " +
                    "NO parameter: " + codeGetterMethodName;
            throw new NoSuchMethodException(m);
        }

        // method: set UDC NAME
        final String nameSetterMethodName = fieldToSetter(field.getName());
        // The setter must take exactly one String, since every resolved name is written as a
        // string.
        final Method nameSetter = ReflectionUtils.findMethod(clazz, nameSetterMethodName, String.class);
        if (nameSetter.getParameterCount() != 1) {
            final String m = "[EDP-CDS] Name-setter method SHOULD have EXACTLY ONE parameter: " + nameSetterMethodName;
            throw new NoSuchMethodException(m);
        }

        return NameInjector.of(codeGetter, nameSetter, nameMeta.getNameJoiner(), nameSource);
    }

    @SneakyThrows
    private static <T> void injectUdcName(
            T obj, List<NameInjector> injectors) {

        for (NameInjector injector : injectors) {
            // Reflective calls throw checked exceptions that @SneakyThrows passes on; a failure
            // stops the remaining injectors for this object.
            Object code = injector.codeGetter.invoke(obj);
            // A null code leaves the name field as it was rather than writing null.
            if (code != null) {
                // Each element of a collection code is resolved on its own and the names are
                // joined with the annotation's nameJoiner, e.g. codes [A, B] with joiner "," give
                // "nameA,nameB"; an empty collection writes "".
                if (code instanceof Collection) {
                    final Collection<?> codes = (Collection<?>) code;
                    final String names = codes.stream()
                            .map(c -> injector.getSource().resolveName(String.valueOf(c)))
                            .collect(joining(injector.getNameJoiner()));
                    injector.nameSetter.invoke(obj, names);
                } else {
                    // Non-string codes go through String.valueOf, so a numeric code 3 is looked up
                    // as "3".
                    final String name = injector.getSource().resolveName(String.valueOf(code));
                    injector.nameSetter.invoke(obj, name);
                }
            }
        }
    }

    /**
     * Builds a bean-style accessor name by upper-casing the first letter, e.g. code gives getCode
     * and statusName gives setStatusName.
     */
    private static String fieldToGetter(String fieldName) {
        return "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }

    private static String fieldToSetter(String fieldName) {
        return "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }

    /**
     * Holds the getter, setter, joiner and source for one annotated field, built fresh on each
     * resolveNames call.
     */
    @Value(staticConstructor = "of")
    private static class NameInjector {
        public final Method codeGetter;
        public final Method nameSetter;
        public final String nameJoiner;
        public final EdpNameSource source;
    }

    /**
     * Copies the three EdpName attributes so the rest of the class does not read the annotation
     * again.
     */
    @Value
    private static class NameMeta {
        private String source;
        private String code;
        private String nameJoiner;

        public static NameMeta of(EdpName annotation) {
            return new NameMeta(annotation.source(), annotation.code(), annotation.nameJoiner());
        }

        /**
         * Empty when the field carries no EdpName annotation.
         */
        public static Optional<NameMeta> of(Field field) {
            return Optional.ofNullable(field.getAnnotation(EdpName.class)).map(NameMeta::of);
        }
    }
}
