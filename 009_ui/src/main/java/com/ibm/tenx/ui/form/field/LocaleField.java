package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.misc.InvalidItemMode;

import java.util.Locale;

/**
 * A field that allows the entry of Locale values.
 */
public class LocaleField extends SingleSelectField<Locale> {

   /**
    * Creates a LocaleField with a label, offering the locales of the current
    * context displayed in the current user's locale.
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           true to set this field as required
    */
   public LocaleField(Object label, boolean required) {
      super(label, required);

      // A value that is not among the context's locales is added as an item instead of being
      // rejected.
      setInvalidItemMode(InvalidItemMode.ADD);

      Locale currentUsersLocale = Context.currentContext().getLocale();

      for (Locale locale : Context.currentContext().getLocales()) {
         // Names are shown in the current user's locale, e.g. German displays in an English
         // session as "German".
         addItem(locale, locale.getDisplayName(currentUsersLocale));
      }
   }
}
