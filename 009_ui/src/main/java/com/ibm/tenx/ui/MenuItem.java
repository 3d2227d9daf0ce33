package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.page.Page;

/**
 * A MenuItem is a selectable item within a {@link Menu}.
 * @see Menu
 */
public class MenuItem 
	extends MenuComponent
    implements HasActionListeners
{
	/** Constructs a MenuItem with text. */ 
	public MenuItem(Object text)
	{
		super(text);
		setStyle(Style.MENU_ITEM);
	}
	
	/** Constructs a MenuItem with an {@link Icon} and text. */
    public MenuItem(Icon icon, Object text)
    {
        super(icon, text);
        setStyle(Style.MENU_ITEM);
    }
    
    /**
     * The page is told which top-level menu this item belongs to before listeners run, so handlers
     * see the menu already selected.
     */
    @Override
	public void fireActionPerformed()
    {
        Page.currentPage().selectTopLevelMenu(this);
        super.fireActionPerformed();
    }
    
    @Override
	protected ComponentType getType()
	{
		return ComponentType.MENU_ITEM;
	}

    /**
     * Adds an {@link ActionListener} that is notified when this MenuItem
     * is selected.
     */
	@Override
	public void addActionListener(ActionListener l)
	{
		addListener(EventType.ACTION_PERFORMED, l);
	}

	/**
     * Removes an {@link ActionListener}.
     */
	@Override
	public void removeActionListener(ActionListener l)
	{
		removeListener(EventType.ACTION_PERFORMED, l);
	}
	
	/**
	 * ACTION_PERFORMED goes through fireActionPerformed so that client-side clicks also select the
	 * top-level menu; other events use the default handling.
	 */
	@Override
	public void fireEvent(ComponentEvent e)
	{
	    switch(e.getType())
        {
            case ACTION_PERFORMED:
                fireActionPerformed();
                break;
                
            default:
                super.fireEvent(e);
                break;
        }
	}
}
