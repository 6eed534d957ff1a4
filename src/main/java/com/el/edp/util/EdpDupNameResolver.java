/*
 * Adds a count suffix to repeated names and remembers, per name, how often each has been seen.
 * total counts every call and is not cleared by reset.
 */
package com.el.edp.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class EdpDupNameResolver {

    private int total = 0;
    private Map<String, Integer> nameCounter = new HashMap<>();

    public void reset() {
        nameCounter.clear();
    }

    public String resolveName(String name, BiFunction<String, Integer, String> renamer) {
        final int nameCount = nameCounter.getOrDefault(name, 0) + 1;
        nameCounter.put(name, nameCount);
        total++;
        return renamer.apply(name, nameCount);
    }

    public String resolveFileName(String name) {
        // The first use keeps the name, and later uses insert the count before the last dot:
        // report.pdf then report (2).pdf, a.tar.gz then a.tar (2).gz, README then README (2).
        return resolveName(name, (n,i) -> i > 1 ? resolveDupFileName(n, i) : n);
    }

    private String resolveDupFileName(String name, int count) {
        final String dup = " (" + count + ")";

        final int dotAt = name.lastIndexOf('.');
        if (dotAt == -1) {
            return name + dup;
        } else {
            return name.substring(0, dotAt)
                + dup
                + name.substring(dotAt);
        }
    }

    public int getTotal() {
        return total;
    }

}
