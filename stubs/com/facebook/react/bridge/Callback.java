// Stand-in for React Native's Callback (the host, React Native, can't run here): a JS function called with its arguments.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
