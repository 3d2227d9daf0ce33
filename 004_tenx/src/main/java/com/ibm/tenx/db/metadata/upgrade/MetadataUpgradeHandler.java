package com.ibm.tenx.db.metadata.upgrade;

import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;

/**
 * An abstract base class for metadata upgraders. An upgrader knows how to
 * upgrade either a specific top level element or a specific element type
 * (e.g. application, entity, service, etc.)
 */
public abstract class MetadataUpgradeHandler {
    
    private MetadataType _type;
    private int _fromVersion;
    private int _toVersion;
    
    protected MetadataUpgradeHandler(MetadataType type, int fromVersion, int toVersion) {
        _type = type;
        _fromVersion = fromVersion;
        _toVersion = toVersion;
    }
    
    public MetadataType getType() {
        return _type;
    }
    
    public int getFromVersion() {
        return _fromVersion;
    }
    
    /**
     * Runs upgradeChild once per direct child of root, then reports the target version. The
     * version is returned even if root has no children.
     */
    protected int upgrade(Element root) {
        for (Element child : root.getChildren()) {
            upgradeChild(child);
        }
        return _toVersion;
    }
    
    /**
     * Called once for each direct child of the root passed to upgrade; it changes that element in
     * place.
     */
    protected abstract void upgradeChild(Element e);

    protected String getValue(Element e, MetadataProperty<?> prop) {
        return e.getAttributeValue(prop.getName());
    }
    
    protected void setValue(Element e, MetadataProperty<?> prop, String value) {
        e.setValue(prop.getName(), value);
    }
}
