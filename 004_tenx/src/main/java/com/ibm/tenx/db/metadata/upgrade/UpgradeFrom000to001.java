/*
 * Upgrades entity metadata from version 0 to version 1. For each entity element under the root, it
 * does three things in turn. It rewrites action definitions into their newer form, converts any
 * legacy web-services entries into service elements under the entity's services child, and then
 * adds each of the CREATE, READ, UPDATE and DELETE services that is still missing. The order
 * matters: the default services are created last, so they can see the converted ones by TYPE and
 * skip them instead of adding duplicates. Both service paths share the services child obtained
 * through getOrCreateChild.
 */
package com.ibm.tenx.db.metadata.upgrade;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.UndeclaredInputs;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.db.svc.DeleteService;
import com.ibm.tenx.db.svc.ReadService;
import com.ibm.tenx.db.svc.UpdateService;
import com.ibm.tenx.db.svc.impl.DefaultCreateService;
import com.ibm.tenx.db.svc.impl.DefaultDeleteService;
import com.ibm.tenx.db.svc.impl.DefaultReadService;
import com.ibm.tenx.db.svc.impl.DefaultUpdateService;

class UpgradeFrom000to001 extends MetadataUpgradeHandler {
    
    UpgradeFrom000to001() {
        // Registered under ENTITY, so the manager runs it on entity roots stored at version 0 and
        // records version 1 afterwards.
        super(MetadataType.ENTITY, 0, 1);
    }

    /**
     * Each direct child of the root is treated as one entity element. upgradeWebServices must run
     * before createDefaultServices, or the default services would be added first and the converted
     * ones would duplicate them.
     */
    protected void upgradeChild(Element entity) {
        upgradeActions(entity);
        upgradeWebServices(entity);
        createDefaultServices(entity);
    }
    
    private void upgradeActions(Element entity) {
        if (!entity.hasChild(EntityDefinition.ACTIONS.getName())) {
            return;
        }
        Element actions = entity.getChild(EntityDefinition.ACTIONS.getName());

        // The entity's class name feeds only the media type built at the end of the loop.
        String entityClassName = entity.getAttributeValue(EntityDefinition.CLASS_NAME.getName());
        String entitySimpleClassName = ClassUtil.getSimpleName(entityClassName);
        for (Element action : actions.getChildren()) {
            String name = getValue(action, ActionDefinition.NAME);
            String uriName = StringUtil.createJavaIdentifier(name, false).toLowerCase();
            setValue(action, ActionDefinition.URI_NAME, uriName);
            
            // The legacy class-name value is moved to INITIATOR before CLASS_NAME is overwritten
            // with the adapter class just below. Without this move, the action's own class would
            // be lost.
            String className = action.getAttributeValue("class-name");
            if (className != null) {
                action.removeAttribute("class-name");
                action.setValue(ActionDefinition.INITIATOR.getName(), className);
            }
            
            setValue(action, ActionDefinition.CLASS_NAME, "com.ibm.tenx.ws.WebServiceActionAdapter");
            
            // Only an absent description is filled in, using the action name; an existing
            // description is kept.
            if (getValue(action, ActionDefinition.DESCRIPTION) == null) {
                setValue(action, ActionDefinition.DESCRIPTION, name);
            }
            
            setValue(action, ActionDefinition.ENABLED, "true");
            setValue(action, ActionDefinition.INTERFACE, "com.ibm.tenx.ws.WebServiceAction");
            // For example, if the simple class name is Order and the URI name is approve, the
            // media type becomes application/vnd.ibm.tenx.order.approve.
            String mediaType = "application/vnd.ibm.tenx." + entitySimpleClassName.toLowerCase() + "." + uriName;
            setValue(action, ActionDefinition.MEDIA_TYPE, mediaType);
        }
    }
    
    private void upgradeWebServices(Element entity) {
        // Entities without legacy web services fall through to createDefaultServices, which
        // supplies all four services.
        if (!entity.hasChild("web-services")) {
            // If we don't have any web services at all, we just need to create some default services
            return;
        }

        String entityClassName = entity.getAttributeValue(EntityDefinition.CLASS_NAME.getName());
        String entitySimpleClassName = ClassUtil.getSimpleName(entityClassName);
        String entityPlural = entity.getAttributeValue(EntityDefinition.PLURAL.getName());
        // A plural declared on the entity wins; only when it is absent is one derived from the
        // simple class name.
        if (entityPlural == null) {
            entityPlural = StringUtil.getPlural(entitySimpleClassName);
        }
        
        Element webServices = entity.getChild("web-services");
        for (Element webService : webServices.getChildren()) {            
            // Entries with no type, or a type other than create, read, update or delete, are
            // skipped without producing a service. Matching ignores case, so "Read" and "READ"
            // both map to READ.
            String type = webService.getAttributeValue("type");
            if (type == null) {
                continue;
            }
            ServiceType serviceType = null;
            if (type.equalsIgnoreCase("create")) {
                serviceType = ServiceType.CREATE;
            } else if (type.equalsIgnoreCase("read")) {
                serviceType = ServiceType.READ;
            } else if (type.equalsIgnoreCase("update")) {
                serviceType = ServiceType.UPDATE;
            } else if (type.equalsIgnoreCase("delete")) {
                serviceType = ServiceType.DELETE;
            }
            if (serviceType == null) {
                continue;
            }
            
            String className = null;
            String description = null;
            // This reads the web service's own "enabled" value. The same value sets
            // both ENABLED and EXPOSE_AS_A_WEB_SERVICE, with "false" when it is absent.
            String enabled = webService.getAttributeValue("enabled");
            String interfaceClassName = null;
            String name = null;
            
            if (enabled == null) {
                enabled = "false";
            }
            String exposeAsWebService = enabled;
            
            switch (serviceType) {
                case CREATE:
                    name = "Create " + entitySimpleClassName;
                    description = "Service for creating new " + entityPlural + ".";
                    interfaceClassName = CreateService.class.getName();
                    className = DefaultCreateService.class.getName();
                    break;
                case READ:
                    // The READ name always uses the derived plural of the simple class name, even
                    // when the entity declares its own plural. The description uses entityPlural.
                    name = "Read " + StringUtil.getPlural(entitySimpleClassName);
                    description = "Service for reading " + entityPlural + ".";
                    interfaceClassName = ReadService.class.getName();
                    className = DefaultReadService.class.getName();
                    break;
                case UPDATE:
                    name = "Update " + entitySimpleClassName;
                    description = "Service for updating " + entityPlural + ".";
                    interfaceClassName = UpdateService.class.getName();
                    className = DefaultUpdateService.class.getName();
                    break;
                case DELETE:
                    name = "Delete " + entitySimpleClassName;
                    description = "Service for deleting " + entityPlural + ".";
                    interfaceClassName = DeleteService.class.getName();
                    className = DefaultDeleteService.class.getName();
                    break;
                // Cannot be reached here: by this point serviceType holds one of the four cases
                // above.
                default:
                    throw new BaseRuntimeException();
            }
            String uriName = StringUtil.createJavaIdentifier(name, false).toLowerCase();
            
            // Each recognised legacy entry appends a new service element, so two legacy entries of
            // the same type yield two services.
            Element services = entity.getOrCreateChild(EntityDefinition.SERVICES.getName());
            Element service = services.addChild(MetadataType.SERVICE.getName());
            setValue(service, ServiceDefinition.CLASS_NAME, className);
            setValue(service, ServiceDefinition.DESCRIPTION, description);
            setValue(service, ServiceDefinition.ENABLED, enabled);
            setValue(service, ServiceDefinition.EXPOSE_AS_A_WEB_SERVICE, exposeAsWebService);
            setValue(service, ServiceDefinition.INTERFACE, interfaceClassName);
            setValue(service, ServiceDefinition.MAX_ENTITIES, webService.getAttributeValue("max-entities"));
            setValue(service, ServiceDefinition.NAME, name);
            // TYPE is written as the enum name. This is the exact string createService later
            // compares against when it decides whether a default service already exists.
            setValue(service, ServiceDefinition.TYPE, serviceType.name());
            setValue(service, ServiceDefinition.URI_NAME, uriName);
            setValue(service, ServiceDefinition.WEB_SERVICE_CLASS_NAME, webService.getAttributeValue("class-name"));
            
            // Only UPDATE services get the version settings; REQUIRE_VERSION copies the legacy
            // attribute as it stands.
            if (serviceType == ServiceType.UPDATE) {
                setValue(service, ServiceDefinition.INCLUDE_VERSION, "true");
                setValue(service, ServiceDefinition.REQUIRE_VERSION, webService.getAttributeValue("require-version-for-updates"));
            }
            
            String allowUpdatesToNonExposedAttributes = webService.getAttributeValue("allow-updates-to-non-exposed-attributes");
            // Only the exact string "true" selects PROCESS_IGNORE; an absent value, "TRUE" or any
            // other value gives THROW.
            if (allowUpdatesToNonExposedAttributes == null || !allowUpdatesToNonExposedAttributes.equals("true")) {
                setValue(service, ServiceDefinition.UNDECLARED_INPUTS, UndeclaredInputs.THROW.name());
            } else {
                setValue(service, ServiceDefinition.UNDECLARED_INPUTS, UndeclaredInputs.PROCESS_IGNORE.name());
            }

            if (webService.hasChild("attributes")) {
                Element wsAttributes = webService.getChild("attributes");
                // A READ service lists its attributes as one string joined with ", ". For example,
                // entries name and address.city give "name, address.city".
                if (serviceType == ServiceType.READ) {
                    StringBuffer exposedAttributes = new StringBuffer();
                    for (Element wsAttribute : wsAttributes.getChildren()) {
                        String attributeName = wsAttribute.getAttributeValue("attribute");
                        if (exposedAttributes.length() > 0) {
                            exposedAttributes.append(", ");
                        }
                        exposedAttributes.append(attributeName);
                    }
                    setValue(service, ServiceDefinition.EXPOSED_ATTRIBUTES, exposedAttributes.toString());
                } else {
                    // Other types turn each legacy attribute into a derived input element named
                    // after the text following its last dot. For example, address.city on entity
                    // Order gives input city with mapping entity.Order.address.city, and the
                    // sequence lists the short names in order.
                    Element inputs = service.getOrCreateChild(ServiceDefinition.INPUTS.getName());
                    StringBuffer inputSequence = new StringBuffer();
                    for (Element wsAttribute : wsAttributes.getChildren()) {
                        String attributeName = wsAttribute.getAttributeValue("attribute");
                        String lastAttributeName = attributeName;
                        int index = attributeName.lastIndexOf(".");
                        if (index != -1) {
                            lastAttributeName = attributeName.substring(index + 1);
                        }
                        Element input = inputs.addChild(MetadataType.ATTRIBUTE.getName());
                        setValue(input, AttributeDefinition.MAPPING, "entity." + entitySimpleClassName + "." + attributeName);
                        setValue(input, AttributeDefinition.MAPPING_TYPE, MappingType.DERIVED.name());
                        setValue(input, AttributeDefinition.NAME, lastAttributeName);
                        
                        if (inputSequence.length() > 0) {
                            inputSequence.append(", ");
                        }
                        inputSequence.append(lastAttributeName);
                    }
                    setValue(service, ServiceDefinition.INPUT_SEQUENCE, inputSequence.toString());
                }
            }
        }
        
        // The legacy child is removed only after the loop has read it all; its data now lives
        // under the services child.
        entity.removeChild("web-services");
    }
    
    /**
     * Uses the same plural fallback as upgradeWebServices. It then asks for all four service types
     * in turn, and createService skips each one that already exists.
     */
    private void createDefaultServices(Element entity) {
        String entityClassName = entity.getAttributeValue(EntityDefinition.CLASS_NAME.getName());
        String entitySimpleClassName = ClassUtil.getSimpleName(entityClassName);
        String entityPlural = entity.getAttributeValue(EntityDefinition.PLURAL.getName());
        if (entityPlural == null) {
            entityPlural = StringUtil.getPlural(entitySimpleClassName);
        }
        createDefaultService(entity, entitySimpleClassName, entityPlural, ServiceType.CREATE);
        createDefaultService(entity, entitySimpleClassName, entityPlural, ServiceType.READ);
        createDefaultService(entity, entitySimpleClassName, entityPlural, ServiceType.UPDATE);
        createDefaultService(entity, entitySimpleClassName, entityPlural, ServiceType.DELETE);
    }
    
    /**
     * The default branch is not reached by createDefaultServices, which passes only the four
     * handled types.
     */
    private void createDefaultService(Element entity, String entitySimpleClassName, String entityPlural, ServiceType type) {
        switch (type) {
            case CREATE:
                createService(entity, "Create " + entitySimpleClassName, CreateService.class, DefaultCreateService.class,
                              "Service for creating new " + entityPlural + ".", type);
                break;
            case READ:
                // Here the READ name uses entityPlural, so a declared plural appears in the name,
                // unlike READ services converted from web services.
                createService(entity, "Read " + entityPlural, ReadService.class, DefaultReadService.class,
                              "Service for reading " + entityPlural + ".", type);
                
                break;
            case UPDATE:
                createService(entity, "Update " + entitySimpleClassName, UpdateService.class, DefaultUpdateService.class,
                              "Service for updating " + entityPlural + ".", type);
                break;
            case DELETE:
                createService(entity, "Delete " + entitySimpleClassName, DeleteService.class, DefaultDeleteService.class,
                              "Service for deleting " + entityPlural + ".", type);
                break;
            default:
                throw new BaseRuntimeException();
        }
    }
    
    private void createService(Element entity, String name, Class<?> interfaceClass, Class<?> implClass,
                               String description, ServiceType type) {
      
        // The services child may already hold services converted by upgradeWebServices or written
        // in the source metadata.
        Element services = entity.getOrCreateChild(EntityDefinition.SERVICES.getName());
        
        // See if we already have this service type
        for (Element service : services.getChildren()) {
            // A service counts as present when its TYPE equals the enum name exactly. For example,
            // if only a legacy read service was converted, this method adds CREATE, UPDATE and
            // DELETE and skips READ.
            String serviceType = service.getAttributeValue(ServiceDefinition.TYPE.getName());
            if (serviceType != null && serviceType.equals(type.name())){
                return;
            }
        }

        String uriName = StringUtil.createJavaIdentifier(name, false).toLowerCase();
        
        Element service = services.addChild(MetadataType.SERVICE.getName());
        setValue(service, ServiceDefinition.CLASS_NAME, implClass.getName());
        setValue(service, ServiceDefinition.DESCRIPTION, description);
        // Default services are always enabled, while converted ones default to "false" when the
        // legacy flag is absent. EXPOSE_AS_A_WEB_SERVICE is not set here at all.
        setValue(service, ServiceDefinition.ENABLED, "true");
        setValue(service, ServiceDefinition.INTERFACE, interfaceClass.getName());
        setValue(service, ServiceDefinition.NAME, name);
        setValue(service, ServiceDefinition.TYPE, type.name());
        setValue(service, ServiceDefinition.URI_NAME, uriName);
        
        // Read services leave undeclared inputs unset, delete services ignore them,
        // and all others process what they can and ignore the rest.
        switch (type) {
            case READ:
                break;
            case DELETE:
                setValue(service, ServiceDefinition.UNDECLARED_INPUTS, UndeclaredInputs.IGNORE.name());
                break;
            default:
                setValue(service, ServiceDefinition.UNDECLARED_INPUTS, UndeclaredInputs.PROCESS_IGNORE.name());
                break;
        }
    }
}
