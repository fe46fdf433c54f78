/*
 * Stand-in for the JSON array class of the product's JSON library, which is not served by a
 * public registry. It hands the work on to json-simple.
 */
package com.ibm.json.java;

public class JSONArray extends org.json.simple.JSONArray {

    private static final long serialVersionUID = 1L;
}
