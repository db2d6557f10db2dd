// Stand-in for the forms runtime's GridLayoutManager: the grid laid out by a GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridLayoutManager extends GridBagLayout {
  private final int myHGap, myVGap;

  /** Negative gaps take the default of 5 pixels; the margin is left to the container's border. */
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally, boolean sameSizeVertically) {
    // Row and column counts and both same-size flags are ignored here, unlike the forms runtime,
    // which sizes the grid by them.
    myHGap = hGap < 0 ? 5 : hGap;
    myVGap = vGap < 0 ? 5 : vGap;
  }

  @Override
  public void addLayoutComponent(Component component, Object constraints) {
    GridConstraints c = (GridConstraints)constraints;
    GridBagConstraints g = new GridBagConstraints();
    g.gridx = c.myColumn;
    g.gridy = c.myRow;
    g.gridwidth = c.myColSpan;
    g.gridheight = c.myRowSpan;
    g.weightx = (c.myHSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    g.weighty = (c.myVSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    g.fill = new int[]{GridBagConstraints.NONE, GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, GridBagConstraints.BOTH}[c.myFill];
    // Any anchor without the west bit is centred, unlike the forms runtime.
    g.anchor = (c.myAnchor & GridConstraints.ANCHOR_WEST) != 0 ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
    g.insets = new Insets(0, c.myIndent * 10, myVGap, myHGap);
    if (c.myPreferredSize != null) {
      Dimension own = component.getPreferredSize();
      component.setPreferredSize(new Dimension(c.myPreferredSize.width < 0 ? own.width : c.myPreferredSize.width,
                                               c.myPreferredSize.height < 0 ? own.height : c.myPreferredSize.height));
    }
    super.addLayoutComponent(component, g);
  }
}
