/*
 * Builds a vertical list of hyperlink buttons, optionally grouped under styled group labels and
 * topped by a header, and keeps at most one link marked selected. Every link-adding overload
 * funnels into addLink(HyperlinkButton, boolean, Object), which finds or creates the group label
 * by its string text and inserts the link at the end of that group. The panel registers itself as
 * each link's action listener, so a click goes through onActionPerformed into setSelected. The
 * group map and header field mirror the panel's contents and are reset together in removeAll.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkPanel extends Composite implements ActionListener
{
	private Component _header;
	/**
	 * Keyed by the group text as converted by StringUtil.toString; a second group with equal text
	 * replaces the entry, so later links go under the newer label.
	 */
	private Map<String, LinkGroupLabel> _linkGroupLabelsByText = new HashMap<String, LinkGroupLabel>();

	public LinkPanel()
	{
		super(new VerticalPanel());
	}

	public LinkPanel(int marginBetweenLinks)
	{
		super(new VerticalPanel(marginBetweenLinks));
	}

	public Label addLinkGroup(Object text)
	{
		text = StringUtil.toString(text);

		LinkGroupLabel linkGroupLabel = new LinkGroupLabel(text);

		// A header counts as a component, so a group label added after a header also gets the 20
		// top margin.
		if (((VerticalPanel) getCompositeRoot()).getComponentCount() > 0)
		{
			linkGroupLabel.setMarginTop(20);
		}
		((VerticalPanel) getCompositeRoot()).add(linkGroupLabel);
		_linkGroupLabelsByText.put((String) text, linkGroupLabel);

		return linkGroupLabel;
	}

	public HyperlinkButton addLink(Object text)
	{
		return addLink(text, null);
	}

	public HyperlinkButton addLink(Object text, Object group)
	{
		return addLink(text, false, group);
	}

	public HyperlinkButton addLink(Object text, boolean selected)
	{
		return addLink(text, selected, null);
	}

	public HyperlinkButton addLink(Object text, boolean selected, Object group)
	{
		HyperlinkButton link = new HyperlinkButton(text);
		addLink(link, selected, group);
		return link;
	}

	@Override
	public void removeAll()
	{
		VerticalPanel panel = (VerticalPanel) getCompositeRoot();
		panel.removeAll();
		_header = null;
		_linkGroupLabelsByText.clear();
	}

	public void addLink(HyperlinkButton link)
	{
		addLink(link, false);
	}

	public void addLink(HyperlinkButton link, Object group)
	{
		addLink(link, false, group);
	}

	public void addLink(HyperlinkButton link, boolean selected)
	{
		addLink(link, selected, null);
	}

	public void addLink(HyperlinkButton link, boolean selected, Object group)
	{
		// Stays -1 when there is no group or no later group label is found.
		int index = -1;
		VerticalPanel panel = (VerticalPanel) getCompositeRoot();
		if (group != null)
		{
			String text = StringUtil.toString(group);
			Label linkGroupLabel = _linkGroupLabelsByText.get(text);
			if (linkGroupLabel == null)
			{
				linkGroupLabel = addLinkGroup(text);
			}
			// insert before the next group's label, or append if this is the last group
			int labelIndex = panel.indexOf(linkGroupLabel);
			int numComponents = panel.getComponentCount();
			// Example: with [G1, a, G2, b], adding to G1 gives labelIndex 0, finds G2 at 2, and
			// inserts there: [G1, a, new, G2, b].
			for (int i = labelIndex + 1; i < numComponents; i++)
			{
				if (panel.getComponent(i) instanceof LinkGroupLabel)
				{
					index = i;
					break;
				}
			}
		}
		link.addActionListener(this);
		panel.add(link, index);
		if (selected)
		{
			setSelected(link);
		}
	}

	@Override
	public void onActionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source instanceof HyperlinkButton)
		{
			setSelected((HyperlinkButton) source);
		}
	}

	public void setSelected(HyperlinkButton link)
	{
		if (link != null)
		{
			link.addStyle(Style.SELECTED);
		}
		List<Component> children = getComponents(true);
		if (children != null)
		{
			for (Component child : getComponents(true))
			{
				// Only other HyperlinkButtons lose SELECTED; labels and the header keep their
				// styles.
				if (child != link && child instanceof HyperlinkButton)
				{
					child.removeStyle(Style.SELECTED);
				}
			}
		}
	}

	private static final class LinkGroupLabel extends Label
	{
		private LinkGroupLabel(Object text)
		{
			super(text, Style.LINK_GROUP);
		}
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(Component header)
	{
		// Detaches the previous header first so that replacing it never leaves two headers in the
		// panel.
		if (_header != null)
		{
			_header.removeFromParent();
		}

		_header = header;

		if (_header != null)
		{
			if (header instanceof Label)
			{
				_header.addStyle(Style.LINK_HEADER);
			}

			((VerticalPanel) getCompositeRoot()).add(_header, 0);
		}
	}

}
