/*
 * Holds shared names for the resource bundle base name, its default, English and template
 * properties files, and the template marker; the private constructor prevents instantiation.
 */
package com.ibm.tenx.workbench.util;

public class WorkbenchConstants {

    public static final String RESOURCE_BUNDLE = "ResourceBundle";
    public static final String RESOURCE_BUNDLE_PROPERTIES = "ResourceBundle.properties";
    public static final String RESOURCE_BUNDLE_EN_PROPERTIES = "ResourceBundle_en.properties";
    public static final String RESOURCE_BUNDLE_TEMPLATE_PROPERTIES = "ResourceBundle_template.properties";
    public static final String TEMPLATE = "template";

    private WorkbenchConstants() {

    }

}
