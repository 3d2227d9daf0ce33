/*
 * Dialog that adds an entity attribute as an input to create or update services of the entity that
 * declares it. A service is a candidate when it is a create or update service, already has inputs,
 * and has no input with the attribute's name. candidateServicesExist and the ServiceTable
 * constructor apply that same rule, so both must change together. On OK, each checked row adds
 * either a copied or a derived linked attribute. It then commits the service's entity and
 * regenerates the service code. A confirmation is shown when anything was added.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.codegen.CodeGenerator;

import java.util.ArrayList;
import java.util.List;

public class AddAttributeToServicesDialog extends Dialog
{
  /**
   * Holds one row per candidate service; doOkay reads it to perform the additions.
   */
  private ServiceTable _table;

  public AddAttributeToServicesDialog(AttributeDefinition attribute)
  {
    super(WorkbenchMessages.ADD_ATTRIBUTE_TO_SERVICES, 500, 400, true,
        Buttons.OK_CANCEL);
    setCancelText(UIMessages.CLOSE);

    VerticalPanel content = new VerticalPanel(10);

    Label l = new Label(WorkbenchMessages.ADD_ATTRIBUTE_TO_SERVICES_PROMPT);
    content.add(l);

    _table = new ServiceTable(attribute);
    content.add(_table);

    setContent(content);
  }

  @Override
  protected void doOkay()
  {
    // A failed commit or code generation surfaces here as BaseRuntimeException, so super.doOkay()
    // and the acknowledgement are then never reached.
    int numAdded = _table.addAttributes();

    super.doOkay();

    // Zero means no row was checked, so nothing was saved and no confirmation is shown.
    if (numAdded > 0)
    {
      Acknowledgement.show(UIMessages.CHANGES_SAVED);
    }
  }

  /**
   * Returns true at the first candidate. For example, a create service with inputs "name" and
   * "code" qualifies for attribute "status" but not for attribute "name".
   */
  public static boolean candidateServicesExist(AttributeDefinition attribute)
  {
    for (ServiceDefinition svcDefn : attribute.getDeclaredBy().getServices())
    {
      // Services with no inputs at all are excluded even when they are create or update services.
      if ((svcDefn.isCreate() || svcDefn.isUpdate())
          && !svcDefn.getInputsInOrder(true).isEmpty())
      {
        boolean inputWithSameNameExists = false;
        for (Attribute input : svcDefn.getInputsInOrder(true))
        {
          if (input.getName().equals(attribute.getName()))
          {
            inputWithSameNameExists = true;
            break;
          }
        }

        if (!inputWithSameNameExists)
        {
          return true;
        }
      }
    }

    return false;
  }

  private static final class ServiceTable extends Table
  {
    /**
     * The column key "selected" holds each row's check box, shown under the service heading.
     */
    private static final String SERVICE = "selected";
    private static final String METHOD = "method";

    private ServiceTable(AttributeDefinition attribute)
    {
      // A fixed, read-only list with no actions, paging, sorting or row selection; picking happens
      // through each row's check box.
      super(Actions.NONE, false);

      setToolbarVisible(false);
      setPagingBarsVisible(false);
      setSortable(false);
      setSelectable(false);

      addColumn(SERVICE, MetadataMessages.SERVICE);
      addColumn(METHOD, MetadataMessages.METHOD);

      List<TableRow> rows = new ArrayList<>();

      for (ServiceDefinition svcDefn : attribute.getDeclaredBy().getServices())
      {
        if ((svcDefn.isCreate() || svcDefn.isUpdate())
            && !svcDefn.getInputsInOrder(true).isEmpty())
        {
          boolean inputWithSameNameExists = false;
          for (Attribute input : svcDefn.getInputsInOrder(true))
          {
            if (input.getName().equals(attribute.getName()))
            {
              inputWithSameNameExists = true;
              break;
            }
          }

          if (!inputWithSameNameExists)
          {
            rows.add(new ServiceTableRow(attribute, svcDefn));
          }
        }
      }

      setRows(rows);
    }

    /**
     * Rows are committed one at a time, so an exception on a later row leaves earlier rows already
     * added and committed.
     */
    public int addAttributes()
    {
      int numAdded = 0;

      for (TableRow row : getRows())
      {
        if (((ServiceTableRow) row).addAttribute())
        {
          numAdded++;
        }
      }

      return numAdded;
    }
  }

  private static final class ServiceTableRow extends DefaultTableRow
  {
    private AttributeDefinition _attributeDefn;
    private ServiceDefinition _svcDefn;
    private CheckBox _selected;
    private ListBox<String> _method;

    private ServiceTableRow(AttributeDefinition attributeDefn,
        ServiceDefinition svcDefn)
    {
      _attributeDefn = attributeDefn;
      _svcDefn = svcDefn;

      _selected = new CheckBox(svcDefn.getName());
      setValue(ServiceTable.SERVICE, _selected);

      _method = new ListBox<>();
      _method.addItem("copy", UIMessages.COPY);
      _method.addItem("linked", WorkbenchMessages.LINK);
      // Linking is the default method, and each row's list box offers only "copy" or "linked".
      _method.setValue("linked");
      setValue(ServiceTable.METHOD, _method);
    }

    private boolean addAttribute()
    {
      if (_selected.getValue())
      {
        AttributeDefinition attributeDefn = null;

        // A copy clones the whole attribute into the service's repository and clears its mapping
        // type. The linked branch instead builds a derived attribute carrying only the name and
        // type.
        if (_method.getValue().equals("copy"))
        {
          attributeDefn = (AttributeDefinition) _attributeDefn.clone(_svcDefn
              .getRepository());
          attributeDefn.setMappingType(null);
        }
        else
        {
          AttributeDefinition linked = new AttributeDefinition(
              _svcDefn.getRepository());
          linked.setMappingType(MappingType.DERIVED);
          linked.setName(_attributeDefn.getName());
          linked.setType(_attributeDefn.getType());
          attributeDefn = linked;
        }

        // Both methods map back to the source as "<entity id>.<attribute name>"; for example,
        // entity id "Customer" and attribute "status" give "Customer.status".
        attributeDefn.setMapping(_attributeDefn.getDeclaredBy()
            .getIdentifier().getId()
            + "." + _attributeDefn.getName());
        attributeDefn.setParent(_svcDefn);

        // Add the attribute to the service
        _svcDefn.addInput(attributeDefn);

        try
        {
          // The entity definition is committed before code is generated for the service, and a
          // checked exception from either step is rethrown unchecked.
          _svcDefn.getEntityDefinition().commit();
          CodeGenerator.generateCode(_svcDefn, false, true);
        }
        catch (BaseException e)
        {
          throw new BaseRuntimeException(e);
        }

        return true;
      }
      else
      {
        return false;
      }
    }
  }
}
