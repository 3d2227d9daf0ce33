/*
 * Keeps a static registry of upgrade handlers grouped by metadata type and runs them as a chain.
 * The registry is filled once, in the static initializer. upgrade repeatedly picks the handler
 * whose starting version equals the current version, runs it on the root element and adopts the
 * version it returns. It stops when no handler for that type starts at the current version.
 */
package com.ibm.tenx.db.metadata.upgrade;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class used to manage metadata upgrade handlers.
 */
public class MetadataUpgradeManager {

    /**
     * Several handlers can share one type; each list keeps the order of registration, and upgrade
     * scans it in that order.
     */
    private static Map<MetadataType, List<MetadataUpgradeHandler>> s_handlersByType = 
            new HashMap<MetadataType, List<MetadataUpgradeHandler>>();
    
    static {
       register(new UpgradeFrom000to001());
    }
    
    private MetadataUpgradeManager() { }
    
    private static void register(MetadataUpgradeHandler handler) {
        List<MetadataUpgradeHandler> handlers = s_handlersByType.get(handler.getType());
        if (handlers == null) {
            handlers = new ArrayList<MetadataUpgradeHandler>();
            s_handlersByType.put(handler.getType(), handlers);
        }
        handlers.add(handler);
    }
    
    /**
     * Returns currentVersion unchanged when no handler is registered for the type or none starts
     * at that version. Otherwise it returns the last version reached, for example 0 to 1 with the
     * single registered handler.
     */
    public static int upgrade(MetadataType type, Element root, int currentVersion) {
        List<MetadataUpgradeHandler> handlers = s_handlersByType.get(type);
        if (handlers != null) {
            boolean runUpgrade = true;
            while (runUpgrade) {
                runUpgrade = false;
                for (MetadataUpgradeHandler handler : handlers) {
                    // After each successful step the loop restarts from the head of the list, so
                    // handlers may be registered in any order.
                    if (handler.getFromVersion() == currentVersion) {
                        int newVersion = handler.upgrade(root);
                        if (newVersion > currentVersion) {
                            currentVersion = newVersion;
                            // We upgraded, so re-iterate the list to see if another handler wants a chance
                            // at this element (e.g. we need to upgrade twice)
                            runUpgrade = true;
                            break;
                        }
                        // Reached when a handler returns a version that is not higher than the
                        // current one, equal included. Without this throw, the same handler would
                        // be matched again and the loop would never end.
                        throw new BaseRuntimeException("New version (" + newVersion +  ") returned from " + 
                                handler + " < current version (" + currentVersion + ")!");
                    }
                }
            }
        }
        return currentVersion;
    }
}
