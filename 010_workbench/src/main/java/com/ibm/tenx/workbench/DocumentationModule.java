/*
 * Groups two documentation submodules under one module that has no content of its own. One is an
 * API reference page created at runtime from a class name. The other is a Swagger view embedded in
 * a full-size iframe. Each submodule builds its component only when its createContent is called.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.IFrame;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.IconDefinition;

public class DocumentationModule extends Module {

  public DocumentationModule() {
    super(WorkbenchMessages.DOCUMENTATION);
    add(new ApiReferenceModule());
    add(new SwaggerModule());
  }

  @Override
  protected Component createContent() {
    // Always throws, so this module works only as a container for the submodules added in the
    // constructor.
    throw new UnsupportedOperationException();
  }

  private static final class ApiReferenceModule extends Module {

    private ApiReferenceModule() {
      super("API Reference");
      setIcon(IconDefinition.CATALOG);
    }

    @Override
    protected Component createContent() {
      try {
        // The documentation class is named as a string and created reflectively. A checked failure
        // is rethrown as an unchecked exception so createContent keeps its signature.
        return (Component)ClassUtil.newInstance("com.ibm.tenx.ws.ui.ApiReferenceDocumentation");
      }
      catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }
    }

  }

  private static final class SwaggerModule extends Module {

    private SwaggerModule() {
      super("Swagger");
      setIcon(new Icon("SWAGGER"));
      setActiveIcon(new Icon("SWAGGER_ACTIVE"));
      setSelectedIcon(new Icon("SWAGGER_SELECTED"));
    }

    @Override
    protected Component createContent() {
      // Points at a fixed local service address. The width and height attributes set the same full
      // extent again as HTML attributes.
      IFrame iframe = new IFrame("http://localhost:9080/10x-test/svc/swagger.json", Extent.FULL, Extent.FULL);
      iframe.setAttribute("width", "100%");
      iframe.setAttribute("height", "100%");
      return iframe;
    }

  }

}
