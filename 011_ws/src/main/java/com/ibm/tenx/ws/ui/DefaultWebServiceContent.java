/*
 * Panel that lists interactive service consoles for every entity the web service browser chooses
 * to show, with a filter box above the results. Each filter change triggers refresh, which
 * rebuilds the list and keeps only entities that have at least one matching operation. The chosen
 * media type is passed to every console panel.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;

/**
 * Default content listing the web services of all entities, with a filter.
 */
public class DefaultWebServiceContent extends VerticalPanel implements ValueListener {

  private WebServiceBrowser _webService;
  private TextBox _search;
  private VerticalPanel _results;
  /**
   * JSON applies unless a constructor receives a non-null media type.
   */
  private MediaType _defaultMediaType = MediaType.JSON;

  public DefaultWebServiceContent(WebServiceBrowser webService) {
    this(webService, null);
  }

  public DefaultWebServiceContent(WebServiceBrowser webService, MediaType defaultMediaType) {
    if (defaultMediaType != null) {
      _defaultMediaType = defaultMediaType;
    }

    _webService = webService;

    setFullWidth();

    _search = new TextBox();
    _search.addStyle(Style.BIG_FILTER);
    _search.addValueListener(this);
    _search.setPlaceholder(UIMessages.FILTER);
    _search.setLabel(webService.getTitle() + " " + UIMessages.FILTER.translate());
    add(_search, CellLayoutData.centered());

    _results = new VerticalPanel();
    _results.addStyle(Style.RESULTS);
    add(_results);

    // This call runs inside the constructor, so an overriding getInteractiveConsolePanel runs
    // before any subclass fields are initialized.
    refresh();

  }

  /**
   * Hook used by subclasses to modify services documentation panel.
   */
  protected EntityServicesInteractiveConsolePanel getInteractiveConsolePanel(
      EntityDefinition entityDefn, String searchText) {
    return new EntityServicesInteractiveConsolePanel(entityDefn, searchText, _defaultMediaType);
  }

  protected void refresh() {
    _results.removeAll();
    String searchText = _search.getValue();
    for (EntityDefinition entityDefn : EntityDefinition.getEntityDefinitions()) {
      // Which entities appear is decided by the browser's showServices, not by this panel.
      if (_webService.showServices(entityDefn)) {
        EntityServicesInteractiveConsolePanel panel =
            getInteractiveConsolePanel(entityDefn, searchText);
        if (panel.getNumOperationsAdded() > 0) {
          // Consoles always start expanded here.
          panel.setExpanded(true);
          _results.add(panel);
        }
      }
    }

    if (_results.getComponentCount() == 0) {
      // The default message includes the current user's role ids, which explains a likely missing
      // permission.
      Object msg =
          AppMessages.WEB_SERVICES_HAVE_NOT_BEEN_ENABLED_OR_YOU_DONT_HAVE_PERMISSION_ERROR_MESSAGE
              .args(new Object[] {Context.currentContext().getUser().getRoleIds()});
      // Any non-null filter text replaces that message with a fixed English sentence.
      if (searchText != null) {
        msg = "No matching services found.";
      }
      ErrorMessage error = new ErrorMessage(msg);
      error.setMargin(20);
      _results.add(error, CellLayoutData.centered());
    }
  }

  public void onValueChanged(ValueEvent e) {
    refresh();
  }

}
