package com.ibm.tenx.ui;

import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.Overflow;
import com.ibm.tenx.ui.misc.Position;

/**
 * Shows an IFrame clipped on the top and left: the frame is shifted up and left by the offsets
 * inside a panel that hides overflow.
 */
public class IFramePanel extends Composite
{
    private IFrame _iframe;
    private Extent _width;
    private int _height;
    private int _verticalOffset;
    private int _horizontalOffset;

    public IFramePanel(IFrame iframe, Extent width, int height, int horizontalOffset,
            int verticalOffset)
    {
        // Fields are assigned before setWidth and setHeight are called, because those overrides
        // call updateWidthHeightAndOffset.
        super(new FlowPanel());

        _iframe = iframe;
        _width = width;
        _height = height;
        _verticalOffset = verticalOffset;
        _horizontalOffset = horizontalOffset;

        // Set panel margin to 0
        setRequiresMargin(false);
        setWidth(width);
        setHeight(height);
        ((FlowPanel) getCompositeRoot()).setRequiresScrollPanel(false);
        // Overflow must be hidden; otherwise the shifted frame would spill out past the panel
        // instead of being clipped.
        setOverflow(Overflow.HIDDEN);

        // Position the iframe relatively, so we can chop off the area we don't
        // want to show
        _iframe.setPosition(Position.RELATIVE);

        ((FlowPanel) getCompositeRoot()).add(_iframe);

        // Called again because the overrides above ran while the iframe was not yet in the panel.
        updateWidthHeightAndOffset();
    }

    public IFrame getIFrame()
    {
        return _iframe;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Overriden to adjust the width of the {@link IFrame} as required.
     * 
     * @param width
     */
    @Override
    public void setWidth(Extent width)
    {
        super.setWidth(width);

        _width = width;
        updateWidthHeightAndOffset();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Overriden to adjust the height of the {@link IFrame} as required.
     * 
     * @param height
     */
    @Override
    public void setHeight(Extent height)
    {
        super.setHeight(height);

        // Only pixel heights are kept; percent or null heights leave the previous pixel height in
        // use for the frame.
        if (height != null && height.getType() == ExtentType.PIXELS)
        {
            _height = height.getValue();
            updateWidthHeightAndOffset();
        }
    }

    /**
     * Adjusts the top and height of the {@link IFrame} to chop off the top.
     * 
     * @param verticalOffset
     */
    public void setVerticalOffset(int verticalOffset)
    {
        _verticalOffset = verticalOffset;
        updateWidthHeightAndOffset();
    }

    /**
     * Adjusts the left and width of the {@link IFrame} to chop off the left.
     * 
     * @param horizontalOffset
     */
    public void setHorizontalOffset(int horizontalOffset)
    {
        _horizontalOffset = horizontalOffset;
        updateWidthHeightAndOffset();
    }

    /**
     * Adjusts the width, left, top and height of the {@link IFrame} to chop off the offset areas.
     */
    private void updateWidthHeightAndOffset()
    {
        if (_width == null)
        {
            // When our desired width is null, that means get as large as possible, so set the width of the iframe to full.
            _iframe.setWidth(Extent.FULL);
        }
        else if (_width.getType() == ExtentType.PERCENT)
        {
            // We can just use the specified percent width
            _iframe.setWidth(_width);
        }
        else if (_width.getType() == ExtentType.PIXELS)
        {
            // The frame is made wider by the offset and moved left by it, so the visible part
            // keeps the panel width. For example, a 400 px panel with offset 30 gives a 430 px
            // frame at left -30.
            _iframe.setWidth(_width.getValue() + _horizontalOffset);
            _iframe.setLeft(-1 * _horizontalOffset);
        }

        // Height always uses pixels: a 300 px height with a 50 px vertical offset gives a 350 px
        // frame at top -50. The horizontal offset applies only to pixel widths; percent and full
        // widths ignore it.
        _iframe.setHeight(_height + _verticalOffset);
        _iframe.setTop(-1 * _verticalOffset);
    }
}
