/*
 * Describes one method by its name, an ordered list of parameters and a cache type string.
 * Equality rests on the toString text, so two instances are equal when their name, each
 * parameter's index, name and data type in order, and their cache type all render the same.
 */
package com.ibm.tivoli.unitas.config.parser.helper;

import java.util.ArrayList;
import java.util.List;

public class ServiceMethodToCache {
    private String name;
    private String cacheType;
    private List<ServiceMethodParameter> parameters;

    /**
     * The default name is the empty string, and chaining through the one-argument constructor
     * gives a new empty list, so addParameter works at once.
     */
    public ServiceMethodToCache() {
        this("");
    }

    public ServiceMethodToCache(String name) {
        this(name, new ArrayList<ServiceMethodParameter>());
    }

    /**
     * Keeps the given list itself, so later addParameter calls also change the caller's list.
     */
    public ServiceMethodToCache(String name, List<ServiceMethodParameter> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public List<ServiceMethodParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<ServiceMethodParameter> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(ServiceMethodParameter serviceMethodParameter) {
        this.parameters.add(serviceMethodParameter);
    }

    /**
     * The null check and isInstance test send matching objects to the typed overload; any other
     * object is unequal.
     */
    public boolean equals(Object object) {

        if (null != object) {
            if (ServiceMethodToCache.class.isInstance(object))
                return equals((ServiceMethodToCache) object);
        }

        return false;
    }

    /**
     * The cache type is part of the rendered text, so m(1 : a : T) with cacheType null differs
     * from the same method with cacheType "x".
     */
    public boolean equals(ServiceMethodToCache serviceMethod) {

        return toString().equals(serviceMethod.toString());
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("ServiceMethodToCache: " + this.name + "(");
        int size = getParameters().size();
        for (int i = 0; i < size; i++) {
            ServiceMethodParameter parameter = getParameters().get(i);

            buffer.append(parameter.getIndex());
            buffer.append(" : ");
            buffer.append(parameter.getName());
            buffer.append(" : ");
            buffer.append(parameter.getDataType());

            // Separators go between parameters only, giving "ServiceMethodToCache: m(1 : a : T, 2
            // : b : U) cacheType : null".
            if (i != getParameters().size() - 1)
                buffer.append(", ");
        }
        buffer.append(")");
        
        buffer.append(" cacheType : ");
        buffer.append(this.cacheType);

        return buffer.toString();
    }
}
