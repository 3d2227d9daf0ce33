/*
 * Stand-in for the class of the same name in gwt-visualization 1.1 (its "corechart" API), which
 * is not on Maven Central; gwt-visualization 1.0.2 is. Only the members the 10x chart widgets call.
 */
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Options of one series of a combo chart: how it is drawn.
 */
public class Series extends JavaScriptObject {
  public enum Type {
    AREA("area"), BARS("bars"), LINE("line");

    private final String _name;

    private Type(String name) {
      _name = name;
    }

    @Override
    public String toString() {
      return _name;
    }
  }

  public static Series create() {
    return JavaScriptObject.createObject().cast();
  }

  protected Series() {
  }

  public final void setType(Type type) {
    setType(type.toString());
  }

  private native void setType(String type) /*-{
    this.type = type;
  }-*/;
}
