package com.ibm.tivoli.unitas.config.parser.helper;

/**
 * One parameter of a service method to cache: its name, its data type and its 1-based position.
 */
public class ServiceMethodParameter {
    private String name;
    private String dataType;
    private int index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
