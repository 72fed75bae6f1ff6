// Stand-in for React Native's ViewManager (the host, React Native, can't run here): the type alone.
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {
}
