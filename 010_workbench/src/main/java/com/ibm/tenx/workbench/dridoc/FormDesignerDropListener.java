/*
 * Handles a palette node dropped onto a designer component. It builds the dropped component and a
 * matching details object by reflection, then attaches the component to the target Panel or Form.
 * Nodes that need a dialog wait for the details' okay button before the component is built and
 * placed. Each placed component gets a right-click handler that shows its details and wires its
 * delete button. It is also recorded in a shared id-to-details map and in either the root-children
 * list or its parent's child list. Container components get their own listener that shares the
 * same map, list and details panel, so drops can nest.
 */
package com.ibm.tenx.workbench.dridoc;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.RightClickEvent;
import com.ibm.tenx.ui.event.RightClickListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.WarningDialog;
import com.ibm.tenx.workbench.dridoc.details.DetailsWithChildren;
import com.ibm.tenx.workbench.dridoc.details.DetailsWithDialog;
import com.ibm.tenx.workbench.dridoc.details.DetailsWithExtraInput;
import com.ibm.tenx.workbench.dridoc.details.FieldDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.FieldGroupDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.FormDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.RadioButtonDesignerDetails;
import com.ibm.tenx.workbench.dridoc.details.TenXFormDesignerDetails;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormDesignerDropListener implements DropListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Target of every drop handled here; its type decides whether addActions uses Panel.add or
	 * Form.addField.
	 */
	private Component _addingToThisComponent;

	/**
	 * Shared with every nested listener and with the details' delete actions. It maps a component
	 * id to its details, and also holds entries for field groups that are registered when a field
	 * first lands in them.
	 */
	private HashMap<String, FormDesignerDetails> _componentsAndDetails;

	/**
	 * Ids of components placed directly under the root; the list is shared, so additions from any
	 * listener land in the same list.
	 */
	private ArrayList<String> _rootChildren;

	private ScrollPanel _detailsPanel;

	/**
	 * True only until this listener places its first component; that first placement records
	 * _rootId and adds the component to _rootChildren.
	 */
	private boolean _firstComponent;

	/**
	 * Id of this listener's target, set on the first placement only while _firstComponent is true.
	 */
	private String _rootId;

	/**
	 * Radio button groups keyed by group name, owned by this listener, so only radio buttons
	 * dropped on the same target share them.
	 */
	private HashMap<String, Object> _buttonGroups;

	public FormDesignerDropListener(Component addToThis, HashMap<String, FormDesignerDetails> componentsAndDetails, ArrayList<String> rootChildren, ScrollPanel detailsPanel, boolean firstComponent) {
		_addingToThisComponent = addToThis;
		_buttonGroups = new HashMap<String, Object>();
		_componentsAndDetails = componentsAndDetails;
		_rootChildren = rootChildren;
		_detailsPanel = detailsPanel;
		_firstComponent = firstComponent;
	}

	@Override
	public void onComponentDropped(DropEvent e) {
		// The dragged object must be a FormDesignerNode; any other drag source fails here with a
		// ClassCastException.
		FormDesigner.FormDesignerNode node = (FormDesigner.FormDesignerNode) e.getDragged();
		Class<?> detailClass = node.getDesignerDetailsClass();
		// gets the class constructor to instantiate the component
		if (node.hasExtraDialog()) {
			try {

				// This instance only seeds the details object; the component placed later is
				// whatever details.getThisComponent() returns after constructComponent.
				Component temp = (Component) node.getComponentClass().getConstructor(node.getConstructorArgsClasses())
				        .newInstance(node.getConstructorArgs());

				DetailsWithDialog details;
				// Radio buttons also need this listener's group map, so their details class must
				// have a (Component, HashMap) constructor; every other dialog details class needs
				// a (Component) constructor.
				if (temp.getClass().getSimpleName().equals("RadioButton")) {
					details = (DetailsWithDialog) detailClass.getConstructor(Component.class, HashMap.class).newInstance(temp, _buttonGroups);
				}
				else {
					details = (DetailsWithDialog) detailClass.getConstructor(Component.class).newInstance(temp);
				}

				// Nothing is built, placed or recorded until this button fires, and each press
				// repeats those steps.
				details.getOkayButton().addActionListener(new ActionListener() {

					private static final long serialVersionUID = -5118283367205917205L;

					@Override
					public void onActionPerformed(ActionEvent e) {

						// checks if the component is a RadioButton, which requires different handling
						if (details instanceof DetailsWithExtraInput) {

							// checks to see if this is the first in a group or if it's an additional radio button in an existing group
							if (((DetailsWithExtraInput) details).getIsNewGroup()) {
								// A new group is put into the map under its name before
								// construction, so the map already holds it when
								// constructComponent receives it.
								if (details instanceof RadioButtonDesignerDetails) {
									_buttonGroups.put(((DetailsWithExtraInput) details).getGroupName(), new RadioButtonGroup());
									((DetailsWithExtraInput) details).constructComponent(_buttonGroups);
								}
							}
							else {
								// Joining an existing group passes the map unchanged, so it holds
								// only groups registered by earlier drops on this target.
								if (details instanceof RadioButtonDesignerDetails) {
									((DetailsWithExtraInput) details).constructComponent(_buttonGroups);
								}
							}
						}
						else {
							details.constructComponent();
						}

						// Placement uses the component the details built, not temp.
						addActions(details.getThisComponent(), (FormDesignerDetails) details);

						// Containers get their own listener with firstComponent false, sharing the
						// map, root list and details panel.
						if (details instanceof DetailsWithChildren) {
							((DetailsWithChildren) details).getThisComponent().addDropListener(new FormDesignerDropListener(((DetailsWithChildren) details).getThisComponent(), _componentsAndDetails, _rootChildren, _detailsPanel, false));
						}
					}
				});
			}
			catch (IllegalArgumentException e1) {

				// Reflection failures are only printed, and the dropped item is then not placed.
				e1.printStackTrace();
			}
			catch (SecurityException e1) {

				e1.printStackTrace();
			}
			catch (IllegalAccessException e1) {

				e1.printStackTrace();
			}
			catch (InvocationTargetException e1) {

				e1.printStackTrace();
			}
			catch (NoSuchMethodException e1) {

				e1.printStackTrace();
			}
			catch (InstantiationException e1) {

				e1.printStackTrace();
			}

		}
		else {

			try {
				// gets the class constructor to instantiate the component
				Class<?>[] parameterTypes = node.getConstructorArgsClasses();
				Object[] initargs = node.getConstructorArgs();
				// Same reflective construction as the dialog branch, but the component is placed
				// immediately.
				Component temp = (Component) node.getComponentClass().getConstructor(parameterTypes).newInstance(initargs);

				// allow the user to toggle between edit and view modes for all Forms
				if (temp instanceof Form) {
					// The button text names the mode a click switches to: a form in VIEW switches
					// to EDIT and relabels the button "View".
					final Button toggleMode = new Button("Edit");
					toggleMode.addActionListener(new ActionListener() {

						@Override
						public void onActionPerformed(ActionEvent e) {
							if (((Form) temp).getMode().equals(FormMode.VIEW)) {
								((Form) temp).setMode(FormMode.EDIT);
								toggleMode.setText("View");
							}
							else {
								((Form) temp).setMode(FormMode.VIEW);
								toggleMode.setText("Edit");
							}

						}
					});

					((Form) temp).addActionRight(toggleMode);
				}

				// Details classes here need a (Component) constructor.
				FormDesignerDetails details = (FormDesignerDetails) detailClass.getConstructor(Component.class).newInstance(temp);
				addActions(temp, details);
				if (details instanceof DetailsWithChildren) {
					((DetailsWithChildren) details).getThisComponent().addDropListener(new FormDesignerDropListener(((DetailsWithChildren) details).getThisComponent(), _componentsAndDetails, _rootChildren, _detailsPanel, false));
				}
			}
			catch (IllegalArgumentException e1) {

				e1.printStackTrace();
			}
			catch (SecurityException e1) {

				e1.printStackTrace();
			}
			catch (IllegalAccessException e1) {

				e1.printStackTrace();
			}
			catch (InvocationTargetException e1) {

				e1.printStackTrace();
			}
			catch (NoSuchMethodException e1) {

				e1.printStackTrace();
			}
			catch (InstantiationException e1) {

				e1.printStackTrace();
			}
		}
	}

	/**
	 * Wires the right-click handler, adds the component to the target and records it in the map
	 * and tree. FieldDesignerDetails.executeDeleteAction later relies on the map entry and the
	 * field group parent set here.
	 */
	private void addActions(final Component temp, final FormDesignerDetails details) {

		temp.addRightClickListener(new RightClickListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void onRightButtonClicked(RightClickEvent e) {
				// The delete listener is attached on the first right-click only, guarded by the
				// details flag, so repeated right-clicks don't stack delete handlers.
				if (!details.getHasActionListeners()) {
					details.getDeleteButton().addActionListener(new ActionListener() {

						private static final long serialVersionUID = -8590243043285499920L;

						@Override
						public void onActionPerformed(ActionEvent e) {
							details.executeDeleteAction(_componentsAndDetails, temp, _rootChildren, _detailsPanel);
						}
					});

				}

				details.setHasActionListeners(true);
				// The details panel shows one component's details at a time, so its previous
				// contents are cleared first.
				_detailsPanel.removeAll();
				_detailsPanel.add(details.getContents());

			}
		});
		// add the component to the parent component in the correct way
		if (Panel.class.isAssignableFrom(_addingToThisComponent.getClass())) {
			((Panel) _addingToThisComponent).add(temp);
		}
		else if (Form.class.isAssignableFrom(_addingToThisComponent.getClass())) {
			// A form with no field groups can't take a field. The form's add-group button is
			// fired, a warning is shown, and the method returns before the component is placed or
			// recorded. The form's details must be TenXFormDesignerDetails for this cast.
			if (((Form) _addingToThisComponent).getGroups().size() == 0) {
				((TenXFormDesignerDetails) _componentsAndDetails.get(_addingToThisComponent.getId())).getAddGroupButton().fireActionPerformed();
				new WarningDialog("Warning", "You need to add a field group first", Buttons.OK).setVisible(true);
				return;
			}
			Form addingToThisForm = (Form) _addingToThisComponent;
			addingToThisForm.addField(temp);
			// A field always goes into the form's last group, which becomes its parent for
			// deletion.
			List<FieldGroup> groups = addingToThisForm.getGroups();
			((FieldDesignerDetails) details).setFieldGroupParent(groups.get(groups.size() - 1));

		}

		// put the component into the hashmap containing the component ID and the appropriate details
		if (!_componentsAndDetails.containsKey(temp.getId())) {
			// Ids already in the map are skipped, so a component is never entered in the tree
			// twice.
			_componentsAndDetails.put(temp.getId(), details);

			// put the component's ID into the list of "ID" to represent the "tree" structure
			// also keeps track of the root of the component tree
			if (_firstComponent) {
				// The first placement by this listener makes its target the root; later drops onto
				// that id go straight into _rootChildren.
				_rootId = _addingToThisComponent.getId();
				_rootChildren.add(temp.getId());
				_firstComponent = false;
			}
			else {
				if (_addingToThisComponent.getId() == _rootId) {
					_rootChildren.add(temp.getId());
				}
				else {
					// Otherwise the parent is the target itself, or for a form the form's last
					// field group.
					String parentId = _addingToThisComponent.getId();
					if (Form.class.isAssignableFrom(_addingToThisComponent.getClass())) {
						List<FieldGroup> groups = ((Form) _addingToThisComponent).getGroups();
						FieldGroup group = groups.get(groups.size() - 1);
						parentId = group.getId();
						// A field group gets its own details entry the first time a field lands in
						// it, and becomes the form's child, so the tree reads form, then group,
						// then field.
						if (!_componentsAndDetails.containsKey(parentId)) {
							_componentsAndDetails.put(parentId, new FieldGroupDesignerDetails(group));
							((DetailsWithChildren) _componentsAndDetails.get(_addingToThisComponent.getId())).addChild(parentId);
						}

					}
					// The parent's details must implement DetailsWithChildren, or this cast fails.
					DetailsWithChildren parentDetails = (DetailsWithChildren) _componentsAndDetails.get(parentId);
					parentDetails.addChild(temp.getId());

				}
			}
		}

	}
}
