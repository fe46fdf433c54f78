/*
 * Mutable bean pairing an alias with a class name; both start null and are filled through the
 * setters, and toString reports them.
 */
package com.ibm.tivoli.unitas.config.parser.helper;

public class ClassToRegister {
    private String alias;
    private String classname;

    public ClassToRegister() {

    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    @Override
    public String toString() {
        // A field that was never set prints as "null", because string concatenation converts it
        // rather than throwing.
        StringBuffer sb = new StringBuffer();
        sb.append("ClassToRegister detials - ");
        sb.append("alias:" + getAlias());
        sb.append(", ");
        sb.append("classname:" + getClassname());
        sb.append(".");

        return sb.toString();
    }
}
