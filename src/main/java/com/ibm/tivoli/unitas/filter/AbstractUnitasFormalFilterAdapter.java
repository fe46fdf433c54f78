package com.ibm.tivoli.unitas.filter;

/**
 * This is a abstract class for Unitas pagination and pattern matching
 * UnitasFormalFilterAdapterImpl.
 * 
 * 
 */

public abstract class AbstractUnitasFormalFilterAdapter<T extends Object> implements
        UnitasFormalFilterAdapter<T> {

    /**
     * Converts the human readable pattern to a Java regex. The human readable
     * pattern as defined in UnitasFormalFilter.getPattern can contain the *
     * character, which is a wild-card for any number of characters. In regex
     * terms, this would be the .* characters, this method converts a
     * UnitasFormalFilter.getPattern() to a regex pattern.
     * 
     * @param pattern
     *        the human readable pattern
     * 
     * @return the equivalent java regex pattern
     */
    protected String toRegex(String pattern) {
        String incoming = pattern;
        if (incoming == null) {
            // A null or blank pattern matches everything.
            incoming = ".*";
        } else {
            incoming = incoming.trim();
            if ("".equals(incoming)) {
                incoming = ".*";
            } else {
                // Only * is translated. Other regex characters pass through, so "a.b*" becomes
                // "a.b.*" and its dot matches any character.
                incoming = incoming.replaceAll("\\*", ".*");
            }
        }
        return incoming;
    }
}
