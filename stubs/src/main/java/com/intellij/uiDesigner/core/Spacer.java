// Stand-in for the forms runtime's Spacer: an empty component that takes up room in a grid.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
