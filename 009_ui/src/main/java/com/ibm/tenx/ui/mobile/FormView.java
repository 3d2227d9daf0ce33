/*
 * Mobile view that wraps a Form in a flow panel, listens to it, and keeps the navigation bar in
 * step with the form's mode. In VIEW mode the right side shows a menu of extra form actions, or
 * else the edit button. In EDIT and CONFIGURATION modes the current left component is stored and
 * replaced by Cancel, and Save goes on the right. After a save the view either pops itself or
 * reverts the form; a cancel pops only in POP mode. Each time data is set, the title follows the
 * form's title.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.misc.EffectType;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.List;

public class FormView extends MobileView implements FormListener {

  private Form _form;

  public enum PostSaveAction {
    POP, REVERT
  }

  /**
   * REVERT by default; a form that starts in EDIT mode switches to POP in the constructor.
   */
  private PostSaveAction _postSaveAction = PostSaveAction.REVERT;

  private EffectType _postSaveExitEffectType = EffectType.SLIDE_OUT_TO_RIGHT;
  private EffectType _postSavePreviousViewEntranceEffectType = EffectType.SLIDE_IN_FROM_LEFT;

  /**
   * Holds the left component hidden during editing; it is restored and cleared on return to VIEW.
   */
  private Component _previousLeftComponent;

  private Button _edit;
  private Button _save;
  private Button _cancel;

  private FlowPanel _content;

  public FormView() {
    this(new Form());
  }


  public FormView(Form form) {
    super(StringUtil.toString(form.getTitle(), true, false, true));

    _form = form;

    _content = new FlowPanel();
    _content.add(_form);
    setContent(_content);

    // A form opened directly in EDIT mode closes by sliding down, with no entrance effect for the
    // previous view.
    if (_form.getMode() == FormMode.EDIT) {
      _postSaveAction = PostSaveAction.POP;
      _postSaveExitEffectType = EffectType.SLIDE_OUT_TO_BOTTOM;
      _postSavePreviousViewEntranceEffectType = null;
    }

    // Runs the mode handler once with a null event to set the initial buttons before listening for
    // later changes.
    onModeChanged(null);

    _form.addListener(this);
  }

  /**
   * Created on first request and cached; stays null while the form has no matching action.
   */
  protected Button getEditButton() {
    if (_edit == null && _form.getEditAction() != null) {
      _edit = new ActionButton(_form.getEditAction());
    }
    return _edit;
  }

  protected Button getSaveButton() {
    if (_save == null && _form.getSaveAction() != null) {
      _save = new ActionButton(_form.getSaveAction());
    }
    return _save;
  }

  protected Button getCancelButton() {
    if (_cancel == null && _form.getCancelAction() != null) {
      _cancel = new ActionButton(_form.getCancelAction());
    }
    return _cancel;
  }

  protected MenuButton getMenuButton() {

    // if menu button was created previously use it
    MenuButton mb = getNavigationBar().getMenuButton(false);

    // if menu button hasn't been created previously, see whether form has
    // non-standard actions and a menu button should be created
    if (mb == null) {

      Action save = _form.getSaveAction();
      Action edit = _form.getEditAction();
      Action cancel = _form.getCancelAction();

      List<Component> actionsToAdd = new ArrayList<>();

      // Standard actions are skipped. Other actions are collected, and non-action components are
      // detached from the form and moved into the menu.
      for (Component c : _form.getActions()) {

        Action action = null;

        if (c instanceof Action) {
          action = (Action) c;
        } else if (c instanceof ActionButton) {
          action = ((ActionButton) c).getAction();
        }

        // Identity comparison: only the same Action objects count as save, edit or cancel.
        if (action == save || action == edit || action == cancel) {
          continue;
        }

        if (action == null) {
          // if component is not an action, remove it from
          // the form. if it is an action, it will be added
          // to menu by not re-adding it to the form
          c.removeFromParent();
          actionsToAdd.add(c);
        } else {
          actionsToAdd.add(action);
        }

      }

      // if there are some remaining form specific actions
      // then add a menu button for those
      if (!actionsToAdd.isEmpty()) {
        // A menu is created only when extra items remain; edit goes in first and is marked
        // primary.
        mb = getNavigationBar().getMenuButton(true);
        if (edit != null) {
          edit.setPrimary(true);
          mb.add(edit);
        }

        for (Component c : actionsToAdd) {
          mb.add(c);
        }
      }

    }

    // Null when nothing extra exists, which makes onModeChanged fall back to the edit button.
    return mb;
  }

  public void setPostSaveAction(PostSaveAction postSaveAction) {
    _postSaveAction = postSaveAction;
  }

  public FieldGroup addGroup(Object title) {
    return _form.addGroup(title, 1);
  }

  public FieldGroup addGroup(String name, Object title) {
    return _form.addGroup(name, title, 1);
  }

  public void addGroup(String name, FieldGroup group) {
    _form.addGroup(name, group);
  }

  public void addField(Component field) {
    _form.addField(field);
  }

  public void addField(String name, Component field) {
    _form.addField(name, field);
  }

  public void setData(FormData data) {
    _form.setData(data);
  }

  public void save() throws BaseException, ValidationException {
    _form.save();
  }

  @Override
  public void onModeChanged(FormEvent e) {

    switch (_form.getMode()) {
    case VIEW:
      if (_previousLeftComponent != null) {
        getNavigationBar().setLeftComponent(_previousLeftComponent);
        _previousLeftComponent = null;
      }
      if (getMenuButton() != null) {
        getNavigationBar().setRightComponent(getMenuButton());
      } else if (getEditButton() != null) {
        getNavigationBar().setRightComponent(getEditButton());
      }
      break;
    case CONFIGURATION:
    case EDIT:
      _previousLeftComponent = getNavigationBar().getLeftComponent();
      getNavigationBar().setLeftComponent(getCancelButton());
      getNavigationBar().setRightComponent(getSaveButton());
      break;
    default:
      break;
    }
  }

  @Override
  public void onSave(FormEvent e) {

    // POP leaves with the exit effect and lets the previous view enter with its effect, which may
    // be null. REVERT keeps the view open and reverts the form.
    switch (_postSaveAction) {
    case POP:
      ((MobileApplication) Page.currentPage()).pop(_postSaveExitEffectType,
                                                   _postSavePreviousViewEntranceEffectType);
      break;
    case REVERT:
      _form.revert();
      break;
    default:
      throw new BaseRuntimeException();
    }
  }

  @Override
  public void onCancel(FormEvent e) {
    // In REVERT mode a cancel leaves this view on screen.
    if (_postSaveAction == PostSaveAction.POP) {
      ((MobileApplication) Page.currentPage()).pop(_postSaveExitEffectType,
                                                   _postSavePreviousViewEntranceEffectType);
    }
  }

  @Override
  public void onDataSet(FormEvent e) {
    // Uses the same title conversion as the constructor, so the bar tracks the newly set data.
    setTitle(StringUtil.toString(_form.getTitle(), true, false, true));
  }

  public void setPostSaveExitEffectType(EffectType effectType) {
    _postSaveExitEffectType = effectType;
  }

  public void setPostSavePreviousViewEntranceEffectType(EffectType effectType) {
    _postSavePreviousViewEntranceEffectType = effectType;
  }
}
