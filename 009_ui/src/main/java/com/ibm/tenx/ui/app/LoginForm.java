/*
 * Builds the username and password form shown inside a LoginPanel and passes login actions back to
 * that panel. The field keys are read from the current page's username and password parameters
 * when the form is built. Every getter and setter for the fields looks them up by those keys. When
 * a logo is given, the field group is moved into a horizontal row beside the logo. As an
 * ActionListener, any action it receives calls the parent's doLogin.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.InlineStyle;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.page.Page;

/**
 * Login form that is used by default when logging into {@link Application}s.
 */
public class LoginForm extends Form implements ActionListener {
	private LoginPanel _parent;
	private Component _logo;
	private String _usernameFieldName;
	private String _passwordFieldName;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent login panel.
	 */
	public LoginForm(LoginPanel parent) {
		this(parent, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            The parent login panel.
	 * @param logo
	 * 			  The login panel logo (it can be a composite)
	 */
	public LoginForm(LoginPanel parent, Component logo) {
		super(FormStyle.PLAIN, Actions.NONE);
		_parent = parent;
		_logo = logo;
		_usernameFieldName = Page.currentPage().getUsernameParameter();
		_passwordFieldName = Page.currentPage().getPasswordParameter();

		setLabelOrientation(Orientation.VERTICAL);
		setStyle(Style.LOGIN_FIELDS);
		setWidth(null);

		// addFields runs last so that the two field names read above are already set when the
		// fields are keyed by them.
		addFields();
	}

	protected void addFields() {
		FieldGroup group = addGroup((String) null, 1);

		addUsernameField();
		addPasswordField();
		
		if(_logo != null) {
			// The inline offset lifts the logo 65 pixels above its normal place in the 175-pixel
			// row.
			_logo.setStyle(new InlineStyle("position: relative; top: -65px;"));
			setFullWidth();
			
			HorizontalPanel hp = new HorizontalPanel();
			hp.setFullWidth();
			hp.setHeight(175);
			
			// The first group is taken out of the form and put in the row's top-left cell, with
			// the logo top-right. A new single-column group then holds the whole row as one field.
			removeGroup(group);
			
			hp.add(group, CellLayoutData.northwest());
			hp.add(_logo, CellLayoutData.northeast());
			
			addGroup((String) null, 1);
			addField(hp);
		}
		
		// Edit mode is set after either layout is built, so both fields open as editable inputs.
		setMode(FormMode.EDIT);
	}

	protected void addPasswordField() {
		StringField password = new StringField(UIMessages.PASSWORD, true, 30,
				StringField.EditorType.PASSWORD);
		password.setPlaceholder(UIMessages.PASSWORD_PLACEHOLDER);
		password.setValidateOnValueChanged(true);
		addField(_passwordFieldName, password);
	}

	protected void addUsernameField() {
		StringField username = new StringField(UIMessages.USER_NAME, true, 30,
				StringField.EditorType.TEXT_BOX);
		username.setPlaceholder(UIMessages.USER_NAME_PLACEHOLDER);
		username.setValidateOnValueChanged(true);
		addField(_usernameFieldName, username);
	}

	public String getUsername() {
		return getString(_usernameFieldName);
	}

	public String getPassword() {
		return getString(_passwordFieldName);
	}

	@Override
	public void onActionPerformed(ActionEvent e) {
		_parent.doLogin();
	}

	public void setUsername(String username) {
		setValue(_usernameFieldName, username);
	}

	public void setPassword(String password) {
		setValue(_passwordFieldName, password);
	}

	public StringField getUsernameField() {
		return (StringField) getField(_usernameFieldName);
	}

	public StringField getPasswordField() {
		return (StringField) getField(_passwordFieldName);
	}
}
