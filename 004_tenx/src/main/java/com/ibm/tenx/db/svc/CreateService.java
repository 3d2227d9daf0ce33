package com.ibm.tenx.db.svc;

import com.ibm.tenx.app.security.EntityPermission;
import com.ibm.tenx.app.security.EntitySecurityManager;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.AuthorizationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ServiceDefinition;

import java.util.List;
import java.util.Map;

/**
 * The base class for all create services.
 *
 * @param <E>
 *          The type of the {@link Entity} targeted by this service.
 */
public abstract class CreateService<E extends Entity> extends EntityService {

  /**
   * The parent {@link Entity} on a child create service.
   */
  private Entity _parent;

  /**
   * The parent {@link Attribute} on a child create service.
   */
  private Attribute _attribute;

  /**
   * Constructor.
   *
   * @param svcDefn
   *          The {@link ServiceDefinition} for this service.
   */
  protected CreateService(ServiceDefinition svcDefn) {
    super(svcDefn);
    // Constructing a create service from a non-create definition fails immediately rather than at
    // invocation time.
    if (!svcDefn.isCreate()) {
      throw new BaseRuntimeException();
    }
  }

  /**
   * Validates security.
   *
   * @throws AuthorizationException
   *           If security does not permit this action.
   */
  protected void validateAuthorized() throws AuthorizationException {
    // A create permission implies that the entity must also have at least read permission
    validateRead();
    EntityPermission perm = EntitySecurityManager.getPermission(getEntityDefinition());
    // Read permission is checked first, so a user lacking read fails with the read error even if
    // create would be granted.
    if (!perm.canCreate()) {
      StringBuffer msg = new StringBuffer();

      // The message names the roles considered only when the user has at least one; a null or
      // empty role list falls back to the shorter message.
      List<Identifier> roleIds = Context.currentContext().getUser().getRoleIds();
      if (roleIds != null && !roleIds.isEmpty()) {
        msg.append(CoreMessages.CREATE_PERMISSION_NOT_GRANTED_FOR_X_WITH_ROLES_BEING_CONSIDERED_Y
            .args(getEntityDefinition().getSimpleClassName(), roleIds).translate());
      } else {
        msg.append(CoreMessages.CREATE_PERMISSION_NOT_GRANTED_FOR_X
            .args(getEntityDefinition().getSimpleClassName()).translate());
      }

      throw new AuthorizationException(msg);
    }
  }

  /**
   * Creates an object.
   *
   * @param values
   *          The values.
   * @param commit
   *          If true, indicates that the create should be followed by a commit.
   * @return The created object.
   * @throws BaseException
   *           If an error occurs.
   */
  public E create(Map<?, Object> values, boolean commit) throws BaseException {
    return create(createNamedValues(values), commit);
  }

  /**
   * Creates an object.
   *
   * @param values
   *          The values.
   * @param commit
   *          If true, indicates that the create should be followed by a commit.
   * @return The created object.
   * @throws BaseException
   *           If an error occurs.
   */
  public E create(HasNamedValues values, boolean commit) throws BaseException {
    // The unchecked cast relies on the definition's method returning an instance of E; a mismatch
    // surfaces as a ClassCastException at the caller.
    E created = (E) invokeMethod(values, commit);
    return created;
  }

  /**
   * Validates the input on this create service.
   *
   * @param values
   *          The values.
   * @throws ValidationException
   *           If any input fails validation.
   */
  protected void validateInput(Map<?, Object> values) throws ValidationException {
    validateInput(createNamedValues(values));
  }

  /**
   * Validates the input on this create service.
   *
   * @param values
   *          The values.
   * @throws ValidationException
   *           If any input fails validation.
   */
  protected void validateInput(HasNamedValues values) throws ValidationException {
    // A create has no existing entity, so null is passed; uniqueness checks then skip the
    // self-exclusion step.
    validateInput(null, values);
  }

  /**
   * Sets the parent {@link Entity} and {@link Attribute} for this create service.
   *
   * @param parent
   *          The parent {@link Entity}.
   * @param attribute
   *          The parent {@link Attribute}.
   */
  public void setContext(Entity parent, Attribute attribute) {
    // Both values are stored as given with no checks; null for both means this is not a child
    // create.
    _parent = parent;
    _attribute = attribute;
  }

  /**
   * Returns the parent {@link Entity}.
   *
   * @return The parent {@link Entity}.
   */
  public Entity getParent() {
    return _parent;
  }

  /**
   * Returns the parent {@link Attribute}.
   *
   * @return The parent {@link Attribute}.
   */
  public Attribute getAttribute() {
    return _attribute;
  }
}
