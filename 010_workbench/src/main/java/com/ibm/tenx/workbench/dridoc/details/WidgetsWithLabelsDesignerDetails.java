/*
 * Provides a label-text property for designed widgets that expose getText and setText. It reaches
 * them by reflection, so one class serves any such widget type. The box starts with the widget's
 * current text, which is also recorded as a quoted constructor argument, and later edits update
 * both the widget and that argument.
 */
package com.ibm.tenx.workbench.dridoc.details;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;

import java.lang.reflect.InvocationTargetException;

public class WidgetsWithLabelsDesignerDetails extends FormDesignerDetails {
	protected TextBox labelContentsBox;
	
	public WidgetsWithLabelsDesignerDetails(Component theWidget) {
		super(theWidget);
		labelContentsBox = new FormDesignerDetails.DetailsTextBox();	
		
		try {
			// getText is called reflectively; if it is absent or fails, the trace is printed and
			// the box is left unset.
			labelContentsBox.setValue((String)thisComponent.getClass().getMethod("getText").invoke(thisComponent));
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		
		Label labelContentsBoxLabel = new FormDesignerDetails.DetailsLabel("Label String");
		_constructorValues.add("\"" + labelContentsBox.getValue() + "\"");
		labelContentsBox.addValueListener(new ValueListener(){
			
			private static final long serialVersionUID = -7388204626618147015L;

			public void onValueChanged(ValueEvent e) {
				try {
					thisComponent.getClass().getMethod("setText", new Class[]{Object.class}).invoke(thisComponent, labelContentsBox.getValue());
					// Make sure field is not null
					if (labelContentsBox.getValue() == null) {
						thisComponent.getClass().getMethod("setText", new Class[]{Object.class}).invoke(thisComponent, "NewLabel");
						labelContentsBox.setValue("NewLabel");
					}
					// Update constructor values
					_constructorValues.remove(0);
					// Together with the removal above, the old label literal at index 0 is dropped
					// and the new one appended at the end. This keeps it in the same place only
					// while it is the sole entry.
					_constructorValues.add("\"" + labelContentsBox.getValue() + "\"");
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
			
		});
		detailsGrid.add(labelContentsBoxLabel);
		detailsGrid.add(labelContentsBox);
	}

	public TextBox getLabelContents(){
		return labelContentsBox;
	}
	
}
