/*
 * Builds the form for trying out a read request against the entity reached by the current web
 * service URL, and turns the form's values back into a query string. The constructor picks the
 * read service, from the _query parameter or the entity's default, and then adds groups in a fixed
 * order: description, format, actions and update or delete services when one entity is targeted,
 * include and exclude, where or inputs, sorting and range, headers, submit and add-to-collection.
 * Value changes on the format, include and exclude fields, actions on the sort and range fields,
 * and the Submit button all call refreshPage. refreshPage checks required inputs and opens the URL
 * from getURL, which puts the method, media type and headers into the HTTP session instead of the
 * query string.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.app.ui.expression.ExpressionEditor;
import com.ibm.tenx.app.ui.misc.AttributesField;
import com.ibm.tenx.app.ui.misc.DefaultAttributeFilter;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.RequestedRange;
import com.ibm.tenx.db.RuntimeParameter;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.svc.ServiceUtil;
import com.ibm.tenx.db.ui.EntityValues;
import com.ibm.tenx.db.ui.HeaderValuesPanel;
import com.ibm.tenx.db.ui.InputValuesTable;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.SplitPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.misc.FormatUtil;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ws.WebServiceRelation;
import com.ibm.tenx.ws.WebServiceRequest;
import com.ibm.tenx.ws.WebServiceURL;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

class ReadServiceForm extends Form implements ActionListener, ValueListener {

    /**
     * Read service whose parameters the form edits. It is null only when the entity has no default
     * read service and _query matched none; the constructor then returns early and none of the
     * fields below are created.
     */
    private ServiceDefinition _svcDefn;
    /**
     * Entity definition of the last segment of the request URL; attributes, actions and default
     * services are all looked up on it.
     */
    private EntityDefinition _entityDefn;

    /**
     * Supplies the current request's where, sorting, range and include or exclude lists used to
     * prefill the fields, and the entities the request targets.
     */
    private WebServiceBrowser _webService;

    /**
     * _where, _inputs and _sort stay null when their group is not added, so each use of them
     * either checks for null or goes through appendParameter(StringBuffer, Field), which ignores a
     * null field.
     */
    private SingleSelectField<MediaType> _contentType;
    private HeaderValuesPanel _requestHeaders;
    private BooleanField _headersOnly;
    private IncludeField _include;
    private ExcludeField _exclude;
    private ExpressionEditor _where;
    private InputValuesTable _inputs;
    private SortField _sort;
    private StringField _range;

    /**
     * The single entity the URL resolves to, or null; only when it is set does the form show the
     * actions and update or delete services for that entity.
     */
    private Entity _entity;

    ReadServiceForm(WebServiceBrowser webService, MediaType mediaType, RequestMethod method) {
        super(FormStyle.PLAIN, Actions.NONE);

        _webService = webService;
        _entityDefn = _webService.getRequest().getWebServiceURL().getLastEntityDefinition();

        // A _query parameter picks a read service by URI name, ignoring case; when no service
        // matches, the default read service is used instead.
        String query = webService.getParameter("_query");
        if (query != null) {
            for (ServiceDefinition svcDefn : _entityDefn.getServices(ServiceType.READ, true, false)) {
                if (ObjectUtil.equalsIgnoreCase(svcDefn.getUriName(), query)) {
                    _svcDefn = svcDefn;
                    break;
                }
            }
        }

        if (_svcDefn == null) {
            _svcDefn = _entityDefn.getDefaultReadServiceDefinition(true);
        }

        // On this path only operation panels are shown, so getService returns null and the input
        // fields and setHeaders do nothing.
        if (_svcDefn == null) {
            addGroup(null, 1);

            // there is no default read service, so expose the read services here.  
            VerticalPanel vp = new VerticalPanel(20);
            for (ServiceDefinition svcDefn : _entityDefn.getServices(ServiceType.READ, true, false)) {
                OperationPanel op = new OperationPanel(_entityDefn, svcDefn, mediaType);
                vp.add(op);
            }
            add(vp);
            return;
        }

        // The description is shown as HTML in its own untitled group above the format fields.
        if (_svcDefn.getDescription() != null) {
            addGroup(null, 1);

            HTML html = new HTML(_svcDefn.getDescription());
            html.addStyle(Style.SUBTLE_TEXT);
            html.addStyle(Style.EMPHASIZED);
            add(html);
        }

        // The format group comes first so that media type and method can be changed before the
        // other sections.
        addFormat(mediaType, method);

        // Walks the URL chain to its last segment and keeps the last non-null key seen on any
        // segment, so for a chain whose first segment has key k and whose last segment has none,
        // lastKey ends up as k.
        WebServiceURL lastURL = webService.getWebServiceURL();
        String lastKey = null;
        if (lastURL.getKey() != null) {
            lastKey = lastURL.getKey();
        }

        while (lastURL.getNext() != null) {
            lastURL = lastURL.getNext();
            if (lastURL.getKey() != null) {
                lastKey = lastURL.getKey();
            }
        }

        // A key or action-query segment means one entity is addressed, so it is found by lastKey
        // through the first segment's entity definition; otherwise an entity is taken only when
        // the result holds exactly one. A failed lookup in either branch just leaves _entity null.
        if (lastURL.isKey() || lastURL.isActionQuery(false)) {
            try {
                _entity = lastURL.getFirstEntityDefinition().findByKey(lastKey);
            } catch (Throwable e) {
                // leave _entity unset  
            }
        } else {
            try {
                if (webService.getTotalEntitiesAvailable() == 1) {
                    _entity = webService.getTargetedEntities().get(0);
                }
            } catch (Throwable e) {
                // leave _entity unset  
            }
        }

        // Actions and services need a concrete entity, so both groups are left out when none was
        // resolved.
        if (_entity != null) {
            addActions();
            addServices();
        }

        addInclude();
        addExclude();

        // A service without inputs gets only the where editor; one with inputs gets the inputs
        // table, plus the where editor when input expressions are enabled.
        if (_svcDefn.getInputsInOrder(false).isEmpty()) {
            addWhere();
        } else {
            addInputs();

            if (_svcDefn.isInputExpressionEnabled()) {
                addWhere();
            }
        }

        // Sorting, range and headers come after the filter groups, and the submit button follows
        // them.
        addSortingAndRange();
        addAdditionalHeaders();
        addSubmit();

        // When the URL ends at a collection attribute whose element type has a default create
        // service, a panel for adding an element to that collection is appended after the submit
        // button.
        if (lastURL.isAttribute() && lastURL.getAttribute().isCollection() && lastURL.getAttribute().getElementType() != null) {
            EntityDefinition entityDefn = lastURL.getAttribute().getElementType();
            ServiceDefinition svcDefn = entityDefn.getDefaultCreateServiceDefinition(true);
            if (svcDefn != null) {
                addAddElement(lastURL.getAttribute(), svcDefn, webService.getURL());
            }
        }

        // EDIT mode makes the fields editable, since the form is a request builder rather than a
        // record view.
        setMode(FormMode.EDIT);
    }

    /**
     * Null when the entity has no read service at all; see the early return in the constructor.
     */
    ServiceDefinition getService() {
        return _svcDefn;
    }

    /**
     * Null unless the constructor resolved exactly one entity from the URL or the result.
     */
    Entity getEntity() {
        return _entity;
    }

    /**
     * The button takes the same path as a changed field value, so submitting only validates inputs
     * and reloads the page with the rebuilt URL.
     */
    private void addSubmit() {
        addGroup(null, 1);

        Button submit = new Button(UIMessages.SUBMIT);
        submit.setMarginTop(10);
        submit.addActionListener(new ActionListener() {
            @Override
            public void onActionPerformed(ActionEvent e) {
                refreshPage();
            }

        });
        addField(submit);
    }

    /**
     * The field names _accept and _method match the session attribute keys that getURL writes, and
     * JSON and XML are the only media types offered.
     */
    private void addFormat(MediaType mediaType, RequestMethod method) {
        addGroup(AppMessages.FORMAT, 1);

        _contentType = new SingleSelectField<MediaType>(MetadataMessages.MEDIA_TYPE, true);
        _contentType.setDisplayPlaceholder(false);
        _contentType.addItem(MediaType.JSON);
        _contentType.addItem(MediaType.XML);
        _contentType.setValue(mediaType);
        _contentType.addValueListener(this);
        addField("_accept", _contentType);

        _headersOnly = new BooleanField(AppMessages.HEADERS_ONLY);
        // A HEAD request ticks the headers-only box so that the next submit keeps issuing HEAD.
        _headersOnly.setValue(method == RequestMethod.HEAD ? true : false);
        _headersOnly.addValueListener(this);
        addField("_method", _headersOnly);

        // The note appears only when the current request was HEAD.
        if (method == RequestMethod.HEAD) {
            Label l = new Label(WebServiceMessages.HEADERS_ONLY_SETTING_CAN_BE_VERIFIED);
            l.addStyle(Style.EMPHASIZED);
            l.addStyle(Style.SUBTLE_TEXT);
            addField(l);
        }
    }

    /**
     * The group starts expanded only when the current request already names attributes to include.
     */
    private void addInclude() {
        List<Attribute> attributesToInclude = getAttributesToInclude();
        boolean expanded = !attributesToInclude.isEmpty();

        addGroup(WebServiceMessages.ATTRIBUTES_TO_INCLUDE, 1).setExpanded(expanded);
        ServiceDefinition readSvc = _svcDefn;
        _include = new IncludeField(readSvc);
        _include.setValue(attributesToInclude);
        _include.addValueListener(this);
        addField("_include", _include, FieldLayout.DEFAULT, false);
    }

    /**
     * As with include, the group starts expanded only when the request already excludes some
     * attributes.
     */
    private void addExclude() {
        List<Attribute> attributesToExclude = _webService.getRequest().getAttributesToExclude();

        addGroup(WebServiceMessages.ATTRIBUTES_TO_EXCLUDE, 1).setExpanded(!attributesToExclude.isEmpty());
        ServiceDefinition readSvc = _svcDefn;
        _exclude = new ExcludeField(readSvc);
        _exclude.setValue(attributesToExclude);
        _exclude.addValueListener(this);
        addField("_exclude", _exclude, FieldLayout.DEFAULT, false);
    }

    /**
     * The filter limits the expression editor's attribute tree to searchable attributes of the
     * read service.
     */
    private void addWhere() {
        ServiceDefinition readSvc = _svcDefn;
        SearchableAttributesFilter filter = new SearchableAttributesFilter(readSvc, true);
        filter.setForAttributeTree(true);

        // With no service inputs and no searchable attribute on the entity there is nothing to
        // filter on, so no group is added and _where stays null, which makes getURL skip the where
        // part.
        if (_svcDefn.getInputsInOrder(false).isEmpty()) {
            boolean hasSearchableAttributes = false;
            for (Attribute attribute : _entityDefn.getAttributes()) {
                if (attribute.isSearchable()) {
                    hasSearchableAttributes = true;
                    break;
                }
            }

            if (!hasSearchableAttributes) {
                return;
            }
        }

        // The editor is prefilled from the where expression of the current request.
        Expression where = _webService.getRequest().getWhere();

        // When input expressions are enabled, attributes that are service inputs are removed from
        // the where expression, because addInputs already shows them as input values. Each input
        // is replaced by the entity's attribute of the same name when the entity declares one, so
        // the removal matches on entity attributes.
        if (_svcDefn.isInputExpressionEnabled()) {
            List<Attribute> entityInputs = new ArrayList<Attribute>();
            for (Attribute serviceInput : _svcDefn.getInputsInOrder(false)) {
                if (_entityDefn.declaresAttribute(serviceInput.getName())) {
                    entityInputs.add(_entityDefn.getAttribute(serviceInput.getName()));
                } else {
                    entityInputs.add(serviceInput);
                }
            }

            where = (Expression) ServiceUtil.removeAttributesFromNamedValues(where, entityInputs, _entityDefn);
        }

        // The group starts expanded only when something is left of the where expression after that
        // removal.
        addGroup(WebServiceMessages.WHERE, 1).setExpanded(where != null);
        _where = new ExpressionEditor(_entityDefn, filter, where);
        _where.setForWebServices(true);
        addField("_where", _where, FieldLayout.DEFAULT, false);
    }

    /**
     * Builds the table of service inputs, marks required ones and fills in values taken from the
     * current where expression.
     */
    private void addInputs() {
        addGroup(MetadataMessages.INPUT, 1);

        List<Attribute> inputs = _svcDefn.getInputsInOrder(true);
        _inputs = new InputValuesTable(null, _entityDefn, new DefaultAttributeFilter(), MetadataMessages.INPUT,
                false, false);
        // Collection inputs are skipped because the table holds one value per attribute.
        for (Attribute input : inputs) {
            if (input.isCollection()) {
                continue;
            }

            _inputs.addAttribute(input, false, input.isRequired());
        }

        // Every top-level sub-expression whose left side is an attribute gives that attribute its
        // right side as the value, whatever the relation, so a prior a>5 shows 5 for input a.
        Expression where = _webService.getRequest().getWhere();
        if (where != null) {
            for (Expression subExpr : where.getSubExpressions()) {
                if (subExpr.getLeft() instanceof Attribute) {
                    _inputs.setValue((Attribute) subExpr.getLeft(), subExpr.getRight());
                }
            }
        }

        add(_inputs);
    }

    /**
     * Headers are edited in a panel whose values getURL stores in the session under _headers.
     */
    private void addAdditionalHeaders() {
        _requestHeaders = new HeaderValuesPanel();

        addGroup(WebServiceMessages.HEADERS, 1);
        addField("headers", _requestHeaders);
    }

    /**
     * The null check covers the early-return constructor path, where no header panel exists.
     */
    void setHeaders(List<HttpHeaderValue> headerValues) {
        if (_requestHeaders != null) {
            _requestHeaders.setHeaderValues(headerValues);
        }
    }

    /**
     * The group gets a sort field only if some exposed attribute is sortable; an empty exposed
     * list means every entity attribute counts as exposed.
     */
    private void addSortingAndRange() {
        boolean sortable = false;
        List<? extends Attribute> exposedAttributes = _svcDefn.getExposedAttributes();
        if (exposedAttributes.isEmpty()) {
            exposedAttributes = _entityDefn.getAttributes();
        }

        for (Attribute attribute : exposedAttributes) {
            if (attribute.isSortable()) {
                sortable = true;
                break;
            }
        }

        if (sortable) {
            addGroup(WebServiceMessages.SORTING_AND_PAGING, 1);

            // Current sort entries are joined with commas in their toString form, so two entries x
            // and y give "x,y".
            StringBuffer sortValue = new StringBuffer();
            List<WebServiceRequest.WebServiceRequestSortBy> sorting = _webService.getRequest().getSorting();
            for (WebServiceRequest.WebServiceRequestSortBy sortBy : sorting) {
                if (sortValue.length() > 0) {
                    sortValue.append(",");
                }

                sortValue.append(sortBy);
            }

            ServiceDefinition readSvc = _svcDefn;
            _sort = new SortField(readSvc);
            _sort.setValue(sortValue.toString());
            _sort.addActionListener(this);
            addField("_sort", _sort);
        } else {
            addGroup(WebServiceMessages.PAGING, 1);
        }

        // Free-text range; the placeholder shows the first-last form that is expected.
        _range = new StringField(AppMessages.RANGE, false, 30, StringField.EditorType.TEXT_BOX);
        _range.setPlaceholder("first-last");

        // The range comes from the browser when it has one, otherwise it is parsed from the
        // current HTTP request. It is shown only when the first result is zero or more and the
        // maximum is positive, so an unset range leaves the field empty.
        RequestedRange range = _webService.getRange();
        if (range == null) {
            range = WebServiceRequest.parseRange(WebAppContext.currentWebAppContext().getRequest());
        }
        if (range.getFirstResult() >= 0 && range.getMaxResults() > 0) {
            _range.setValue(range.toString());
        }
        _range.addActionListener(this);
        addField("_range", _range);
    }

    /**
     * Three layouts: a notice when the entity defines no actions; otherwise the available actions,
     * or a notice that none are available; and then any remaining defined actions in a separate
     * group.
     */
    private void addActions() {
        List<ActionDefinition> actions = _entityDefn.getActions(true, false);
        if (actions.isEmpty()) {
            addActions(MetadataMessages.ACTIONS, null, MetadataMessages.NO_ACTIONS_HAVE_BEEN_DEFINED, _entityDefn,
                    null, _entity);
        } else {
            List<ActionDefinition> availableActions = _entity.getAvailableActions(true);
            if (availableActions.isEmpty()) {
                addActions(
                        WebServiceMessages.AVAILABLE_ACTIONS,
                        null,
                        WebServiceMessages.NO_AVAILABLE_ACTIONS_DESCRIPTION.args(_entityDefn.getPlural(),
                                _entityDefn.getName()), _entityDefn, null, _entity);
            } else {
                addActions(WebServiceMessages.AVAILABLE_ACTIONS, null,
                        WebServiceMessages.AVAILABLE_ACTIONS_DESCRIPTION.args(_entityDefn.getName()), _entityDefn,
                        availableActions, _entity);
            }

            // Defined actions not found in the available list by contains are shown apart, with a
            // description saying they are not valid for this entity.
            List<ActionDefinition> unavailableActions = new ArrayList<ActionDefinition>();
            for (ActionDefinition actionDefn : actions) {
                if (!availableActions.contains(actionDefn)) {
                    unavailableActions.add(actionDefn);
                }
            }

            if (!unavailableActions.isEmpty()) {
                addActions(
                        WebServiceMessages.OTHER_ACTIONS,
                        WebServiceMessages.OTHER_ACTIONS_DESCRIPTION.args(_entityDefn.getPlural(),
                                _entityDefn.getName()),
                        WebServiceMessages.THE_FOLLOWING_ACTIONS_ARE_NOT_VALID_FOR_THIS_X
                                .args(_entityDefn.getName()), _entityDefn, unavailableActions, _entity);
            }
        }
    }

    /**
     * With no help text the group gets a plain title; otherwise the title is a 14-point label next
     * to a hover help icon. A null actions list shows only the description label.
     */
    private void addActions(Object groupName, Object helpText, Object description, EntityDefinition entityDefn,
            List<ActionDefinition> actions, Entity entity) {
        if (helpText == null) {
            addGroup(groupName, 1);
        } else {
            HorizontalPanel title = new HorizontalPanel(10);

            Label l = new Label(groupName);
            l.setFont(new Font(new Extent(14)));
            title.add(l);

            title.add(new HoverHelpIcon(helpText));

            addGroup(title, 1);
        }

        Label l = new Label(description);
        l.addStyle(Style.EMPHASIZED);
        add(l);

        if (actions != null) {
            for (ActionDefinition actionDefn : actions) {
                OperationPanel opPanel = new OperationPanel(entityDefn, actionDefn, entity);
                add(opPanel);
            }
        }
    }

    /**
     * Only the default update and delete services count, and each is shown only when it exists and
     * is enabled; if neither qualifies, a notice takes their place in the same group.
     */
    private void addServices() {
        ServiceDefinition updateSvcDefn = _entityDefn.getDefaultUpdateServiceDefinition(true);
        ServiceDefinition deleteSvcDefn = _entityDefn.getDefaultDeleteServiceDefinition(true);

        if ((updateSvcDefn != null && updateSvcDefn.isEnabled())
                || (deleteSvcDefn != null && deleteSvcDefn.isEnabled())) {
            addGroup(MetadataMessages.SERVICES, 1);
            Label l = new Label(WebServiceMessages.THE_FOLLOWING_SERVICES_ARE_AVAILABLE_FOR_THIS_X.args(_entityDefn
                    .getName()));
            l.addStyle(Style.EMPHASIZED);
            add(l);

            if (updateSvcDefn != null && updateSvcDefn.isEnabled()) {
                add(new OperationPanel(_entityDefn, updateSvcDefn, _entity));
            }

            if (deleteSvcDefn != null && deleteSvcDefn.isEnabled()) {
                add(new OperationPanel(_entityDefn, deleteSvcDefn, _entity));
            }
        } else {
            addGroup(MetadataMessages.SERVICES, 1);
            Label l = new Label(
                    WebServiceMessages.NO_UPDATE_OR_DELETE_SERVICES_ARE_AVAILABLE_FOR_THIS_X.args(_entityDefn
                            .getName()));
            l.addStyle(Style.EMPHASIZED);
            add(l);
        }
    }

    /**
     * The group title is the literal "Add to " plus the attribute name, and the panel gets the
     * current URL.
     */
    private void addAddElement(Attribute attribute, ServiceDefinition svcDefn, String url) {
        addGroup("Add to " + attribute.getName(), 1);
        OperationPanel opPanel = new OperationPanel(_entityDefn, svcDefn, url);
        add(opPanel);
    }

    private List<Attribute> getAttributesToInclude() {
        return _webService.getRequest().getAttributesToInclude();
    }

    /**
     * Every value change reloads the page, so the browser always shows the request built from the
     * current field values.
     */
    @Override
    public void onValueChanged(ValueEvent e) {
        refreshPage();
    }

    /**
     * First checks that every required input has a non-null value, comparing by attribute name.
     * For inputs A (required) and B with A empty, the error dialog lists A's label and the page is
     * not reopened. Next it saves the splitter positions, then opens the URL from getURL; a
     * ValidationException from getURL is shown in a dialog.
     */
    private void refreshPage() {
        if (_inputs != null) {
            Map<Attribute, Object> values = _inputs.getValues();
            List<String> inputsWithValues = new ArrayList<String>();
            for (Attribute attribute : values.keySet()) {
                if (values.get(attribute) != null) {
                    inputsWithValues.add(attribute.getName());
                }
            }

            List<Attribute> attributesMissingValues = new ArrayList<Attribute>();

            for (Attribute input : _svcDefn.getInputsInOrder(true)) {
                if (input.isRequired() && !inputsWithValues.contains(input.getName())) {
                    attributesMissingValues.add(input);
                }
            }

            if (!attributesMissingValues.isEmpty()) {
                StringBuffer requiredAttributeString = new StringBuffer();
                for (Attribute attribute : attributesMissingValues) {
                    if (requiredAttributeString.length() > 0) {
                        requiredAttributeString.append(", ");
                    }

                    requiredAttributeString.append(attribute.getLabel());
                }

                new ErrorDialog(UIMessages.ERROR, CoreMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_THE_FOLLOWING
                        .args(requiredAttributeString)).setVisible(true);
                return;
            }
        }

        saveSplitterPositions();

        try {
            Page.currentPage().open(getURL());
        } catch (ValidationException e) {
            new ErrorDialog(e).setVisible(true);
        }
    }

    /**
     * Searches up the parent chain for the nearest SplitPanel and stores its splitter position in
     * the session under split1. If its right component is also a SplitPanel, that one's position
     * goes under split2. After the break, parent and splitPanel are the same object, so the cast
     * below reads the found panel.
     */
    public void saveSplitterPositions() {
        Component parent = this.getParent();
        SplitPanel splitPanel = null; 
        while (parent != null) {
            if (parent instanceof SplitPanel) {
                splitPanel = (SplitPanel) parent;
                break;
            } else {
                parent = parent.getParent();
            }
        }
        if (splitPanel != null) {
            HttpSession session = WebAppContext.currentWebAppContext().getRequest().getSession();
            session.setAttribute("split1", ((SplitPanel) parent).getSplitterPosition());
            if (splitPanel.getRightComponent() instanceof SplitPanel) {
                session.setAttribute("split2", ((SplitPanel) splitPanel.getRightComponent()).getSplitterPosition());
            }
        }
    }
    
    /**
     * Parameters are written in this order: _query, include, exclude, range and sort, then the
     * where expression, then input values. _query is written only when the chosen service is not
     * the default, so for the default service the URL carries no _query.
     */
    private String getURL() throws ValidationException {
        StringBuffer parameters = new StringBuffer();

        if (_svcDefn != _entityDefn.getDefaultReadServiceDefinition(true)) {
            parameters.append("_query" + "=" + _svcDefn.getUriName());
        }

        appendParameter(parameters, _include);
        appendParameter(parameters, _exclude);
        appendParameter(parameters, _range);
        appendParameter(parameters, _sort);

        // A simple expression becomes one parameter per sub-expression with its operator, so a=1
        // AND b>2 yields the pair a=1 and b>2 joined by &.
        if (_where != null) {
            Expression where = _where.getExpression();
            if (where != null) {
                if (isSimple(where)) {
                    for (Expression subExpr : where.getSubExpressions()) {
                        Attribute left = (Attribute) subExpr.getLeft();

                        Expression.Relation relation = subExpr.getRelation();

                        Object value = subExpr.getRight();
                        // SIMPLE_DATE values are written as yyyy-MM-dd and TIMESTAMP values are
                        // written without nanoseconds unless the time style is FULL; FULL
                        // timestamps take the last branch, where toURLParameter keeps nanoseconds.
                        if (left.getType() == SimpleType.SIMPLE_DATE && value instanceof Date) {
                            appendParameter(parameters, left.getName(), relation,
                                    ReadServiceForm.formatSimpleDate((Date) value));
                        } else if (left.getType() == SimpleType.TIMESTAMP && left.getTimeStyle() != TimeStyle.FULL
                                && value instanceof Timestamp) {
                            appendParameter(
                                    parameters,
                                    left.getName(),
                                    relation,
                                    FormatUtil
                                            .formatTimestampWithoutNanoSecondsPrecisionForISO8601((Timestamp) value));
                        } else {
                            appendParameter(parameters, left.getName(), relation, value);
                        }
                    }
                } else {
                    // Any other expression goes into a single _where parameter in function syntax,
                    // appended with encodeValue false because convertExpressionToParameter already
                    // encodes each value.
                    try {
                        appendParameter(parameters, "_where", convertExpressionToParameter(where), false);
                    } catch (Throwable e) {
                        // the expression is left out of the URL  
                    }
                }
            }
        }

        // Input values follow the same date and timestamp rules as simple where terms, but are
        // always written as name=value.
        if (_inputs != null) {
            Map<Attribute, Object> values = _inputs.getValues();
            for (Attribute attribute : values.keySet()) {
                if (attribute.getType() == SimpleType.SIMPLE_DATE && values.get(attribute) instanceof Date) {
                    appendParameter(parameters, attribute.getName(),
                            ReadServiceForm.formatSimpleDate((Date) values.get(attribute)));
                } else if (attribute.getType() == SimpleType.TIMESTAMP
                        && attribute.getTimeStyle() != TimeStyle.FULL
                        && values.get(attribute) instanceof Timestamp) {
                    appendParameter(
                            parameters,
                            attribute.getName(),
                            FormatUtil
                                    .formatTimestampWithoutNanoSecondsPrecisionForISO8601((Timestamp) values
                                            .get(attribute)));
                } else {
                    appendParameter(parameters, attribute.getName(), values.get(attribute));
                }
            }
        }

        // Only the headers-only box chooses the method: checked gives HEAD, otherwise GET.
        RequestMethod method = RequestMethod.GET;
        if ((Boolean) _headersOnly.getValue()) {
            method = RequestMethod.HEAD;
        }

        // Method, media type and headers go into the session rather than the URL, so the next page
        // load reads them there.
        HttpSession session = WebAppContext.currentWebAppContext().getRequest().getSession();
        session.setAttribute("_method", method);
        session.setAttribute("_accept", _contentType.getValue());
        if (_requestHeaders != null) {
            session.setAttribute("_headers", _requestHeaders.getHeaderValues());
        }

        // The query string is added to the current page's URL, with the question mark only when
        // there is at least one parameter.
        String url = Page.currentPage().getURL();
        if (parameters.length() > 0) {
            url += "?" + parameters;
        }
        return url;
    }

    /**
     * Decides whether the where expression can be sent as plain name=value style parameters. That
     * needs a tree built only of AND and the five ordering or equality relations. Any OR, NOT, or
     * any other relation, forces the _where function syntax. For example, "a=1 AND b>2" is simple,
     * while "a=1 OR b=2" is not.
     */
    private static boolean isSimple(Expression expr) {
        switch (expr.getRelation()) {
            // Both sides of an AND are checked recursively, so a=1 AND (b>2 AND c<3) stays simple
            // but a=1 AND (b=2 OR c=3) does not.
            case AND:
                if (!isSimple((Expression) expr.getLeft())) {
                    return false;
                }
                if (!isSimple((Expression) expr.getRight())) {
                    return false;
                }
                return true;
            case OR:
                return false;
            // NOT is never simple. The name=value form cannot express negation, so NOT uses the
            // _where function syntax.
            case NOT:
                return false;
            case EQUAL_TO:
            case GREATER_THAN:
            case GREATER_THAN_OR_EQUAL_TO:
            case LESS_THAN:
            case LESS_THAN_OR_EQUAL_TO:
                return true;
            default:
                return false;
        }
    }

    /**
     * Writes name, operator and encoded value; any relation outside the four orderings, EQUAL_TO
     * included, is written as "=". getURL reaches this only for the five relations that isSimple
     * accepts.
     */
    private void appendParameter(StringBuffer parameters, String name, Expression.Relation relation, Object value) {
        if (parameters.length() > 0) {
            parameters.append("&");
        }

        parameters.append(name);

        switch (relation) {
            case GREATER_THAN:
                parameters.append(">");
                break;
            case GREATER_THAN_OR_EQUAL_TO:
                parameters.append(">=");
                break;
            case LESS_THAN:
                parameters.append("<");
                break;
            case LESS_THAN_OR_EQUAL_TO:
                parameters.append("<=");
                break;
            default:
                parameters.append("=");
                break;
        }

        parameters.append(toURLParameter(value));
    }

    /**
     * With encodeValue false the value's string form is appended as it is, for values that are
     * already encoded.
     */
    private static void appendParameter(StringBuffer parameters, String name, Object value, boolean encodeValue) {
        if (parameters.length() > 0) {
            parameters.append("&");
        }

        parameters.append(name);
        parameters.append("=");

        Object valueToAppend = encodeValue ? toURLParameter(value) : value;
        parameters.append(valueToAppend);
    }

    /**
     * The usual form, which encodes the value through toURLParameter.
     */
    private static void appendParameter(StringBuffer parameters, String name, Object value) {
        appendParameter(parameters, name, value, true);
    }

    /**
     * Renders the tree as nested function calls: each relation becomes its WebServiceRelation
     * constant followed by parenthesised, comma-separated arguments. An AND of a=1 and b>2 becomes
     * the and form wrapping the eq form of a and the gt form of b.
     */
    private static String convertExpressionToParameter(Expression expr) {
        StringBuffer sb = new StringBuffer();

        boolean forSimpleDate;
        boolean includeNanoSecondsPrecisionForTimestamp;
        switch (expr.getRelation()) {
            case AND:
                sb.append(WebServiceRelation.and + "(");
                sb.append(convertExpressionToParameter((Expression) expr.getLeft()));
                sb.append(",");
                sb.append(convertExpressionToParameter((Expression) expr.getRight()));
                sb.append(")");
                break;
            case OR:
                sb.append(WebServiceRelation.or + "(");
                sb.append(convertExpressionToParameter((Expression) expr.getLeft()));
                sb.append(",");
                sb.append(convertExpressionToParameter((Expression) expr.getRight()));
                sb.append(")");
                break;
            case NOT:
                sb.append(WebServiceRelation.not + "(");
                sb.append(convertExpressionToParameter((Expression) expr.getLeft()));
                sb.append(")");
                break;
            // For equality and ordering relations, SIMPLE_DATE values are written as yyyy-MM-dd,
            // and nanoseconds are kept only for TIMESTAMP attributes with FULL time style.
            case EQUAL_TO:
                sb.append(WebServiceRelation.eq + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                forSimpleDate = ((Attribute) expr.getLeft()).getType() == SimpleType.SIMPLE_DATE;
                includeNanoSecondsPrecisionForTimestamp = ((Attribute) expr.getLeft()).getType() == SimpleType.TIMESTAMP
                        && ((Attribute) expr.getLeft()).getTimeStyle() == TimeStyle.FULL;
                sb.append(toURLParameter(expr.getRight(), forSimpleDate, includeNanoSecondsPrecisionForTimestamp));
                sb.append(")");
                break;
            case GREATER_THAN:
                sb.append(WebServiceRelation.gt + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                forSimpleDate = ((Attribute) expr.getLeft()).getType() == SimpleType.SIMPLE_DATE;
                includeNanoSecondsPrecisionForTimestamp = ((Attribute) expr.getLeft()).getType() == SimpleType.TIMESTAMP
                        && ((Attribute) expr.getLeft()).getTimeStyle() == TimeStyle.FULL;
                sb.append(toURLParameter(expr.getRight(), forSimpleDate, includeNanoSecondsPrecisionForTimestamp));
                sb.append(")");
                break;
            case GREATER_THAN_OR_EQUAL_TO:
                sb.append(WebServiceRelation.ge + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                forSimpleDate = ((Attribute) expr.getLeft()).getType() == SimpleType.SIMPLE_DATE;
                includeNanoSecondsPrecisionForTimestamp = ((Attribute) expr.getLeft()).getType() == SimpleType.TIMESTAMP
                        && ((Attribute) expr.getLeft()).getTimeStyle() == TimeStyle.FULL;
                sb.append(toURLParameter(expr.getRight(), forSimpleDate, includeNanoSecondsPrecisionForTimestamp));
                sb.append(")");
                break;
            case LESS_THAN:
                sb.append(WebServiceRelation.lt + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                forSimpleDate = ((Attribute) expr.getLeft()).getType() == SimpleType.SIMPLE_DATE;
                includeNanoSecondsPrecisionForTimestamp = ((Attribute) expr.getLeft()).getType() == SimpleType.TIMESTAMP
                        && ((Attribute) expr.getLeft()).getTimeStyle() == TimeStyle.FULL;
                sb.append(toURLParameter(expr.getRight(), forSimpleDate, includeNanoSecondsPrecisionForTimestamp));
                sb.append(")");
                break;
            case LESS_THAN_OR_EQUAL_TO:
                sb.append(WebServiceRelation.le + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                forSimpleDate = ((Attribute) expr.getLeft()).getType() == SimpleType.SIMPLE_DATE;
                includeNanoSecondsPrecisionForTimestamp = ((Attribute) expr.getLeft()).getType() == SimpleType.TIMESTAMP
                        && ((Attribute) expr.getLeft()).getTimeStyle() == TimeStyle.FULL;
                sb.append(toURLParameter(expr.getRight(), forSimpleDate, includeNanoSecondsPrecisionForTimestamp));
                sb.append(")");
                break;
            // CONTAINS, ENDS_WITH, IN, NOT_IN and STARTS_WITH use the one-argument toURLParameter,
            // so their values get no date formatting and timestamps keep nanoseconds.
            case CONTAINS:
                sb.append(WebServiceRelation.con + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                sb.append(toURLParameter(expr.getRight()));
                sb.append(")");
                break;
            case ENDS_WITH:
                sb.append(WebServiceRelation.ew + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                sb.append(toURLParameter(expr.getRight()));
                sb.append(")");
                break;
            case IN:
                sb.append(WebServiceRelation.in + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                sb.append(toURLParameter(expr.getRight()));
                sb.append(")");
                break;
            case NOT_EQUAL_TO:
                sb.append(WebServiceRelation.ne + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                forSimpleDate = ((Attribute) expr.getLeft()).getType() == SimpleType.SIMPLE_DATE;
                includeNanoSecondsPrecisionForTimestamp = ((Attribute) expr.getLeft()).getType() == SimpleType.TIMESTAMP
                        && ((Attribute) expr.getLeft()).getTimeStyle() == TimeStyle.FULL;
                sb.append(toURLParameter(expr.getRight(), forSimpleDate, includeNanoSecondsPrecisionForTimestamp));
                sb.append(")");
                break;
            case NOT_IN:
                sb.append(WebServiceRelation.nin + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                sb.append(toURLParameter(expr.getRight()));
                sb.append(")");
                break;
            // NOT_NULL takes only the attribute name, since it has no value.
            case NOT_NULL:
                sb.append(WebServiceRelation.nn + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(")");
                break;
            case STARTS_WITH:
                sb.append(WebServiceRelation.sw + "(");
                sb.append(((Attribute) expr.getLeft()).getName());
                sb.append(",");
                sb.append(toURLParameter(expr.getRight()));
                sb.append(")");
                break;
            // An unsupported relation throws, and getURL catches it and sends no where parameter.
            default:
                throw new BaseRuntimeException("Unsupported relation: " + expr.getRelation());
        }

        return sb.toString();
    }

    /**
     * Default encoding: no simple-date formatting, and timestamps keep their nanoseconds.
     */
    private static String toURLParameter(Object value) {
        return toURLParameter(value, false, true);
    }

    /**
     * Runtime parameters are resolved first, so the resolved value is what gets formatted.
     * Entities and entity values become their key. Because Timestamp extends Date, a timestamp
     * with forSimpleDate set takes the date branch and is written as yyyy-MM-dd. Anything else
     * goes to StringUtil.toURLParameter.
     */
    private static String toURLParameter(Object value, boolean forSimpleDate, boolean includeNanoSecondsForTimestamp) {
        if (value instanceof RuntimeParameter) {
            value = ((RuntimeParameter) value).resolve();
        }

        if (value instanceof Entity) {
            return ((Entity) value).getKey();
        }

        if (value instanceof EntityValues) {
            return ((EntityValues) value).getKey();
        }

        if (forSimpleDate && value instanceof Date) {
            return ReadServiceForm.formatSimpleDate((Date) value);
        }

        if (value instanceof Timestamp && !includeNanoSecondsForTimestamp) {
            return FormatUtil
                    .formatTimestampWithoutNanoSecondsPrecisionForISO8601(((Timestamp) value));
        }

        return StringUtil.toURLParameter(value);
    }

    /**
     * The field's name becomes the parameter name, e.g. _range. String and attribute fields give
     * their text, the headers-only box gives HEAD when checked, and any other field type throws.
     * Blank or whitespace-only values are skipped, so an empty range adds nothing.
     */
    private void appendParameter(StringBuffer parameters, Field<?> field) {
        if (field == null) {
            return;
        }

        String value = null;
        if (field instanceof StringField) {
            value = (String) ((StringField) field).getValue();
        } else if (field instanceof AttributesField) {
            value = ((AttributesField) field).getString();
        } else if (field == _headersOnly) {
            if ((Boolean) _headersOnly.getValue()) {
                value = "HEAD";
            }
        } else {
            throw new BaseRuntimeException();
        }

        if (value != null && value.trim().length() > 0) {
            appendParameter(parameters, field.getName(), value);
        }
    }

    /**
     * Actions from the sort and range fields reload the page just as value changes do.
     */
    @Override
    public void onActionPerformed(ActionEvent e) {
        refreshPage();
    }

    /**
     * Builds a new ICU formatter on each call, so no formatter is shared between threads. The date
     * is written as four-digit year, two-digit month and two-digit day in the default time zone.
     */
    static String formatSimpleDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
