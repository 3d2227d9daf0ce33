/*
 * Page that lists, for every entity that has services, a collapsible documentation panel for its
 * operations, with a filter box in the banner. Each change to the filter triggers refresh, which
 * rebuilds the whole result list. The expandServices request parameter controls whether the panels
 * start expanded.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Hyperlink;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.Extent;

/**
 * Helper class to display entity and service descriptions and examples.
 */
public class ApiReferencePage extends WebServicePage implements ValueListener {

  /**
   * Boolean.valueOf treats a missing parameter as false and accepts "true" in any letter case.
   */
  public static final String PARAMETER_EXPAND_SERVICES = "expandServices";

  private TextBox _search;
  private VerticalPanel _results;
  private boolean _expandServices;

  public ApiReferencePage(Object title) {
    this();
    setTitle(title);
  }

  public ApiReferencePage() {
  }

  @Override
  public void init() {
    // The flag is read before any panel is built, because refresh applies it to every panel.
    _expandServices = Boolean.valueOf(getParameter(PARAMETER_EXPAND_SERVICES));

    super.init();

    // refresh reads _search and _results, which only getBanner and getCenterContent assign, so
    // both methods must have run before this call.
    refresh();
  }

  @Override
  protected Panel getBanner() {
    Panel banner = super.getBanner();

    _search = new TextBox();
    _search.addStyle(Style.BIG_FILTER);
    // The page listens to its own filter box, so each edit rebuilds the results through
    // onValueChanged.
    _search.addValueListener(this);
    _search.setPlaceholder(UIMessages.FILTER);
    _search.setLabel(WebServiceMessages.API_REFERENCE.translate() + " "
        + UIMessages.FILTER.translate());

    // The Swagger link points at the servlet URL followed by "swagger.json".
    Hyperlink swagger =
        new Hyperlink(WebServiceMessages.SWAGGER_DOC, WebAppContext.currentWebAppContext()
            .getServletURL() + "swagger.json");
    // make the swagger link small and on the far right side
    swagger.setMarginRight(20);
    swagger.setWordWrap(false);

    HorizontalPanel hp = new HorizontalPanel();
    hp.setFullWidth();
    hp.add(_search, CellLayoutData.centered());
    // The filter takes 99% of the row, leaving 1% for the unwrapped link, which pushes the link to
    // the right edge.
    hp.setWidth(_search, Extent.PCT99);
    hp.add(swagger, CellLayoutData.north());
    hp.setWidth(swagger, Extent.PCT1);
    banner.add(hp);

    return banner;
  }

  @Override
  protected int getBannerHeight() {
    return 100;
  }

  @Override
  protected Component getCenterContent() {
    _results = new VerticalPanel();
    _results.addStyle(Style.RESULTS);
    return _results;
  }

  @Override
  protected Message getMenuItemMessage() {
    return WebServiceMessages.API_REFERENCE;
  }

  /**
   * Hook used by subclasses to modify the way the API is documented.
   */
  protected EntityServicesApiReferencePanel getApiReferencePanel(EntityDefinition entityDefn,
      String searchText) {
    return new EntityServicesApiReferencePanel(entityDefn, searchText);
  }

  /**
   * Entities are skipped when showServices rejects them, and panels with no matching operations
   * are dropped, so a filter can leave an entity out entirely.
   */
  protected void refresh() {
    _results.removeAll();
    String searchText = _search.getValue();
    for (EntityDefinition entityDefn : EntityDefinition.getEntityDefinitions()) {
      if (showServices(entityDefn)) {
        EntityServicesApiReferencePanel panel = getApiReferencePanel(entityDefn, searchText);
        if (panel.getNumOperationsAdded() > 0) {
          panel.setExpanded(_expandServices);
          _results.add(panel);
        }
      }
    }

    // If nothing was added, one message takes the place of the results. Any non-null filter text
    // changes it from "not enabled" to "no matching services".
    if (_results.getComponentCount() == 0) {
      Object msg = AppMessages.WEB_SERVICES_HAVE_NOT_BEEN_ENABLED_ERROR_MESSAGE;
      if (searchText != null) {
        msg = WebServiceMessages.NO_MATCHING_SERVICES_FOUND;
      }

      ErrorMessage error = new ErrorMessage(msg);
      _results.add(error, CellLayoutData.centered());
    }
  }

  /**
   * An entity qualifies as soon as getServices(null, true, false) returns any entry.
   */
  protected boolean showServices(EntityDefinition entityDefn) {
    return !entityDefn.getServices(null, true, false).isEmpty();
  }

  public void onValueChanged(ValueEvent e) {
    refresh();
  }
}
