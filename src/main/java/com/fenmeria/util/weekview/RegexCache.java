package com.fenmeria.util.weekview;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A cache of compiled regular expressions that keeps the most recently used ones, up to a size.
 */
public class RegexCache {

    private final LinkedHashMap<String, Pattern> cache;

    public RegexCache(final int size) {
        cache = new LinkedHashMap<String, Pattern>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Pattern> eldest) {
                return size() > size;
            }
        };
    }

    /**
     * The compiled pattern of the regex, compiled once while it stays in the cache.
     */
    public synchronized Pattern getPatternForRegex(String regex) {
        Pattern pattern = cache.get(regex);
        if (pattern == null) {
            pattern = Pattern.compile(regex);
            cache.put(regex, pattern);
        }
        return pattern;
    }
}
