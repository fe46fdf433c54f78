/*
 * Five registration kinds, each carrying a display text that toString returns instead of the
 * constant name; for example, SERVICE prints "ServiceToRegister".
 */
package com.ibm.tivoli.unitas.config.parser.helper;

public enum Registration {
    REGISTRAR("Registrar"),
    CLASS("ClassToRegister"),
    SERVICE("ServiceToRegister"),
    SERVICEMETHOD("ServiceMethodToCache"),
    SERVICEMETHODPARAM("ServiceMethodParameter");

    /**
     * private constructor
     * 
     * @param text
     */
    private Registration(String text) {
        this.text = text;
    }

    /**
     * return the text name
     */
    public String toString() {
        return this.text;
    }

    private String text;
};
