/*
 * Describes one service to register: an alias, an implementation class name and a list of
 * ServiceMethodToCache entries. The constructors default both strings to empty and the list to a
 * new ArrayList. toString builds a multi-line report that appends each method's own toString.
 */
package com.ibm.tivoli.unitas.config.parser.helper;

import java.util.ArrayList;
import java.util.List;

public class ServiceToRegister {

    private String alias;
    private String serviceImplName;
    private List<ServiceMethodToCache> serviceMethods;

    public ServiceToRegister() {
        this("", "");
    }

    public ServiceToRegister(String alias, String serviceImplName) {
        this(alias, serviceImplName, new ArrayList<ServiceMethodToCache>());
    }

    /**
     * Stores the passed list directly, so addServiceMethod adds to that same list.
     */
    public ServiceToRegister(String alias, String serviceImplName,
            List<ServiceMethodToCache> serviceMethods) {
        this.alias = alias;
        this.serviceImplName = serviceImplName;
        this.serviceMethods = serviceMethods;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getServiceImplName() {
        return serviceImplName;
    }

    public void setServiceImplName(String serviceImplName) {
        this.serviceImplName = serviceImplName;
    }

    public List<ServiceMethodToCache> getServiceMethods() {
        return serviceMethods;
    }

    public void setServiceMethods(List<ServiceMethodToCache> serviceMethods) {
        this.serviceMethods = serviceMethods;
    }

    public void addServiceMethod(ServiceMethodToCache serviceMethod) {
        this.serviceMethods.add(serviceMethod);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("ServiceToRegister detials - ");
        sb.append("alias:" + getAlias());
        sb.append(", ");
        sb.append("serviceImplName:" + getServiceImplName());
        sb.append(".\n");

        // When the list is empty the methods section is left out and only the header line remains;
        // otherwise each method follows "service methods:" on its own line.
        if (!this.serviceMethods.isEmpty()) {
            sb.append("service methods:\n ");

            for (ServiceMethodToCache e : serviceMethods) {
                sb.append(e.toString());
                sb.append("\n");
            }
        }

        return sb.toString();
    }
}
