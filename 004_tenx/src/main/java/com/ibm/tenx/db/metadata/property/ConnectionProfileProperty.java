/*
 * Optional property that refers to a connection profile by name. The editor offers every profile
 * in the repository, sorted with DefaultComparator. Reading a name returns the shared default
 * profile when the name matches that profile's name; otherwise it returns the profile the
 * repository finds under that key.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.DefaultComparator;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Defines a property referencing a connection profile.
 * 
 */
public class ConnectionProfileProperty extends MetadataElementProperty<ConnectionProfile> {

  public ConnectionProfileProperty(MetadataType type, String name, Message group, Message label) {
    super(type, name, label, false);
    // A null group leaves the base-class group unchanged.
    if (group != null) {
      setGroup(group);
    }
  }

  public Field<ConnectionProfile> createField(MetadataRepository repository) {
    SingleSelectField<ConnectionProfile> field = new SingleSelectField<ConnectionProfile>(getLabel(), isRequired());
    field.setDescription(getDescription());
    List<ConnectionProfile> conProfiles = new ArrayList<ConnectionProfile>();
    // The repository's profiles are copied into a new list before sorting.
    for (ConnectionProfile conProfile : repository.getConnectionProfiles()) {
      conProfiles.add(conProfile);
    }
    Collections.sort(conProfiles, new DefaultComparator());
    for (ConnectionProfile table : conProfiles) {
      field.addItem(table);
    }

    return field;
  }

  public ConnectionProfile toValue(MetadataElement parent, MetadataElement e, Attribute attribute)
      throws BaseException {
    MetadataRepository repository = e.getRepository();
    // The name must not be null, because equals is called on it below.
    String name = attribute.getValue();

    // The default profile is matched by name before the repository lookup, so a name equal to its
    // name never reaches findByKey.
    if (name.equals(ConnectionProfile.getDefault().getName())) {
      return ConnectionProfile.getDefault();
    } else {
      return (ConnectionProfile) repository.findByKey(MetadataType.CONNECTION_PROFILE, name);
    }
  }

  public ConnectionProfile toValue(MetadataElement parent, MetadataElement e, Element element)
      throws BaseException {
    throw new UnsupportedOperationException();
  }
}
