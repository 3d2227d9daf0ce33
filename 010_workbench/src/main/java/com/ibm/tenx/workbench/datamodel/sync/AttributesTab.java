/*
 * Shows a list of attribute definitions as a tab whose title carries the list's size. The
 * constructor stores the label, repository, list and read-only flag and sets the title;
 * createContent later fills a table from the same list.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.workbench.objectmodel.attribute.AttributeDefinitionTable;

import java.util.List;

public class AttributesTab extends Tab
{
  private Object _origText;
  private MetadataRepository _repository;
  private List<AttributeDefinition> _attributes;
  private boolean _readOnly;

  public AttributesTab(Object text, MetadataRepository repository, List<AttributeDefinition> attributes, boolean readOnly)
  {
    super(text);

    _origText = text;
    _repository = repository;
    _attributes = attributes;
    _readOnly = readOnly;

    updateTitle();
  }

  protected MetadataRepository getRepository()
  {
    return _repository;
  }

  /**
   * Joins the original label with the current list size, so a label "Attributes" with 3 entries
   * gives "Attributes (3)". Callers that change the list must call this again.
   */
  void updateTitle()
  {
    setTitle(StringUtil.toString(_origText) + " (" + _attributes.size() + ")");
  }

  @Override
  protected Component createContent()
  {
    AttributeDefinitionTable table = createTable();
    table.setReadOnly(_readOnly);
    table.setToolbarVisible(true);
    table.setRows(_attributes);
    return table;
  }

  /**
   * Subclasses may override this; createContent still applies the read-only flag, toolbar and rows
   * to whatever table is returned.
   */
  protected AttributeDefinitionTable createTable()
  {
    return new AttributeDefinitionTable(_repository, Table.Actions.NONE);
  }
}
