/*
 * The view asks this contract for the component that edits a node's value in place, and the
 * inherited CellEditor methods drive the edit.
 */
package app.graph.popup;

import javax.swing.CellEditor;
import javax.swing.JComponent;

/**
 * Edits the value of a node in place: gives the component that edits it.
 */
public interface NodeCellEditor extends CellEditor {
	JComponent getNodeCellEditorComponent(CanvasView view, EditingContext context, Object value, boolean selected);
}
