/*
 * Defines the reserved underscore-prefixed parameter names, such as _where, _sort and _range, that
 * a REST URL can carry as directives alongside an entity request. Each name is a string constant,
 * and a shared list is built from them once in a static initializer, so a name can be checked by
 * list membership.
 */
package com.ibm.tenx.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of directives which can be specified in a rest url pattern
 * typically appended to an Entity request. 
 *  
 */
public class WebServiceRequestDirective
{
  public static final String PARAMETER_ACCEPT = "_accept";
  public static final String PARAMETER_EXCLUDE = "_exclude";
  public static final String PARAMETER_HEADERS = "_headers";
  public static final String PARAMETER_INCLUDE = "_include";
  public static final String PARAMETER_METHOD = "_method";
  public static final String PARAMETER_QUERY = "_query";
  public static final String PARAMETER_RANGE = "_range";
  public static final String PARAMETER_SORT = "_sort";
  public static final String PARAMETER_WHERE = "_where";
  public static final String PARAMETER_USERNAME = "_username";
  public static final String PARAMETER_PASSWORD = "_password";
  
  /**
   * Filled once when the class loads; its entries follow the order of the add calls below, not the
   * order of the constants above.
   */
  public final static List<String> s_directives = new ArrayList<String>();

  static {
    s_directives.add(PARAMETER_ACCEPT);
    s_directives.add(PARAMETER_USERNAME);
    s_directives.add(PARAMETER_PASSWORD);
    s_directives.add(PARAMETER_EXCLUDE);
    s_directives.add(PARAMETER_HEADERS);
    s_directives.add(PARAMETER_INCLUDE);
    s_directives.add(PARAMETER_METHOD);
    s_directives.add(PARAMETER_RANGE);
    s_directives.add(PARAMETER_SORT);
    s_directives.add(PARAMETER_WHERE);
  }
}
