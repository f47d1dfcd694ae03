// Stand-in for Firebase Realtime Database's DataSnapshot: a node of the JSON the database URL returned.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    /** JSONObject, JSONArray, String, Boolean, a Number, or null when the node does not exist. */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            childKey = part;
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(part);
            } else if (node instanceof JSONArray && part.matches("\\d+")) {
                node = ((JSONArray) node).opt(Integer.parseInt(part));
            } else {
                node = null;
            }
        }
        return new DataSnapshot(childKey, node);
    }

    /** As Firebase gives it: Map, List, String, Boolean, Long, Double, or null. */
    public Object getValue() {
        return toPlain(value);
    }

    /** String, Boolean, Long, Integer, Double, Map, List or Object; another type of value throws DatabaseException. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object plain = toPlain(value);
        if (plain == null || valueType.isInstance(plain)) {
            return (T) plain;
        }
        if (plain instanceof Number) {
            Number number = (Number) plain;
            if (valueType == Long.class) {
                return (T) Long.valueOf(number.longValue());
            }
            if (valueType == Integer.class) {
                return (T) Integer.valueOf(number.intValue());
            }
            if (valueType == Double.class) {
                return (T) Double.valueOf(number.doubleValue());
            }
        }
        throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName() + " to "
                + valueType.getSimpleName());
    }

    private static Object toPlain(Object node) {
        if (node == null || node == JSONObject.NULL) {
            return null;
        }
        if (node instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = ((JSONObject) node).keys();
            while (keys.hasNext()) {
                String childKey = keys.next();
                map.put(childKey, toPlain(((JSONObject) node).opt(childKey)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                list.add(toPlain(((JSONArray) node).opt(i)));
            }
            return list;
        }
        if (node instanceof Integer) {
            return Long.valueOf((Integer) node);
        }
        return node;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
