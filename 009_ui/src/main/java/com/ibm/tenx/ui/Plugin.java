package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.Extent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Used to embed applets and other plugins into a page, rendered as an {@code embed} or {@code object} element with the
 * configured attributes, parameters and fallback content.
 */
public class Plugin extends Composite
{
  /** optional plugin-specific URI string of location to find required applet implementation */
  public static final String ATTRIBUTE_CODEBASE = "codebase";

  /** the {@code classid} attribute */
  public static final String ATTRIBUTE_CLASSID = "classid";

  /** URI that designates the location of plugin's data */
  public static final String ATTRIBUTE_DATA = "data";

  /** Internet media type of the plugin's data */
  public static final String ATTRIBUTE_TYPE = "type";

  /**
   * The source URI of the plugin.
   */
  public static final String PARAMETER_SRC = "src";

  /**
   * Whether the plugin shows its controller.
   */
  public static final String PARAMETER_CONTROLLER = "controller";

  /**
   * The type of this plugin, which determines the element that is rendered. It is separate from the
   * {@link #ATTRIBUTE_TYPE (type)} attribute.
   */
  public enum Type
  {
    /**
     * Rendered as an {@code embed} element.
     */
    EMBED,

    /**
     * Rendered as an {@code object} element.
     */
    OBJECT
  }

  private Type _type;
  /**
   * These are hash maps, so attributes and params come out in no set order.
   */
  private Map<String, String> _attributes = new HashMap<>();
  private Map<String, String> _parameters = new HashMap<>();
  private String _fallback;

  public Plugin(Type type)
  {
    super(new HTML());
    _type = type;
  }

  public void setSource(String source)
  {
    addParameter(PARAMETER_SRC, source);
  }

  public void setController(boolean controller)
  {
    addParameter(PARAMETER_CONTROLLER, "" + controller);
  }

  /**
   * Sets the content to show if the plugin is not able to be displayed.
   * 
   * @param fallback the fallback content
   */
  public void setFallback(Object fallback)
  {
    _fallback = StringUtil.toString(fallback);
    // The HTML is rebuilt at once only when the component is managed; otherwise toValues builds it
    // later.
    if (isManaged())
    {
      updateHTML();
    }
  }

  /**
   * Sets the parameter on the plugin.
   * 
   * @param name the parameter name
   * @param value the parameter value
   */
  public void addParameter(String name, String value)
  {
    _parameters.put(name, value);
    if (isManaged())
    {
      updateHTML();
    }
  }

  /**
   * Gets the parameter that has been set.
   * 
   * @param name the parameter name
   * @return the value of the parameter that has been set, may be {@code null}
   */
  public String getParameter(String name)
  {
    return _parameters.get(name);
  }

  /**
   * Returns a set of the parameter names that have been set
   */
  public Set<String> getParameterNames()
  {
    return _parameters.keySet();
  }

  /**
   * Sets the {@code classid} attribute on this plugin - see {@link #ATTRIBUTE_CLASSID}
   */
  public void setClassid(String classid)
  {
    setAttribute(ATTRIBUTE_CLASSID, classid);
  }

  /**
   * Sets the {@code codebase} attribute on this plugin - see {@link #ATTRIBUTE_CODEBASE}
   */
  public void setCodebase(String codebase)
  {
    setAttribute(ATTRIBUTE_CODEBASE, codebase);
  }

  /**
   * Sets the {@code data} attribute on this plugin - see {@link #ATTRIBUTE_DATA}
   */
  public void setData(String data)
  {
    setAttribute(ATTRIBUTE_DATA, data);
  }

  /**
   * Sets the {@code type} attribute on this plugin - see {@link #ATTRIBUTE_TYPE }
   */
  public void setType(String type)
  {
    setAttribute(ATTRIBUTE_TYPE, type);
  }

  /**
   * Sets an arbitrary attribute on this plugin
   * 
   * @param name the name of the attribute
   * @param value the value of the attribute
   */
  @Override
  public void setAttribute(String name, String value)
  {
    _attributes.put(name, value);
    if (isManaged())
    {
      updateHTML();
    }
  }

  private void updateHTML()
  {
    StringBuffer html = new StringBuffer();
    switch (_type)
    {
      case EMBED:
        html.append("<embed");
        break;
      case OBJECT:
        html.append("<object");
        break;
      default:
        throw new BaseRuntimeException();
    }
    for (String attribute : _attributes.keySet())
    {
      html.append(' ');
      html.append(attribute);
      html.append("=\"");
      // A null attribute value is written out as the text null, because append(null) adds that
      // string.
      html.append(escapeAttributeValue(_attributes.get(attribute)));
      html.append("\"");
    }
    html.append(">\n");
    for (String name : _parameters.keySet())
    {
      html.append("    <param name=\"");
      html.append(escapeAttributeValue(name));
      html.append("\" value=\"");
      html.append(escapeAttributeValue(_parameters.get(name)));
      html.append("\" />\n");
    }
    if (_fallback != null)
    {
      // The fallback is added as raw markup without escaping, so it can hold HTML.
      html.append("    " + _fallback + "\n");
    }
    switch (_type)
    {
      case EMBED:
        html.append("</embed>");
        break;
      case OBJECT:
        html.append("</object>");
        break;
      default:
        throw new BaseRuntimeException();
    }
    ((HTML)getCompositeRoot()).setHTML(html.toString());
  }

  /**
   * Escapes a value written inside a double-quoted HTML attribute; {@code null} is returned unchanged.
   */
  private static String escapeAttributeValue(String value)
  {
    if (value == null)
    {
      return null;
    }
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Sets the width for this plugin, applied to both the composite root and the plugin itself.
   */
  @Override
  public void setWidth(Extent width)
  {
    super.setWidth(width);
    // The plugin attribute mirrors the extent: AUTO gives "auto", 50 percent gives "50%", and 300
    // pixels gives "300".
    switch (width.getType())
    {
      case AUTO:
        setAttribute("width", "auto");
        break;
      case PERCENT:
        setAttribute("width", width.getValue() + "%");
        break;
      case PIXELS:
        setAttribute("width", "" + width.getValue());
        break;
      default:
        throw new BaseRuntimeException();
    }
  }

  /**
   * Sets the height for this plugin, applied to both the composite root and the plugin itself.
   */
  @Override
  public void setHeight(Extent height)
  {
    super.setHeight(height);
    switch (height.getType())
    {
      case AUTO:
        setAttribute("height", "auto");
        break;
      case PERCENT:
        setAttribute("height", height.getValue() + "%");
        break;
      case PIXELS:
        setAttribute("height", "" + height.getValue());
        break;
      default:
        throw new BaseRuntimeException();
    }
  }

  @Override
  public ComponentValues toValues()
  {
    // if no HTML has been generated yet, generate it now
    if (StringUtil.toString(((HTML)getCompositeRoot()).getHTML()) == null)
    {
      updateHTML();
    }
    return super.toValues();
  }
}
