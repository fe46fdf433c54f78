/*
 * Stand-in for the JSON object class of the product's JSON library, which is not served by a
 * public registry. It holds only the members this project calls and hands the work on to
 * json-simple.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONObject extends org.json.simple.JSONObject {

    private static final long serialVersionUID = 1L;

    /** Builds nested objects and arrays as the classes of this package. */
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        public Map createObjectContainer() {
            return new JSONObject();
        }

        public List creatArrayContainer() {
            return new JSONArray();
        }
    };

    /**
     * Parses the text of one JSON object.
     * 
     * @throws IOException when the text is not a JSON object
     */
    public static JSONObject parse(String text) throws IOException {
        Object parsed;
        try {
            parsed = new JSONParser().parse(text, CONTAINERS);
        } catch (ParseException e) {
            throw new IOException(e.toString(), e);
        }
        if (!(parsed instanceof JSONObject)) {
            throw new IOException("not a JSON object: " + text);
        }
        return (JSONObject) parsed;
    }
}
