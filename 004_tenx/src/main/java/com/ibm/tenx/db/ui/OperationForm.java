/*
 * Builds an interactive form for trying out one entity operation (an action or a service) and
 * showing the raw HTTP exchange. The constructor builds the page in this order: a description, an
 * optional entity picker, an optional partial-update flag, an input table, and then the
 * request/response grid. It then calls onValueChanged once so that the URL and request text are
 * filled in. Every later change to the entity, flag, inputs or media-type links goes through
 * onValueChanged, which rebuilds the URL and the request body. updateRequest keeps a masked copy
 * of the body for display and an unmasked copy in _submissionContent. submitForm sends the
 * unmasked copy with headers and cookies, then shows the status, headers and body.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.app.ui.form.field.EntityField;
import com.ibm.tenx.app.ui.misc.DefaultAttributeFilter;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.format.PasswordFormat;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.core.http.HttpResponse;
import com.ibm.tenx.core.http.HttpUtil;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.json.JSONArray;
import com.ibm.tenx.core.json.JSONObject;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextArea;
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
import com.ibm.tenx.ui.form.field.NonEditableField;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;
import com.ibm.tenx.ui.misc.Whitespace;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for entity-specific operation forms.
 */
public abstract class OperationForm extends Form implements FieldFactory, 
                                                            ValueListener
{
  /**
   * Logger for this class.
   */
  protected static final Logger s_log = Logger.getLogger(OperationForm.class);

  /**
   * Special document field for the entity key.
   */
  public static final String ATTRIBUTE_ID = "_id";
  
  protected EntityDefinition     _entityDefn;
  protected OperationDefinition  _opDefn;
  protected Field<Entity>        _entity;
  protected BooleanField         _partialUpdate;
  protected InputValuesTable     _inputs;
  protected NonEditableField<String>    _url;
  protected VerticalPanel        _requestHeadersPanel;
  protected HeaderValuesPanel    _requestHeaderValues;
  protected VerticalPanel        _responseHeadersPanel;
  protected MediaTypeLink        _accept;
  protected MediaTypeLink        _contentType;
  protected TextArea             _request;
  protected HTML                 _response;
  /**
   * Set only after validation passes in submitForm, and never reset; clickedSubmit reports it.
   */
  protected boolean              _clickedSubmit;
  protected RequestMethodLabel   _requestMethodLabel;
  /**
   * Cleared by the constructor when an explicit URL is passed in, so updateURL then leaves the
   * caller's URL untouched.
   */
  protected boolean              _updateURL = true;
  /**
   * createField delegates here, and this form is the FieldFactory handed to the input table, so
   * replacing it changes how input fields are built.
   */
  protected FieldFactory         _fieldFactory = new DefaultFieldFactory();
  /**
   * The unmasked request body that updateRequest builds next to the displayed text; submitForm
   * sends it. It stays null while there is no input table.
   */
  private String                _submissionContent = null;
  
  
  /**
   * Create a new instance.
   * 
   * @param entityDefn    Entity definition.
   * @param opDefn        Operation definition.
   * @param entity        The entity.
   * @param url           URL.
   * @param mediaType     Media type for request/response content. 
   */
  protected OperationForm(EntityDefinition entityDefn,
                          OperationDefinition opDefn,
                          Entity entity,
                          String url,
                          MediaType mediaType)
  {
    // No built-in form actions are used, because the request/response grid supplies its own submit
    // button.
    super(Form.FormStyle.PLAIN, Form.Actions.NONE);
    
    _entityDefn = entityDefn;
    _opDefn = opDefn;
    
    // A null URL means the URL is derived from the operation and entity in updateURL each time a
    // value changes.
    if (url == null)
    {
      _updateURL = true;
    }
    else
    {
      _updateURL = false;
    }
    
    // Untitled first group that holds the description, the entity field and the partial-update
    // flag.
    addGroup(null, 1);
    
    addDescription();
    
    boolean requiresEntity;
    // Custom services never ask for an entity. For other operations, actions and update or delete
    // services work on an existing entity. Any definition that is not an ActionDefinition is cast
    // to ServiceDefinition here.
    if (isCustom())
    {
      requiresEntity = false;
    }
    else
    {
      requiresEntity = 
        opDefn instanceof ActionDefinition ||
        ((ServiceDefinition)opDefn).isUpdate() ||
        ((ServiceDefinition)opDefn).isDelete();
    }
    
    if (requiresEntity)
    {
      addEntity(entity);
    }
    
    if (_opDefn instanceof ServiceDefinition)
    {
      // The partial-update checkbox appears only for non-custom update services that allow partial
      // updates. When it is absent, _partialUpdate stays null, and later code checks for that.
      if (((ServiceDefinition)_opDefn).isUpdate() &&
          ((ServiceDefinition)_opDefn).allowPartialUpdates() &&
          !((ServiceDefinition)_opDefn).isCustom())
      {
        addPartialUpdate();
      }
    }
    
    addInputs();
    
    // Both headers start as the form's media type. Below, Accept may be narrowed to the
    // operation's own type, for example an operation type of application/vnd.order with JSON gives
    // application/vnd.order+json.
    String contentType = mediaType.getType();
    String accept = mediaType.getType();
    
    // Use a specific accept media type for non-custom, non-default services
    if (_opDefn instanceof ServiceDefinition && 
        ((ServiceDefinition)_opDefn).isCustom() == false &&
        ((ServiceDefinition)_opDefn).isDefault() == false)
    {
      switch (mediaType)
      {
        case JSON:
          accept = _opDefn.getMediaType() + "+json";
          break;
        case XML:
          accept = _opDefn.getMediaType() + "+xml";
          break;
        // Only JSON and XML are handled. Any other media type fails construction at this point.
        default:
          throw new BaseRuntimeException();
      }
    }
    
    // Must follow addInputs, because the grid's listeners and the later request refresh read
    // _inputs.
    addRequestAndResponse(url, contentType, accept);
    
    // Switches the form to EDIT mode before the initial refresh on the next lines.
    setMode(FormMode.EDIT);
    
    // With no entity field, a null event skips the entity and partial-update branches but still
    // fills in the URL and request. Otherwise an event whose source is _entity copies the entity's
    // values into the input table.
    if (_entity == null)
    {
      onValueChanged(null);
    }
    else
    {
      onValueChanged(new ValueEvent(_entity));
    }
  }
  
  
  /**
   * Create the request and response panel.
   * 
   * @param url             URL.
   * @param contentType     Content type.
   * @param accept          Accept media type.
   */
  protected void addRequestAndResponse(String url, String contentType, String accept)
  {
    addGroup(WebServiceMessages.REQUEST_AND_RESPONSE, 1);
    HorizontalPanel hp = new HorizontalPanel(5);
    hp.setPaddingLeft(20);
    // Shows the primary method. onValueChanged later switches it between PATCH and PUT when
    // partial update is toggled.
    _requestMethodLabel = new RequestMethodLabel(_opDefn.getPrimaryMethod());
    hp.add(_requestMethodLabel);
    
    // The method name labels the URL field. The null text is shown until a URL is set here or by
    // updateURL.
    _url = new NonEditableField<>(_opDefn.getPrimaryMethod().name());
    _url.setNullText(UIMessages.NOT_CONFIGURED.translate());
    if (url != null)
    {
      _url.setValue(url);
    }
    
    hp.add(_url);
    add(hp);
    
    _requestHeadersPanel = new VerticalPanel();
    
    // Each media-type link notifies this form, so changing Content-Type triggers updateRequest to
    // re-render the body as JSON or XML.
    _accept = new MediaTypeLink(accept);
    _accept.addValueListener(this);
    
    FlowPanel fp = new FlowPanel();
    Label l = new Label("Accept");
    l.addStyle(Style.STRONG);
    fp.add(l);
    l = new Label(":");
    l.setPaddingRight(5);
    fp.add(l);
    fp.add(_accept);
    _requestHeadersPanel.add(fp);
    
    _contentType = new MediaTypeLink(contentType);
    _contentType.addValueListener(this);
    
    fp = new FlowPanel();
    l = new Label("Content-Type");
    l.addStyle(Style.STRONG);
    fp.add(l);
    l = new Label(":");
    l.setPaddingRight(5);
    fp.add(l);
    fp.add(_contentType);
    _requestHeadersPanel.add(fp);
    
    // Created through an overridable hook so subclasses can supply their own header editor.
    // submitForm reads the extra headers from it.
    _requestHeaderValues = newHeaderValuesPanel();
    _requestHeadersPanel.add(_requestHeaderValues);
    
    // One height is shared by the request text area and the response scroll panel, so the two
    // panes line up.
    int height = 300;
    _request = new TextArea();
    _request.setFont(new Font(Font.FontFamily.COURIER_NEW, 0, 12));
    _request.setHeight(height);
    _request.setFullWidth();
    _request.setMargin(0);
    _request.setMinHeight(new Extent(150));
    _request.setPadding(2);
    
    // Clicking runs submitForm, which validates, sends the request and fills the response side.
    Button submit = new Button(new Icon(new Glyphicon(Glyphicon.Glyphicons.ARROW_RIGHT)), AppMessages.SUBMIT);
    submit.addStyle("SUBMIT");
    submit.setLabel(AppMessages.SUBMIT);
    submit.setTooltip(AppMessages.SUBMIT);
    submit.setMargin(5);
    submit.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        submitForm();
      }
    });
    
    // Only a placeholder. submitForm clears this panel and rebuilds it with the real status and
    // response headers.
    _responseHeadersPanel = new VerticalPanel();
    l = new Label("Status:");
    l.addStyle(Style.STRONG);
    _responseHeadersPanel.add(l);
    
    _response = new HTML();
    _response.setFont(new Font(Font.FontFamily.COURIER_NEW, 0, 12));
    _response.setWhitespace(Whitespace.PRE_WRAP);
    
    // Three-column grid laid out row by row: request headers, an empty spacer, response headers;
    // then the request text, the submit button, and the scrolling response. Columns are 49%, 2%
    // and 49% wide.
    Grid grid = new Grid(3);
    grid.setPaddingLeft(20);
    grid.setFullWidth();
    CellLayoutData cld = new CellLayoutData(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
    cld.setStyle("HEADERS");
    grid.add(_requestHeadersPanel, cld);
    grid.add(new FlowPanel());
    cld = new CellLayoutData(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
    cld.setStyle("HEADERS");
    grid.add(_responseHeadersPanel, cld);
    grid.add(_request);
    grid.add(submit);
    ScrollPanel scroll = new ScrollPanel(_response);
    scroll.setRequiresMargin(false);
    scroll.setHeight(height);
    grid.add(scroll);
    
    grid.setColumnWidth(0, Extent.pct(49));
    grid.setColumnWidth(1, Extent.pct(2));
    grid.setColumnWidth(2, Extent.pct(49));
    grid.setVerticalAlignment(_request, VerticalAlignment.TOP);
    grid.setVerticalAlignment(submit, VerticalAlignment.MIDDLE);
    grid.setVerticalAlignment(_response, VerticalAlignment.TOP);
    add(grid);
  }
  
  
  /**
   * Create new HeaderValuesPanel instance.
   * 
   * @return   HeaderValuesPanel instance.
   */
  protected HeaderValuesPanel newHeaderValuesPanel()
  {
    // Overridable factory used by addRequestAndResponse. It returns an empty panel.
    return new HeaderValuesPanel();
  }
  
  
  /**
   * Create the inputs panel.
   */
  protected void addInputs()
  {
    addGroup(MetadataMessages.INPUT, 1);
    
    // The ordered input attributes of the operation. The same call is repeated in
    // updateAttributeValues to restore rows.
    List<Attribute> inputs = 
      _opDefn.getInputsInOrder(true);
    
    boolean addNewRowsAutomatically = false;
    boolean addRemoveColumn = false;
    
    // Delete services keep both flags false, so their table (if any) has no remove column and does
    // not grow.
    if (_opDefn instanceof ServiceDefinition && 
        ((ServiceDefinition)_opDefn).isDelete())
    {
    }
    else
    {
      // A default-implementation service with no declared inputs gets a free-form table built from
      // the entity's attributes. Rows are added automatically and can be removed. Create and
      // update services only get the remove column.
      if (inputs.isEmpty() && 
          _opDefn instanceof ServiceDefinition &&
          _opDefn.isDefaultImplementation())
      {
        addNewRowsAutomatically = true;
        addRemoveColumn = true;
      }
      else if (_opDefn instanceof ServiceDefinition && 
               (((ServiceDefinition)_opDefn).isCreate() ||
                ((ServiceDefinition)_opDefn).isUpdate()))
      {
        addRemoveColumn = true;
      }
    }
    
    // With nothing to enter, only a notice is shown and _inputs stays null. getInputValues and
    // updateRequest cope with that null.
    if (inputs.isEmpty() && !addNewRowsAutomatically)
    {
      Label l = new Label(WebServiceMessages.THIS_ACTION_DOES_NOT_REQUIRE_ANY_INPUT);
      l.addStyle(Style.EMPHASIZED);
      add(l);
    }
    else
    {
      _inputs = newInputValuesTable(addNewRowsAutomatically, addRemoveColumn);
      
      // The version attribute goes in first, and it is required only when the operation requires a
      // version. It is skipped if the entity has none.
      if (_opDefn.includesVersion())
      {
        Attribute version = _entityDefn.getVersionAttribute();
        if (version != null)
        {
          _inputs.addAttribute(version, false, _opDefn.requiresVersion());
        }
      }
    
      if (addNewRowsAutomatically)
      {
        // Picks attributes a user must supply: required, editable, not part of the key, without a
        // default, and with role NONE. Because the filter demands isRequired, each such row is
        // added as non-optional and required.
        for (AttributeDefinition input : _entityDefn.getAttributes())
        {
          if (input.isRequired() && 
              input.isEditable() && 
              !input.isPartOfKey() &&
              input.getDefault() == null &&
              input.getRole() == AttributeRole.NONE)
          {
            _inputs.addAttribute(input, !input.isRequired(), input.isRequired());
          }
        }
        // Leaves a blank row where further attributes can be entered.
        _inputs.addEmptyRow();
      }
      else
      {
        for (Attribute input : inputs)
        {
          _inputs.addAttribute(input, false, input.isRequired()); 
        }
      }
      
      // Edits in the table reach onValueChanged, so the URL placeholders and request text follow
      // what is typed.
      _inputs.addValueListener(this);
      _inputs.setPaddingLeft(20);
      add(_inputs);
    }
  }
  
  
  /**
   * Create new table for inputs.
   * 
   * @param addNewRowsAutomatically True if new rows should be added automatically.
   * @param addRemoveColumn         True if remove column should be added.
   * @return                        Input values table. 
   */
  protected InputValuesTable newInputValuesTable(boolean addNewRowsAutomatically, 
                                                 boolean addRemoveColumn)
  {
    // This form is passed as the FieldFactory, so the table's fields come from createField and
    // thus from _fieldFactory.
    return new InputValuesTable(this,
                                _entityDefn,
                                new DefaultAttributeFilter(),
                                MetadataMessages.INPUT,
                                addRemoveColumn,
                                addNewRowsAutomatically,
                                AttributeDefinition.DESCRIPTION,
                                AttributeDefinition.TYPE,
                                AttributeDefinition.REQUIRED);
  }
  
  
  /**
   * Get the entity definition.
   * 
   * @return The entity definition.
   */
  protected EntityDefinition getEntityDefinition()
  {
    return _entityDefn;
  }


  /**
   * Get the entity.
   * 
   * @return The entity.
   */
  protected Entity getEntity()
  {
    // Requires the entity field to exist. _entity is null when the constructor decided the
    // operation needs no entity.
    return _entity.getValue();
  }
  
  
  /**
   * Get the operation definition.
   * 
   * @return The operation definition.
   */
  protected OperationDefinition getOperationDefinition()
  {
    return _opDefn;
  }
  
  
  /**
   * Get the inputs.
   * 
   * @return The inputs table.
   */
  protected InputValuesTable getInputs()
  {
    return _inputs;
  }
  
  
  /**
   * Get the inputs values.
   * 
   * @return The inputs.
   */
  protected Map<Attribute, Object> getInputValues()
  {
    // Returns a fresh empty map when no table exists, so callers can iterate without a null check
    // and the body builders produce nothing.
    if (_inputs == null)
    {
      return new HashMap<Attribute, Object>();
    }
    return _inputs.getValues();
  }
  
  
  /**
   * Get the URL field.
   * 
   * @return The URL field.
   */
  protected Field<String> getURL()
  {
    return _url;
  }
  
  
  /**
   * Add a flag indicating whether to do a partial update.
   */
  private void addPartialUpdate()
  {
    _partialUpdate = new BooleanField(AppMessages.PARTIAL_UPDATE);
    // Toggling the flag reaches onValueChanged, which switches the method label and the row
    // removability.
    _partialUpdate.addValueListener(this);
    addField(_partialUpdate);
  }
  
  
  /**
   * Add the entity field to the form.
   * 
   * @param entity  Entity to initialize the field with.
   */
  protected void addEntity(Entity entity)
  {
    addGroup("Entity", 1);
    
    // Without a given entity, the user picks one from a selectable field that notifies this form.
    // A given entity is shown read-only with no listener, so only the constructor's final
    // onValueChanged loads its values into the inputs.
    if (entity == null)
    {
      _entity = new EntityField(_entityDefn, _entityDefn.getName(), true);
      _entity.setPlaceholder(AppMessages.SELECT_X.args(_entityDefn.getName()).ellipsis());
      _entity.addValueListener(this);
    }
    else
    {
      _entity = new NonEditableField<>(_entityDefn.getName());
      _entity.setValue(entity);
      _entity.setEditable(false);
    }
    
    addField(_entity);
  }
  
  
  /**
   * Add a description to the form.
   */
  protected void addDescription()
  {
    // When the operation has no description, the fallback message names the operation's type
    // instead.
    String description = StringUtil.toString(_opDefn.getDescription());
    if (description == null)
    {
      description = WebServiceMessages.NO_DESCRIPTION_OF_THIS_X_IS_AVAILABLE.args(_opDefn.getTypeName()).translate();
    }
    
    HTML html = new HTML(description);
    html.addStyle(Style.EMPHASIZED);
    html.addStyle(Style.SUBTLE_TEXT);
    addField(html);
  }
  
  
  /**
   * Send the form.
   */
  protected void submitForm()
  {
    try
    {
      // A failed validation is shown in a dialog and stops the submission before _clickedSubmit is
      // set.
      validate();
    }
    catch (ValidationException e)
    {
      new ErrorDialog(e).setVisible(true);
      return;
    }
    
    _clickedSubmit = true;
    String url = _url.getValue();
    String content = null;
    if (_request != null)
    {
      // Use full non-obfuscated password
      content = _submissionContent;
    }
    // The media types are read from the links at send time, so later edits to the links apply.
    String contentType = _contentType.getMediaType();
    String accept = _accept.getMediaType();

    try
    {
      List<HttpHeaderValue> headerValueList = _requestHeaderValues.getHeaderValues();
      
      RequestMethod method = _opDefn.getPrimaryMethod();
      // The request method stays the primary one. A partial update is signalled by an
      // X-HTTP-Method-Override: PATCH header added to a new copy of the list.
      if (_partialUpdate != null && _partialUpdate.getValue())
      {
        headerValueList = new ArrayList<>(headerValueList);
        headerValueList.add(new HttpHeaderValue(HttpHeader.X_HTTP_METHOD_OVERRIDE, "PATCH"));
      }
      
      // Referer and the CSRF header are added only when the user has not already supplied them by
      // name. Referer defaults to the current page URL, and the CSRF header defaults to "1".
      boolean refererSet = false;
      boolean csrfSet = false;
      for (HttpHeaderValue value : headerValueList)
      {
        if (HttpHeader.REFERER.getName().equals(value.getName()))
        {
          refererSet = true;
        }
        if (HttpHeader.X_CSRF_PROTECTION.getName().equals(value.getName()))
        {
          csrfSet = true;
        }
      }
      if (!refererSet)
      {
        headerValueList.add(new HttpHeaderValue(HttpHeader.REFERER, Page.currentPage().getURL()));
      }
      if (!csrfSet)
      {
        headerValueList.add(new HttpHeaderValue(HttpHeader.X_CSRF_PROTECTION, "1"));
      }
      
      // Copies the headers into the array form that HttpUtil.sendRequest takes.
      int numHeaders = headerValueList.size();

      HttpHeaderValue[] headerValues = new HttpHeaderValue[numHeaders];
      for (int i = 0; i < numHeaders; i++)
      {
        headerValues[i] = headerValueList.get(i);
      }
      // The current page's cookies are forwarded, so the call runs with the browser's session.
      HttpResponse response = 
        HttpUtil.sendRequest(url, method, content, contentType, accept, headerValues, Page.getCookies());
      
      String html = response.getContent();
      
      // For an HTML page, only the body content is kept. Indices are found in a lowercased copy
      // and applied to the original. For example, "<HTML><BODY class=x>Hi</BODY></HTML>" finds
      // "<body", skips to the next ">", and cuts up to "</body", leaving "Hi". If either body tag
      // is missing, the text is left whole.
      String lc = html.toLowerCase();
      if (lc.indexOf("<html") != -1)
      {
        int index = lc.indexOf("<body");
        if (index != -1)
        {
          int index2 = lc.indexOf("</body");
          if (index2 != -1)
          {
            index = lc.indexOf(">", index);
            html = html.substring(index + 1, index2);
          }
        }
      }
      
      boolean escapeForHTML = true; 
  
      if (_opDefn instanceof ServiceDefinition && ((ServiceDefinition)_opDefn).isCreate())
      {
        lc = html.toLowerCase();
        if (lc.trim().startsWith("location:"))
        {
          // Make the URL a hyperlink
          html = html.trim();
          int index = html.indexOf(":");
          String entityURL = StringUtil.escapeForHTML(html.substring(index + 1).trim(), false);
          html = "Location: <a href=\"" + entityURL + "\">" + entityURL + "</a>";
          escapeForHTML = false;
        }
      }
  
      // The response header panel is rebuilt on every submit, replacing the placeholder or the
      // previous response.
      _responseHeadersPanel.removeAll();

      FlowPanel fp = new FlowPanel();
      Label l = new Label("Status");
      l.addStyle(Style.STRONG);
      fp.add(l);
      l = new Label(":");
      l.setPaddingRight(5);
      fp.add(l);
      fp.add(new Label(response.getStatus()));
      _responseHeadersPanel.add(fp);

      _responseHeadersPanel.add(new HeaderValuesPanel(response.getHeaderValues(), true));
      
      // All other bodies are escaped so that markup is shown as text rather than rendered.
      if (escapeForHTML)
      {
        html = StringUtil.escapeForHTML(html, false);
      }
      
      _response.setValue(html);
      
      // After a successful update (HTTP 200), the entity branch of onValueChanged is re-run,
      // resetting the inputs from the entity field's value.
      if (_opDefn instanceof ServiceDefinition && ((ServiceDefinition)_opDefn).isUpdate())
      {
        if (response.getStatus() == HttpURLConnection.HTTP_OK)
        {
          onValueChanged(new ValueEvent(_entity));
        }
      }
    }
    catch (BaseException e)
    {
      // Failures from the request are logged and their localized message is put in the response
      // area. The status and header panels are left as they were.
      s_log.error(e);
      _response.setValue(e.getLocalizedMessage());
    }
  }
  
  
  @Override
  public void onValueChanged(ValueEvent e)
  {
    // On entity selection, each attribute already in the table takes the entity's value when the
    // entity's definition declares it, and is cleared otherwise. Attributes not in the table are
    // not added.
    if (e != null && e.getSource() == _entity && _entity.getValue() != null && _inputs != null)
    {
      Entity entity = _entity.getValue();
      EntityDefinition entityDefn = entity.getDefinition();
      
      Map<Attribute, Object> values = _inputs.getValues();
      for (Attribute attribute : values.keySet())
      {
        if (entityDefn.declaresAttribute(attribute.getName()))
        {
          _inputs.setValue(attribute, entity.getValue(attribute.getName()));
        }
        else
        {
          _inputs.setValue(attribute, null);
        }
      }
    }
    
    // Checked shows PATCH, unchecked shows PUT. updateAttributeValues then changes which rows may
    // be removed.
    if (_partialUpdate != null && e != null && e.getSource() == _partialUpdate)
    {
      if (_partialUpdate.getValue())
      {
        _requestMethodLabel.setMethod(RequestMethod.PATCH);
      }
      else
      {
        _requestMethodLabel.setMethod(RequestMethod.PUT);
      }
      updateAttributeValues();
    }
    
    // Every event, including the constructor's initial call, refreshes the URL against the servlet
    // URL and then the request body.
    URL context = WebAppContext.currentWebAppContext().getServletURL();
    updateURL(context);
    
    updateRequest();
  }

  
  /**
   * Update the request panel.
   */
  protected void updateRequest()
  {
    // The displayed and submitted bodies are rebuilt together so they never drift apart. They
    // differ only in password masking.
    if (_request != null && _inputs != null)
    {
      String content = null;
      // Parses the Content-Type link's text. Anything other than JSON or XML throws.
      switch (new SpecifiedMediaType(getContentType()).getMediaType())
      {
        case JSON:
          content = createJSON(true);
          _submissionContent = createJSON();
          break;
        case XML:
          content = createXML(true);
          _submissionContent = createXML();
          break;
        default:
          throw new BaseRuntimeException();
      }
      
      _request.setValue(content);
    }
  }
  
  
  /**
   * Get the content type of the request.
   * 
   * @return Request header content type.
   */
  protected String getContentType()
  {
    return _contentType.getMediaType();
  }
  
  
  /**
   * Get the request text area.
   * 
   * @return The text area.
   */
  protected TextArea getRequest()
  {
    return _request;
  }
  
  
  /**
   * Update the URL.
   * 
   * @param context Web app URL.
   */
  protected void updateURL(URL context)
  {
    // For custom services, each non-null input value replaces both "{name}" and ":name"
    // placeholders in the operation URL. For example, ".../orders/{id}" with id 42 becomes
    // ".../orders/42". Inputs with null values leave their placeholders in place.
    if (_updateURL)
    {
      if (isCustom())
      {
        String url = getOperationDefinition().getURL(context).toExternalForm();
        
        Map<Attribute, Object> inputMap = getInputValues();
        for (Attribute input : inputMap.keySet())
        {
          String name = input.getName();
          String value = StringUtil.toString(inputMap.get(input), true, true, false, false);
          if (value != null)
          {
            url = StringUtil.replace(url, "{" + name + "}", value);
            url = StringUtil.replace(url, ":" + name, value);
          }
        }
        
        _url.setValue(url);
      }
      else
      {
        // With an entity field, the URL is null until an entity is chosen. Actions use the action
        // URL for that entity, and services use the entity's own URL. Without an entity field, the
        // entity definition's URL is used.
        if (_entity != null)
        {
          Entity entity = _entity.getValue();
          if (entity == null)
          {
            _url.setValue(null);
          }
          else
          {
            if (_opDefn instanceof ActionDefinition)
            {
              _url.setValue(((ActionDefinition)_opDefn).getURL(context, entity).toExternalForm());
            }
            else
            {
              _url.setValue(entity.getURL(context).toExternalForm());
            }
          }
        }
        else
        {
          _url.setValue(_entityDefn.getURL(context).toExternalForm());
        }
      }
    }
  }
  
  
  /**
   * Determine whether the form is for a custom service operation.
   * 
   * @return <code>true</code> if the operation is for custom service.
   */
  protected boolean isCustom()
  {
    // True only for a ServiceDefinition flagged custom. Actions are never custom.
    return getOperationDefinition() instanceof ServiceDefinition &&
           ((ServiceDefinition)getOperationDefinition()).isCustom();
  }
  
  
  /**
   * Update the attribute values.
   */
  protected void updateAttributeValues()
  {
    // Reached only from the partial-update toggle, so _partialUpdate is non-null here.
    if (_inputs != null)
    {
      List<Attribute> inputs = _opDefn.getInputsInOrder(true);
      // Partial update lets the user remove input rows to leave attributes out. Full update
      // re-adds any removed inputs and locks the existing ones, so every input is sent again.
      if (_partialUpdate.getValue())
      {
        for (Attribute input : inputs)
        {
          if (_inputs.includes(input))
          {
            _inputs.setRemovable(input, true);
          }
        }
      }
      else
      {
        for (Attribute input : inputs)
        {
          if (!_inputs.includes(input))
          {
            _inputs.addAttribute(input, false);
          }
          else
          {
            _inputs.setRemovable(input, false);
          }
        }
      }
    }
  }
  
  
  /**
   * Create a JSON object from the form contents.
   * 
   * @return JSON object.
   */
  protected String createJSON()
  {
    // The unmasked JSON that updateRequest stores for submission.
    return createJSON(false);
  }
  
  
  /**
   * Create a JSON object from the form contents.
   * 
   * @param forDisplay If false, password field is returned non-obfuscated,
   *                   otherwise returned obfuscated.
   * @return JSON object.
   */
  private String createJSON(boolean forDisplay)
  {
    // The operation URL is taken in its template form so custom-service path parameters can be
    // detected below.
    URL context = WebAppContext.currentWebAppContext().getServletURL();
    
    String url = getOperationDefinition().getURL(context).toExternalForm();

    // Generate JSON
    Map<Attribute, Object> attributeValues = getInputValues();
    JSONObject object = new JSONObject();
    
    for (Attribute attribute : attributeValues.keySet())
    {
      Object value = attributeValues.get(attribute);
      String name = attribute.getName();
      
      if (isCustom())
      {
        // Inputs that appear as "/{name}" or "/:name" in a custom service's URL travel in the path
        // and are left out of the body.
        if (!(url.contains("/{"+name+"}") || url.contains("/:"+name)))
        {
          object.setValue(attribute.getName(), toJSON(attribute, value, forDisplay));
        }
      }
      else
      {
        object.setValue(attribute.getName(), toJSON(attribute, value, forDisplay));
      }
    }
    
    // An empty object gives null, so no body is shown or sent.
    if (object.isEmpty())
    {
      return null;
    }
    return object.toString();
  }
  
  
  /**
   * Create a JSON object from the form contents.
   * 
   * @param attribute  Attribute.
   * @param value      Attribute's value.
   * @return JSON value.
   */
  protected Object toJSON(Attribute attribute, Object value)
  {
    return toJSON(attribute, value, false);
  }
  
  
  /**
   * Create a JSON object from the form contents.
   * 
   * @param attribute  Attribute.
   * @param value      Attribute's value.
   * @param forDisplay If false, password field is returned non-obfuscated,
   *                   otherwise returned obfuscated.
   * @return JSON value.
   */
  protected Object toJSON(Attribute attribute, Object value, boolean forDisplay)
  {
    Object jsonValue = null;
    RelationshipType relationshipType =
      AttributeDefinition.getEffectiveRelationshipType(attribute);

    // Privately owned relations are embedded as nested objects. Any other relation is sent only as
    // the referenced key.
    if (value instanceof EntityValues)
    {
      if (relationshipType == RelationshipType.PRIVATELY_OWNED)
      {
        jsonValue = toJSON((EntityValues)value);
      }
      else
      {
        jsonValue = ((EntityValues)value).getKey();
      }
    }
    else if (value instanceof Collection)
    {
      // Collections are iterated as EntityValues, and each element follows the same embed-or-key
      // rule.
      JSONArray array = new JSONArray();
      for (EntityValues entityValues : (Collection<EntityValues>)value)
      {
        if (relationshipType == RelationshipType.PRIVATELY_OWNED)
        {
          array.add(toJSON(entityValues));
        }
        else
        {
          array.add(entityValues.getKey());
        }
      }
      jsonValue = array;
    }
    else
    {
      // Plain values pass through and are masked only for display when they are passwords.
      value = obfuscatePasswordStringIfNecessary(attribute, value, forDisplay);
      jsonValue = value;
    }
    
    return jsonValue;
  }


  /**
   * Obfuscate password if necessary.
   * 
   * @param attribute   Current attribute. 
   * @param value       Current value.
   * @param forDisplay  True for display purposes (and obfuscat the password).
   * @return            Modified value.
   */
  private Object obfuscatePasswordStringIfNecessary(Attribute attribute,
                                                    Object value, 
                                                    boolean forDisplay)
  {
    // Masks only when all of these hold: display mode, a STRING attribute, and either a
    // PasswordFormat or the PASSWORD field type. The value is stringified before formatting.
    if (forDisplay && 
        attribute.getType() == SimpleType.STRING &&
        (attribute.getFormat() instanceof PasswordFormat ||
         attribute.getDefaultFieldType() == FieldType.PASSWORD))
    {
      value = new PasswordFormat().format(StringUtil.toString(value));
    }
    return value;
  }


  /**
   * Create a JSONObject for composite attributes.
   * 
   * @param entityValues  Entity values.
   * @return JSONObject.
   */
  protected Object toJSON(EntityValues entityValues)
  {
    // The key goes under "_id" only when present, so new nested entities carry no id.
    JSONObject object = new JSONObject();
    if (entityValues.getKey() != null)
    {
      object.setValue(ATTRIBUTE_ID, entityValues.getKey());
    }
    for (Attribute attribute : entityValues.keySet())
    {
      Object value = entityValues.get(attribute);
      
      object.setValue(attribute.getName(), toJSON(attribute, value));
    }
    return object;
  }
  
  
  /**
   * Create a XML node from the form contents.
   * 
   * @return XML node.
   */
  protected String createXML()
  {
    // The unmasked XML that updateRequest stores for submission.
    return createXML(false);
  }
  
  
  
  /**
   * Create a XML node from the form contents.
   * 
   * @param forDisplay If false, password field is returned non-obfuscated,
   *                   otherwise returned obfuscated.
   * @return XML node.
   */
  private String createXML(boolean forDisplay)
  {
    Map<Attribute, Object> attributeValues = getInputValues();
    
    Element e = null;
    // The root element is "execute" for actions. For services it is the lowercased service type
    // name, for example a type named UPDATE gives <update>.
    if (_opDefn instanceof ActionDefinition)
    {
      e = new Element("execute");
    }
    else
    {
      e = new Element(((ServiceDefinition)_opDefn).getType().name().toLowerCase());
    }

    URL context = WebAppContext.currentWebAppContext().getServletURL();
    // Same path-parameter exclusion for custom services as in createJSON.
    String url = getOperationDefinition().getURL(context).toExternalForm();

    for (Attribute attribute : attributeValues.keySet())
    {
      Object value = attributeValues.get(attribute);
      
      if (isCustom())
      {
        String name = attribute.getName();
        if (!(url.contains("/{"+name+"}") || url.contains("/:"+name)))
        {
          toXML(e, attribute, value, forDisplay);
        }
      }
      else
      {
        toXML(e, attribute, value, forDisplay);
      }
    }
    
    // Unlike createJSON, this always returns text, giving an empty root element when there are no
    // inputs.
    return e.toXML();
  }
  
  
  /**
   * Create a XML node from the form contents.
   * 
   * @param parent      Parent node.
   * @param attribute   Attribute.
   * @param value       Attribute's value.
   */
  protected void toXML(Element parent, Attribute attribute, Object value)
  {
    toXML(parent,  attribute, value, false);
  }
  
  
  /**
   * Create a XML node from the form contents.
   * 
   * @param parent      Parent node.
   * @param attribute   Attribute.
   * @param value       Attribute's value.
   * @param forDisplay If false, password field is returned non-obfuscated,
   *                   otherwise returned obfuscated.
   */
  protected void toXML(Element parent, 
                       Attribute attribute, 
                       Object value, 
                       boolean forDisplay)
  {
    RelationshipType relationshipType =
      AttributeDefinition.getEffectiveRelationshipType(attribute);

    // A collection becomes a container element named after the attribute. Owned members are
    // embedded in full, and other members become elements named by their entity name that carry
    // only an "_id" attribute.
    if (value instanceof Collection)
    {
      Element childContainer = parent.addChild(attribute.getName());
      for (EntityValues entityValues : (Collection<EntityValues>)value)
      {
        if (relationshipType == RelationshipType.PRIVATELY_OWNED)
        {
          childContainer.addChild(toXML(entityValues, forDisplay));
        }
        else
        {
          Element child = childContainer.addChild(entityValues.getName());
          child.setAttribute(ATTRIBUTE_ID, entityValues.getKey());
        }
      }
    }
    else
    {
      // Null scalar values are omitted from the XML instead of being written as empty elements.
      if (value != null)
      {
        if (value instanceof EntityValues)
        {
          if (relationshipType == RelationshipType.PRIVATELY_OWNED)
          {
            parent.addChild(toXML(((EntityValues)value), forDisplay));
          }
          else
          {
            // A non-owned single reference is written as the key under the attribute's name.
            parent.setValue(attribute.getName(), ((EntityValues)value).getKey());
          }
        }
        else
        {
          // Only plain values can be passwords, so masking applies here.
          value = obfuscatePasswordStringIfNecessary(attribute, value, forDisplay);
          parent.setValue(attribute.getName(), value);
        }
      }
    }
  }
  
  
  /**
   * Create a XML node from the form contents.
   * 
   * @param entityValues  Entity values.
   * @return XML node.
   */
  protected Element toXML(EntityValues entityValues)
  {
    return toXML(entityValues, false);
  }
  
  
  /**
   * Create a XML node from the form contents.
   * 
   * @param entityValues  Entity values.
   * @param forDisplay If false, password field is returned non-obfuscated,
   *                   otherwise returned obfuscated.
   * @return XML node.
   */
  private Element toXML(EntityValues entityValues, boolean forDisplay)
  {
    // The element is named after the entity values, with "_id" when a key exists. Children recurse
    // with the same forDisplay setting.
    Element e = new Element(entityValues.getName());
    if (entityValues.getKey() != null) 
    {
      e.setAttribute(ATTRIBUTE_ID, entityValues.getKey());
    }
    for (Attribute attribute : entityValues.keySet())
    {
      Object value = entityValues.get(attribute);
      
      toXML(e, attribute, value, forDisplay);
    }
    return e;
  }
  
  
  /**
   * Set the request headers shown and sent with this operation.
   * 
   * @param headers  Header values.
   */
  public void setHeaders(List<HttpHeaderValue> headers)
  {
    // Replaces the extra headers held by the header panel. submitForm adds Referer and the CSRF
    // header only when these lack them.
    _requestHeaderValues.setHeaderValues(headers);
  }
  
  
  /**
   * Determine whether the submit button was clicked.
   * 
   * @return <code>true</code> if the submit button was clicked.
   */
  public boolean clickedSubmit()
  {
    // Reports whether a submission passed validation and was attempted. It stays true afterwards.
    return _clickedSubmit;
  }
  
  
  /**
   * Set the field factory.
   * 
   * @param fieldFactory  Field factory.
   */
  public void setFieldFactory(FieldFactory fieldFactory)
  {
    // Takes effect for fields created after the call. Fields that the input table has already
    // built are not rebuilt.
    _fieldFactory = fieldFactory;
  }
  

  /* (non-Javadoc)
   * @see com.ibm.tenx.db.ui.FieldFactory#createField(com.ibm.tenx.db.metadata.Attribute)
   */
  @Override
  public Field<?> createField(Attribute attribute)
  {
    // Delegates to the configurable factory, which by default is a DefaultFieldFactory.
    return _fieldFactory.createField(attribute);
  }
  
}
