/*
 * Holds a tree of service input names, in which each node is one segment of a dotted name. add
 * splits a name at its first dot and recurses into the remainder, so "payment.amount" creates a
 * child "payment" with its own child "amount". An existing child is reused, so adding a name twice
 * creates no duplicate nodes.
 */
package com.ibm.tenx.ws.ui;

import java.util.HashMap;
import java.util.Map;

class ServiceInput {
  private ServiceInput _parent;
  private String _name;
  private Map<String, ServiceInput> _serviceInputsByName = new HashMap<>();

  /**
   * A single node's name must not contain a dot; dotted paths go through add instead.
   */
  ServiceInput(ServiceInput parent, String name) {
    _parent = parent;
    _name = name;
    if (name.indexOf(".") != -1) {
      throw new IllegalArgumentException(name);
    }
  }

  String getName() {
    return _name;
  }

  /**
   * Joins the names of all ancestors, the root included, with '.', since appending the parent uses
   * the parent's toString.
   */
  String getFullyQualifiedName() {
    StringBuffer sb = new StringBuffer();
    if (_parent != null) {
      sb.append(_parent);
      sb.append('.');
    }
    sb.append(_name);
    return sb.toString();
  }

  /**
   * Inputs can be fully qualified names, for example "payment.amount". This will
   * result in multiple input objects.
   */
  void add(String name) {
    String firstPart = name;
    String remainder = null;

    int index = name.indexOf(".");
    if (index != -1) {
      firstPart = name.substring(0, index);
      remainder = name.substring(index + 1);
    }

    ServiceInput svcInput = _serviceInputsByName.get(firstPart);
    if (svcInput == null) {
      svcInput = new ServiceInput(this, firstPart);
      _serviceInputsByName.put(firstPart, svcInput);
    }

    if (remainder != null) {
      svcInput.add(remainder);
    }
  }

  @Override
  public String toString() {
    return getFullyQualifiedName();
  }
}
