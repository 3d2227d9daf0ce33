package com.ibm.tenx.ui.registry;

import com.ibm.tenx.ui.form.Form;

/**
 * Registry to store form classes
 * 
 */
public class FormRegistry extends ComponentRegistry<Form>
{
}
