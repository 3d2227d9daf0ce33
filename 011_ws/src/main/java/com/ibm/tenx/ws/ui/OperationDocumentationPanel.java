/*
 * Builds a documentation panel for one web-service operation of an entity: its HTTP method, its
 * URL or candidate URLs, description, Accept header, preconditions, granting roles, inputs and
 * response. The constructor drives everything, calling the section builders in display order and
 * adding each result to one vertical content panel. Inputs and response sit in collapsible panels
 * that start open only when their row count is at most MAX_EXPANDED_TABLE_SIZE or the page
 * parameter expandServices is true. The inner tables are non-static, so each row calls back into
 * the outer panel's getAttributeName, getTypeName and getAttributeDescription, letting a subclass
 * that overrides those hooks change every table row.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.format.BooleanFormat;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.ui.RequestMethodLabel;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HeaderPanel;
import com.ibm.tenx.ui.Heading;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OperationDocumentationPanel extends HeaderPanel
{
    /**
     * Read only through getOperationDefinition; the constructor itself works from its opDefn
     * argument.
     */
    private final OperationDefinition _operationDefinition;

    // Maximum number of rows to show in a detailed table. For a table with
    // a number of rows greater than this, we'll show a collapsed section.
    private static final int MAX_EXPANDED_TABLE_SIZE = 8;

    /**
     * entityDefn is the entity the operation belongs to: it is the target of the role permission
     * checks, supplies attributes when inputs or outputs are inferred, and gives the base URL
     * handed to OperationLinks.
     */
    public OperationDocumentationPanel(EntityDefinition entityDefn, OperationDefinition opDefn)
    {
        // The header panel is keyed by the raw operation name, while the visible title goes
        // through getOperationName, so a subclass override changes only the title.
        super(opDefn.getName());
        setTitle(getOperationName(opDefn));
        _operationDefinition = opDefn;

        VerticalPanel content = new VerticalPanel();
        content.addStyle(Style.CONTENT);

        HorizontalPanel hp = new HorizontalPanel();
        // Services map their CRUD type to an HTTP verb (CREATE to POST, READ to GET, UPDATE to
        // PUT, DELETE to DELETE); any other service type aborts construction with a
        // BaseRuntimeException, and non-service operations are always shown as POST.
        if(opDefn instanceof ServiceDefinition)
        {
            switch(((ServiceDefinition)opDefn).getType())
            {
                case CREATE:
                    hp.add(new RequestMethodLabel(RequestMethod.POST));
                    break;
                case READ:
                    hp.add(new RequestMethodLabel(RequestMethod.GET));
                    break;
                case UPDATE:
                    hp.add(new RequestMethodLabel(RequestMethod.PUT));
                    break;
                case DELETE:
                    hp.add(new RequestMethodLabel(RequestMethod.DELETE));
                    break;
                default:
                    throw new BaseRuntimeException();
            }
        }
        else
        {
            hp.add(new RequestMethodLabel(RequestMethod.POST));
        }
        // Index 0 is the method label in every branch above, because it is added before any link.
        hp.setVerticalAlignment(hp.getComponent(0), VerticalAlignment.MIDDLE);
        // The servlet URL of the current web app context is the base for every URL built below,
        // including the entity URL passed to OperationLinks.
        URL context = WebAppContext.currentWebAppContext().getServletURL();
        // A directly exposed operation has one URL; one exposed through a parent can be reached
        // along several reference paths, so each candidate URL gets its own left-aligned line in a
        // vertical panel.
        if(!opDefn.isExposedThroughParent())
        {
            URL url = opDefn.getURL(context);
            Component link = getUrlLink(opDefn, url);
            link.addStyle(Style.URL);
            hp.add(link);
            hp.setVerticalAlignment(link, VerticalAlignment.MIDDLE);
        }
        else
        {
            VerticalPanel p = new VerticalPanel(5);
            Set<EntityDefinition> entityDefns = new LinkedHashSet<>();
            // Placeholder used when the entity's default read service has no unique attribute;
            // otherwise that attribute's name, as returned by getAttributeName, replaces it.
            String id = ":id";
            Attribute idAttribute = entityDefn.getDefaultReadServiceDefinition().getUniqueAttribute();
            if(idAttribute != null)
            {
                id = getAttributeName(idAttribute);
            }

            // The trailing record segment is kept only for update, delete and non-service
            // operations; create and read start from an empty suffix, so their paths end at the
            // collection segment.
            String buffer = "";
            if(opDefn instanceof ServiceDefinition)
            {
                ServiceDefinition svc = (ServiceDefinition)opDefn;
                if(svc.isUpdate() || svc.isDelete())
                {
                    buffer = id;
                }
            }
            else
            {
                buffer = id;
            }
            // The visited set starts empty and is shared with every recursive call of the walk,
            // which adds and removes entities as it goes.
            List<String> possibleURLs = getOperationURLThroughParent(entityDefn, context, entityDefns, buffer, opDefn);

            for(String url : possibleURLs)
            {
                Component link;
                try
                {
                    // The walk returns plain strings, so each is parsed back into a URL; a
                    // malformed one stops construction, wrapped in a BaseRuntimeException.
                    link = getUrlLink(opDefn, new URL(url));
                }
                catch(MalformedURLException e)
                {
                    throw new BaseRuntimeException(e);
                }
                link.addStyle(Style.URL);
                p.add(link);
                p.setHorizontalAlignment(link, HorizontalAlignment.LEFT);
            }
            hp.add(p);
            hp.setVerticalAlignment(p, VerticalAlignment.MIDDLE);
        }
        content.add(hp);

        String description = StringUtil.toString(opDefn.getDescription());

        // When StringUtil.toString yields null for the description, a fallback message is shown
        // naming the operation's type name in lower case.
        if(description == null)
        {
            description = WebServiceMessages.NO_DESCRIPTION_OF_THIS_X_IS_AVAILABLE.args(opDefn.getTypeName().toLowerCase()).translate();
        }
        HTML html = new HTML(description);
        html.addStyle(Style.DESCRIPTION);
        content.add(html);
        // The required-headers section with the Accept media type appears only for services that
        // are neither default nor custom; actions and default or custom services get no such
        // section.
        if((opDefn instanceof ServiceDefinition && !((ServiceDefinition)opDefn).isDefault()
                && !((ServiceDefinition)opDefn).isCustom()))
        {
            content.add(new Heading(MetadataMessages.HEADERS_REQUIRED, 2));
            HTML accept = new HTML("<strong>Accept:</strong> " + opDefn.getMediaType());
            accept.addStyle(Style.DESCRIPTION);
            content.add(accept);
        }
        content.add(new Heading(MetadataMessages.PRECONDITIONS, 2));
        content.add(getPrecondition(opDefn));

        // getSecurity returns null when no role grants the operation, so the Security heading is
        // left out instead of shown above an empty section.
        Component security = getSecurity(entityDefn, opDefn);
        if(security != null)
        {
            content.add(new Heading(MetadataMessages.SECURITY, 2));
            content.add(security);
        }

        content.add(getInput(entityDefn, opDefn));
        content.add(getResponse(entityDefn, opDefn));
        String url = entityDefn.getURL(context).toExternalForm();
        // OperationLinks receives the entity's own URL, not the operation's URL built above.
        content.add(new OperationLinks(opDefn, url));

        setContent(content);
    }

    /**
     * Override hook; attribute names in the URLs, table rows and default descriptions all pass
     * through it.
     */
    protected String getAttributeName(Attribute input)
    {
        return input.getName();
    }

    /**
     * Override hook for type names shown in table type columns, default descriptions and response
     * messages.
     */
    protected String getTypeName(Type type)
    {
        return type.getName();
    }
    protected String getOperationName(OperationDefinition operationDefn)
    {
        return operationDefn.getName();
    }

    /**
     * Only a non-custom read service, while the interactive console is enabled, becomes a
     * hyperlink opening in a new window (target _blank); every other operation shows its URL as
     * plain label text.
     */
    protected Component getUrlLink(OperationDefinition opDefn, URL url)
    {
        Component link;
        if(SystemProperties.getInstance().isInteractiveConsoleEnabled() && opDefn instanceof ServiceDefinition
                && ((ServiceDefinition)opDefn).isRead() && !((ServiceDefinition)opDefn).isCustom())
        {
            link = new Hyperlink(url.toExternalForm(), url);
            ((Hyperlink)link).setTarget("_blank");
        }
        else
        {
            link = new Label(url.toExternalForm());
        }
        return link;
    }

    /**
     * A written precondition description wins; otherwise the precondition expression's toString is
     * shown as a single bold bullet after a translated lead-in, and a missing expression yields
     * the translated "none" text.
     */
    protected Component getPrecondition(OperationDefinition opDefn)
    {
        StringBuffer sb = new StringBuffer();
        if(StringUtil.toString(opDefn.getPreconditionDescription()) != null)
        {
            sb.append(opDefn.getPreconditionDescription());
        }
        else
        {
            Expression precondition = null;
            if(opDefn instanceof ActionDefinition)
            {
                // Actions are asked through their own two-argument overload, other operations
                // through the one-argument form; both pass false as the first argument.
                precondition = ((ActionDefinition)opDefn).getPrecondition(false, true);
            }
            else
            {
                precondition = opDefn.getPrecondition(false);
            }
            if(precondition == null)
            {
                sb.append(UIMessages.NONE.translate());
            }
            else
            {
                sb.append(WebServiceMessages.THE_FOLLOWING_CONDITIONS_MUST_BE_MET.translate());
                sb.append("<strong><ul><li>");
                sb.append(precondition.toString());
                sb.append("</li></ul></strong>");
            }
        }

        HTML html = new HTML(sb.toString());
        html.addStyle(Style.DESCRIPTION);
        return html;
    }

    /**
     * Returns null when there is no written security description and no role grants the operation;
     * the constructor relies on that null to drop the heading.
     */
    protected Component getSecurity(EntityDefinition entityDefn, OperationDefinition opDefn)
    {
        StringBuffer sb = new StringBuffer();
        if(StringUtil.toString(opDefn.getSecurityDescription()) != null)
        {
            sb.append(opDefn.getSecurityDescription());
        }
        else
        {
            List<RoleDefinition> rolesGrantingOp = new ArrayList<>();
            // Services are checked against the role's CRUD permission on the entity that matches
            // the service type, actions through isGranted; a null answer, including service types
            // outside the four CRUD cases, counts as not granted.
            for(RoleDefinition roleDefn : MetadataManager.getInstance().getRoles())
            {
                Boolean granted = null;
                if(opDefn instanceof ServiceDefinition)
                {
                    switch(((ServiceDefinition)opDefn).getType())
                    {
                        case CREATE:
                            granted = roleDefn.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.CREATE, true);
                            break;
                        case READ:
                            granted = roleDefn.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.READ, true);
                            break;
                        case UPDATE:
                            granted = roleDefn.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.UPDATE, true);
                            break;
                        case DELETE:
                            granted = roleDefn.getBooleanPermission(entityDefn, RolePermissionDefinition.Permission.DELETE, true);
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    granted = roleDefn.isGranted(opDefn, true);
                }

                if(granted != null && granted.booleanValue() == true)
                {
                    rolesGrantingOp.add(roleDefn);
                }
            }

            if(rolesGrantingOp.isEmpty())
            {
                // don't show security for operations which don't require security.
                return null;
            }
            else
            {
                // The lead-in message is followed by a bold bullet list holding one item per
                // granting role.
                sb.append(WebServiceMessages.YOU_MUST_BE_A_MEMBER_OF_ROLE.translate() + "\n");
                sb.append("<strong><ul>\n");
                // Sorting by RoleDefinition's natural order makes the list independent of the
                // order MetadataManager returns roles in; each role name is inserted as is into an
                // HTML list item.
                Collections.sort(rolesGrantingOp);
                for(RoleDefinition roleDefn : rolesGrantingOp)
                {
                    sb.append("<li>");
                    sb.append(roleDefn.getName());
                    sb.append("</li>\n");
                }
                sb.append("</ul></strong>");
            }
        }

        HTML html = new HTML(sb.toString());
        html.addStyle(Style.DESCRIPTION);
        return html;
    }

    /**
     * Produces one of three bodies: a no-input message, a single inputs table, or declared and
     * optional tables when input expressions are enabled; each is wrapped in a collapsible Inputs
     * panel.
     */
    protected Component getInput(EntityDefinition entityDefn, OperationDefinition opDefn)
    {
        boolean expanded = true;

        List<Attribute> inputs = opDefn.getInputsInOrder(true);
        Component content;
        boolean showRequiredFieldIndicators = true;
        // Default-implementation services with no declared inputs get inferred ones: editable
        // attributes for create and update, searchable attributes for read, while delete stays
        // empty and so shows the no-input message.
        if(opDefn instanceof ServiceDefinition && opDefn.isDefaultImplementation())
        {
            if(inputs.isEmpty())
            {
                switch(((ServiceDefinition)opDefn).getType())
                {
                    case CREATE:
                    case UPDATE:
                        for(Attribute att : entityDefn.getAttributes())
                        {
                            if(att.isEditable())
                            {
                                inputs.add(att);
                            }
                        }
                        break;
                    case READ:
                        for(Attribute att : entityDefn.getAttributes())
                        {
                            if(att.isSearchable())
                            {
                                inputs.add(att);
                            }
                        }
                        // Inferred read inputs are listed without required markers or the required
                        // flag.
                        showRequiredFieldIndicators = false;
                        break;
                }
            }
        }
        if(inputs.isEmpty())
        {
            content = new Label(WebServiceMessages.THIS_SERVICE_DOES_NOT_ACCEPT_ANY_INPUT, Style.DESCRIPTION);
        }
        else if(opDefn.isInputExpressionEnabled())
        {
            // Declared inputs first, followed by the searchable attributes that may optionally be given.
            VerticalPanel panel = new VerticalPanel();

            Heading heading = new Heading(MetadataMessages.DECLARED_INPUTS, 3);
            heading.addStyle("InputHeading");
            panel.add(heading);
            
            panel.add(new InputsTable(entityDefn, inputs, showRequiredFieldIndicators, false));

            heading = new Heading(MetadataMessages.OPTIONAL_INPUTS, 3);
            heading.addStyle("InputHeading");
            panel.add(heading);

            List<Attribute> optionalInputs = new ArrayList<>();
            // Groups exposed searchable attributes by their first link: a chain keys on its first
            // attribute and a plain attribute keys on itself, so chains customer.name and
            // customer.city both land in the set under customer.
            Map<Attribute, Set<Attribute>> exposedAttributes = new HashMap<>();
            if(opDefn instanceof ServiceDefinition)
            {
                for(Attribute attr : ((ServiceDefinition)opDefn).getExposedAttributes())
                {
                    if(attr.isSearchable())
                    {
                        Attribute key;
                        if(attr instanceof AttributeChain)
                        {
                            key = ((AttributeChain)attr).getAttributes(false).get(0);
                        }
                        else
                        {
                            key = attr;
                        }
                        Set<Attribute> attrs = exposedAttributes.containsKey(key) ? exposedAttributes.get(key) : new HashSet<Attribute>();
                        attrs.add(attr);
                        exposedAttributes.put(key, attrs);
                    }
                }
            }

            for(Attribute attribute : entityDefn.getAttributes())
            {
                // With no exposed attributes, every searchable entity attribute not already
                // declared is optional; otherwise only entity attributes that key a group qualify,
                // and each is replaced by all attributes of its group, so customer yields the rows
                // customer.name and customer.city.
                boolean exposed = exposedAttributes.isEmpty() || exposedAttributes.containsKey(attribute);
                if(attribute.isSearchable() && exposed && !inputs.contains(attribute))
                {
                    if(exposedAttributes.isEmpty())
                    {
                        optionalInputs.add(attribute);
                    }
                    else
                    {
                        for(Attribute exposedAttr : exposedAttributes.get(attribute))
                        {
                            optionalInputs.add(exposedAttr);
                        }
                    }
                }
            }
            // The optional table passes recurse=true, so entity-typed and collection attributes
            // expand into sub-entity rows, and it never shows required markers.
            panel.add(new InputsTable(entityDefn, optionalInputs, false, true));

            content = panel;

            // Counts are taken before any recursive rows are added; for example 5 declared plus 4
            // optional gives 9, above 8, so the panel starts collapsed, while 3 plus 5 gives 8 and
            // stays open.
            expanded = (inputs.size() + optionalInputs.size()) <= MAX_EXPANDED_TABLE_SIZE;
        }
        else
        {
            content = new InputsTable(entityDefn, inputs, showRequiredFieldIndicators, false);
            // For example 8 inputs still start expanded, 9 start collapsed unless expandServices
            // is true.
            expanded = inputs.size() <= MAX_EXPANDED_TABLE_SIZE;
        }

        return getCollapsablePanel(MetadataMessages.INPUTS, content, expanded);
    }

    protected Component getResponse(EntityDefinition entityDefn, OperationDefinition opDefn)
    {
        boolean expanded = true;
        Component content;
        // A written response description replaces all generated response text for any kind of
        // operation.
        if(StringUtil.toString(opDefn.getResponseDescription()) != null)
        {
            content = new HTML(opDefn.getResponseDescription());
            content.addStyle(Style.DESCRIPTION);
        }
        else if(opDefn instanceof ServiceDefinition)
        {
            switch(((ServiceDefinition)opDefn).getType())
            {
                case CREATE:
                    content = new Label(WebServiceMessages.CREATE_OUTPUT_DESCRIPTION.args(getTypeName(entityDefn)), Style.DESCRIPTION);
                    break;
                case READ:
                    VerticalPanel panel = new VerticalPanel();
                    panel.add(new Label(WebServiceMessages.READ_OUTPUT_DESCRIPTION.args(entityDefn.getPlural()), Style.DESCRIPTION));
                    List<Attribute> exposedAttributes = new ArrayList<>();
                    for(Attribute exposedAttribute : ((ServiceDefinition)opDefn).getExposedAttributes())
                    {
                        exposedAttributes.add(exposedAttribute);
                    }
                    // An empty exposed list means the whole entity is returned; attributes whose
                    // name contains "password" in any case, whose default field type is PASSWORD,
                    // or that are named exactly "_from" are left out of the table.
                    if(exposedAttributes.isEmpty())
                    {
                        // If no attributes are exposed, we're exposing the whole
                        // entity. Let's filter the password fields out.
                        for(Attribute attribute : entityDefn.getAttributes())
                        {
                            if(attribute.getName().toLowerCase().indexOf("password") == -1
                                    && attribute.getDefaultFieldType() != FieldType.PASSWORD
                                    && !attribute.getName().equals("_from"))
                            {
                                exposedAttributes.add(attribute);
                            }
                        }
                    }
                    // Only the read case can start collapsed; every other response keeps expanded
                    // at true.
                    expanded = exposedAttributes.size() <= MAX_EXPANDED_TABLE_SIZE;

                    panel.add(new ExposedAttributesTable(entityDefn, exposedAttributes));

                    content = panel;
                    break;
                case UPDATE:
                    content = new Label(WebServiceMessages.UPDATE_OUTPUT_DESCRIPTION.args(entityDefn.getPlural()), Style.DESCRIPTION);
                    break;
                case DELETE:
                    content = new Label(WebServiceMessages.DELETE_OUTPUT_DESCRIPTION.args(entityDefn.getPlural()), Style.DESCRIPTION);
                    break;
                default:
                    throw new BaseRuntimeException();
            }
        }
        else
        {
            // Any operation that is not a ServiceDefinition is treated as an ActionDefinition
            // here; a null output type selects the void-output message.
            Type output = ((ActionDefinition)opDefn).getOutput();
            if(output == null)
            {
                content = new Label(WebServiceMessages.VOID_ACTION_OUTPUT_DESCRIPTION, Style.DESCRIPTION);
            }
            else
            {
                content = new Label(WebServiceMessages.ACTION_OUTPUT_DESCRIPTION.args(getTypeName(output)), Style.DESCRIPTION);
            }
        }
        return getCollapsablePanel(AppMessages.RESPONSE, content, expanded);
    }

    /**
     * Wraps content under a level-2 heading; Boolean.valueOf on the expandServices page parameter
     * is true only for "true" in any letter case and false when the parameter is absent, so the
     * parameter can force panels open but never closed.
     */
    private CollapsablePanel getCollapsablePanel(Message title, Component content, boolean initiallyExpanded)
    {
        boolean expandRequested = Boolean.valueOf(getPage().getParameter("expandServices"));
        Heading heading = new Heading(title, 2 );
        heading.addStyle("CollapsibleHeading");

        boolean expand = initiallyExpanded || expandRequested;
        CollapsablePanel panel = new CollapsablePanel(heading, content, expand);
        return panel;
    }

    protected OperationDefinition getOperationDefinition()
    {
        return _operationDefinition;
    }

    /**
     * Builds HTML text in up to four parts: base text, a constrained-value list, a date-format
     * note and a currency note; for example a description "Order state" with constrained value
     * OPEN displayed as Open yields "Order state<br/>\n<ul>\n<li><strong>OPEN</strong>
     * (Open)</li>\n</ul>\n".
     */
    protected String getAttributeDescription(EntityDefinition entityDefn, Attribute attribute)
    {
        String entityName = getTypeName(entityDefn).toLowerCase();
        StringBuffer sb = new StringBuffer();
        if(attribute.getDescription() == null)
        {
            // Without a written description, audit-role attributes get a stock sentence naming the
            // entity in lower case; any other attribute gets a "the X's Y" sentence from its
            // declaring type and label, or just its name when it has no declaring type.
            switch(attribute.getRole())
            {
                case CREATED_BY:
                    sb.append(MetadataMessages.CREATED_BY_DESCRIPTION.args(entityName).translate());
                    break;
                case CREATION_DATE:
                    sb.append(MetadataMessages.CREATION_DATE_DESCRIPTION.args(entityName).translate());
                    break;
                case MODIFIED_BY:
                    sb.append(MetadataMessages.MODIFIED_BY_DESCRIPTION.args(entityName).translate());
                    break;
                case MODIFICATION_DATE:
                    sb.append(MetadataMessages.MODIFICATION_DATE_DESCRIPTION.args(entityName).translate());
                    break;
                case VERSION_IDENTIFIER:
                    sb.append(MetadataMessages.VERSION_IDENTIFIER_DESCRIPTION.args(entityName).translate());
                    break;
                default:
                    try
                    {
                        if(attribute.getDeclaredBy() != null)
                        {
                            sb.append(MetadataMessages.THE_XS_Y.args(getTypeName(attribute.getDeclaredBy()), attribute.getLabel()).translate());
                        }
                        else
                        {
                            sb.append(getAttributeName(attribute));
                        }
                    }
                    catch(Throwable e)
                    {
                        // the description is simply left without a default text
                    }
                    break;
            }
        }
        else
        {
            // Only a null description triggers the default text, so a blank written description is
            // kept, trimmed to empty.
            sb.append(attribute.getDescription().trim());
        }
        // The value list follows either a written or a default text; boolean attributes are
        // skipped even when they are constrained.
        if(!attribute.isBoolean() && attribute.isConstrained())
        {
            sb.append("<br/>\n");
            sb.append("<ul>\n");
            for(ConstrainedValue constrainedValue : attribute.getConstrainedValues())
            {
                sb.append("<li><strong>");
                sb.append(constrainedValue.getCode() + "</strong> (");
                sb.append(constrainedValue.getDisplay());
                sb.append(")</li>\n");
            }
            sb.append("</ul>\n");
        }

        // The date note depends on a system property and is prefixed with two spaces, the currency
        // note with one.
        if(attribute.isDate() && SystemProperties.getInstance().shouldAppendDateFormatInDateAttributeAPIDocumentation())
        {
            sb.append("  " + WebServiceMessages.DATE_FORMAT_DESCRIPTION.translate());
        }
        if(attribute.isCurrencyValue())
        {
            sb.append(" " + WebServiceMessages.CURRENCY_VALUE_DESCRIPTION.translate());
        }
        return sb.toString();
    }

    /**
     * Four-column table of input name, description, type and required flag; paging bars, selection
     * and sorting are turned off, and rows come from getInputRows.
     */
    protected class InputsTable extends Table
    {
        private InputsTable(EntityDefinition entityDefn, List<Attribute> inputs, boolean showRequiredFieldIndicators, boolean recurse)
        {
            super(Table.Actions.NONE, false);
            addStyle(Style.COLUMN_OUTLINES);
            addStyle(Style.ROW_OUTLINES);
            removeStyle(Style.ROW_STRIPING);
            setPageSize(0);
            setPagingBarsVisible(false);
            setSelectable(false);
            setSortable(false);
            setMinColumnWidth(95);

            addColumn("input", MetadataMessages.INPUT);
            addColumn("description", MetadataMessages.DESCRIPTION);
            addColumn("type", MetadataMessages.TYPE);
            addColumn("required", MetadataMessages.REQUIRED);
            getColumn("required").setFormat(new BooleanFormat());
            getColumn("description").setNullText("");

            setRows(getInputRows(entityDefn, inputs, showRequiredFieldIndicators, recurse, null));
        }

        /**
         * Each input yields one row; when recurse is set, an input whose type is an entity, or a
         * collection with an element type, is followed by rows for that sub-entity's searchable
         * attributes, each named as a path appended to the parent input.
         */
        private List<TableRow> getInputRows(EntityDefinition entityDefn, List<Attribute> inputs, boolean showRequiredFieldIndicators, boolean recurse, Collection<EntityDefinition> entitiesToIgnore)
        {
            List<TableRow> rows = new ArrayList<>();
            // The first call creates the visited set and the same set is passed down; entities are
            // added and never removed, so each entity expands at most once per table, which ends
            // cycles such as Order to Customer to Order and also stops a second input of an
            // already expanded type from expanding.
            if(entitiesToIgnore == null)
            {
                entitiesToIgnore = new HashSet<>();
            }
            entitiesToIgnore.add(entityDefn);

            for(Attribute input : inputs)
            {
                String inputName = getAttributeName(input);

                DefaultTableRow row = new DefaultTableRow(inputName);

                StringBuffer sb = new StringBuffer();
                sb.append("<strong>");
                if(input.isRequired() && showRequiredFieldIndicators)
                {
                    sb.append("<span class=\"" + Style.REQUIRED_FIELD_INDICATOR + "\">*</span>");
                }
                sb.append(inputName);
                sb.append("</strong>");

                row.setValue("input", new HTML(sb.toString()));
                row.setValue("description", new HTML(getAttributeDescription(entityDefn, input)));
                row.setValue("type", getTypeName(input.getType()));
                // Required is set only when indicators are shown, so getStyle highlights exactly
                // the rows that carry the star.
                row.setValue("required", input.isRequired() && showRequiredFieldIndicators);

                rows.add(row);

                if(recurse && (input.getType() instanceof EntityDefinition
                        || (input.isCollection() && input.getElementType() != null)))
                {
                    EntityDefinition subEntity = (input.getType() instanceof EntityDefinition) ? (EntityDefinition)input.getType() : input.getElementType();

                    List<Attribute> exposedAttributes = new ArrayList<>();
                    // When the sub-entity has a default read service that exposes attributes, only
                    // those are listed; when it has none or exposes nothing, every searchable
                    // attribute is.
                    ServiceDefinition subEntityRead = subEntity.getDefaultReadServiceDefinition(true);
                    if(subEntityRead != null)
                    {
                        exposedAttributes = subEntityRead.getExposedAttributes();
                    }

                    if(!entitiesToIgnore.contains(subEntity))
                    {
                        List<Attribute> subEntityInputs = new ArrayList<>();
                        for(Attribute attribute : subEntity.getAttributes())
                        {
                            boolean exposed = exposedAttributes.isEmpty() || exposedAttributes.contains(attribute);
                            if(attribute.isSearchable() && exposed)
                            {
                                subEntityInputs.add(input.append(attribute));
                            }
                        }
                        rows.addAll(getInputRows(subEntity, subEntityInputs, showRequiredFieldIndicators, recurse, entitiesToIgnore));
                    }
                }
            }

            return rows;
        }

        @Override
        public String getStyle(TableRow row)
        {
            // getInputRows stores a boolean under "required" in every row it builds, so this cast
            // unboxes a non-null value.
            if((Boolean)row.getValue("required"))
            {
                return Style.REQUIRED.name();
            }
            else
            {
                return super.getStyle(row);
            }
        }
    }

    /**
     * Response table for read services, with field, description and type columns; unlike
     * InputsTable it has no required column and no recursion.
     */
    protected class ExposedAttributesTable extends Table
    {
        private ExposedAttributesTable(EntityDefinition entityDefn, List<Attribute> exposedAttributes)
        {
            super(Table.Actions.NONE, false);
            addStyle(Style.COLUMN_OUTLINES);
            addStyle(Style.ROW_OUTLINES);
            removeStyle(Style.ROW_STRIPING);
            setPageSize(0);
            setPagingBarsVisible(false);
            setSelectable(false);
            setSortable(false);
            setMinColumnWidth(95);

            addColumn("field", MetadataMessages.FIELD);
            addColumn("description", MetadataMessages.DESCRIPTION);
            addColumn("type", MetadataMessages.TYPE);
            getColumn("description").setNullText("");

            List<TableRow> rows = new ArrayList<>();

            for(Attribute exposedAttribute : exposedAttributes)
            {
                String exposedAttName = getAttributeName(exposedAttribute);

                DefaultTableRow row = new DefaultTableRow(exposedAttName);

                StringBuffer sb = new StringBuffer();
                sb.append("<strong>");
                sb.append(exposedAttName);
                sb.append("</strong>");

                row.setValue("field", new HTML(sb.toString()));
                row.setValue("description", new HTML(getAttributeDescription(entityDefn, exposedAttribute)));
                row.setValue("type", getTypeName(exposedAttribute.getType()));

                rows.add(row);
            }
            setRows(rows);
        }
    }

    /**
     * Walks the entity's reference attributes toward top-level parents, collecting one complete
     * URL string per reachable path; buffer holds the path built so far below the current entity.
     */
    private List<String> getOperationURLThroughParent(EntityDefinition entityDefn,
            URL context, Set<EntityDefinition> entityDefns, String buffer, OperationDefinition opDefn)
    {
        List<String> possibleURLs = new ArrayList<>();
        String suffix = buffer;
        for(Attribute att : entityDefn.getPossibleReferenceAttributes())
        {
            EntityDefinition current = entityDefn;
            entityDefns.add(current);
            EntityDefinition entity = current;
            // current now names the parent entity that declares the reference attribute.
            current = att.getDeclaredBy();

            // The parent's record segment uses the parent's unique attribute name when its default
            // read service has one, else ":id".
            String parentId = ":id"+"/";
            String attName = getAttributeName(att);;
            if(current.getDefaultReadServiceDefinition().getUniqueAttribute() != null)
            {
                Attribute uniqueAtt = current.getDefaultReadServiceDefinition().getUniqueAttribute();
                parentId = ":"+getAttributeName(uniqueAtt)+"/";
            }

            // A parent already in the visited set, such as an entity referencing itself, closes
            // the path with the entity's own URL plus the buffer.
            if(entityDefns.contains(current))
            {
                buffer = entity.getURL(context).toExternalForm() + buffer;
                possibleURLs.add(buffer);
                entityDefns.remove(entity);
            }
            else if(!current.isExposedThroughParent() && current.isReadViaWebServiceEnabled())
            {
                // A top-level parent readable via web service closes the path; for example buffer
                // "id", parent unique attribute "number" and attribute "lines" give "<parent
                // URL>:number/lines/id".
                buffer = current.getURL(context).toExternalForm() + parentId + attName + "/" + buffer;
                possibleURLs.add(buffer);
                entityDefns.remove(current);
            }
            else if(((AttributeDefinition)att).isReadViaWebServiceEnabled())
            {
                // Otherwise, when the reference attribute is readable, the parent segment is
                // prepended and the walk continues from the parent, adding all paths it finds;
                // attributes meeting none of the three conditions contribute no URL.
                buffer = parentId + attName + "/" + buffer;
                possibleURLs.addAll(getOperationURLThroughParent(current, context, entityDefns, buffer, opDefn));
                entityDefns.remove(current);
            }
            // The suffix is restored here, so every reference attribute in this loop starts from
            // the suffix passed in, and only this entity leaves the visited set before the next
            // attribute is tried.
            buffer = suffix;
            entityDefns.remove(entity);
        }
        return possibleURLs;
    }
}
