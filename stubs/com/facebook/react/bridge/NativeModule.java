// Stand-in for React Native's NativeModule (the host, React Native, can't run here): called members only.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
