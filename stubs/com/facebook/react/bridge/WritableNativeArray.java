// Stand-in for React Native's WritableNativeArray (the host, React Native, can't run here): an array handed to JS.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray {
    private final List<WritableNativeMap> values = new ArrayList<>();

    public void pushMap(WritableNativeMap map) {
        values.add(map);
    }

    public int size() {
        return values.size();
    }

    public WritableNativeMap getMap(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
