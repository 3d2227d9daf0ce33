/*
 * Finds a property's description text by turning its key into a language-resource key.
 */
package com.ibm.si.healthcheck.ui.property;

import com.ibm.si.healthcheck.HealthCheckManager;

public class DescriptionHandler {

    /**
     * @param propertyName: the property key
     * @return converted key value in format: PROPERTY_NAME_DESC
     */
    private static String convertPropertyKeyToLangKey(String propertyName) {
        // For example, "log.level" becomes "LOG_LEVEL_DESC"; the dot is escaped because replaceAll
        // takes a regular expression.
        propertyName=propertyName.replaceAll("\\.","_");
        propertyName=propertyName.toUpperCase();
        propertyName+="_DESC";
        return propertyName;
    }

    public static String getDescription(String propertyID) {

        String langKey = convertPropertyKeyToLangKey(propertyID);
        return HealthCheckManager.getString(langKey, "");
    }
}
