package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.List;

/**
 * A field group with no titling components - just displays a border around the
 * fields. If the Component contains Fields which are FieldGroups and setExpand
 * has been called, these will be set when the flag is set on this object.
 */
public final class HeaderlessFieldGroup extends FieldGroup {

   /**
    * Create a HeaderlessFieldGroup.
    * 
    * @param labelOrientation
    *           the orientation of the field label, not null
    * @param fieldsPerRow
    *           the number of fields per row
    */
   public HeaderlessFieldGroup(Orientation labelOrientation, int fieldsPerRow) {
      this(labelOrientation, fieldsPerRow, null);
   }

   /**
    * Create a HeaderlessFieldGroup to wrap a Component.
    * 
    * @param labelOrientation
    *           the orientation of the field label, not null
    * @param fieldsPerRow
    *           the number of fields per row
    * @param c
    *           the component to wrap, may be null
    * 
    */
   public HeaderlessFieldGroup(Orientation labelOrientation, int fieldsPerRow, Component c) {
      // Passes a null title; setTitle below rejects any non-null title afterwards.
      super(null, fieldsPerRow, labelOrientation, false);
      addStyle(HeaderlessFieldGroup.class.getSimpleName());
      if (c != null) {
         // lay out the component to stretch across 100%
         addField(null, c, Form.FieldLayout.START_NEWLINE_AND_STRETCH, false);
      }
   }

   @Override
   public void setTitleStyle(Style style) {
      throw new UnsupportedOperationException("Can't set the title style on a headerless field group!");
   }

   @Override
   public void setTitle(Object title) {
      // Only a title that converts to null is accepted, so callers clearing the title still work.
      if (StringUtil.toString(title) != null)
         throw new UnsupportedOperationException("Attempt to set title \"" + title + "\" on a headerless field group!");

      super.setTitle(title);
   }

   @Override
   public void setTitleRight(Component right) {
      throw new UnsupportedOperationException("Can't set components on a headerless field group!");
   }

   /**
    * Deliberately ignores form data events.
    */
   @Override
   public void onDataSet(FormEvent e) {
      // do nothing
   }

   @Override
   public void setForm(Form form) {
      super.setForm(form);
   }

   /**
    * Propagate setExpanded to any contained FieldGroups.
    */
   @Override
   public void setExpanded(boolean expanded) {
      // Before initialization there is no content to walk, so the call is dropped rather than
      // remembered.
      if (isInitialized()) {
         Component content = getContent();
         // The true flag is passed so that nested field groups, not only direct children, are
         // reached.
         List<Component> children = content.getComponents(true);
         if (children != null) {
            for (Component child : children) {
               if (child instanceof FieldGroup) {
                  ((FieldGroup) child).setExpanded(expanded);
               }
            }
         }
      }
   }
}
