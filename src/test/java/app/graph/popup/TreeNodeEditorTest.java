/*
 * Drives TreeNodeEditor on node A of the example view. A double-click opens the example's
 * TextNodeEditor, and the tests commit it with Enter, with a press elsewhere, and check that an
 * empty entry is refused. Every commit has to change both the editor's stored value and the node's
 * label.
 */
package app.graph.popup;

import static app.graph.popup.Events.doubleClick;
import static app.graph.popup.Events.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examples.PopupExample;
import java.awt.event.MouseEvent;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class TreeNodeEditorTest {
	private final CanvasView view = PopupExample.createView(new PopupExample.ExamplePopupMode());
	private final TreeNodeEditor editor = Events.editor(view, TreeNodeEditor.class);
	private final graph.model.Node a = node(view, 0);

	private JTextField startEdit() {
		// 100,100 lies on node A, whose value starts as "A".
		doubleClick(view, 100, 100);
		assertTrue(editor.isEditing());
		assertEquals(a, editor.getEditingNode());
		return ((PopupExample.TextNodeEditor) editor.getCellEditor()).field;
	}

	@Test
	void doubleClickTypeEnterChangesTheValueAndTheLabel() {
		JTextField field = startEdit();
		assertEquals("A", field.getText());
		assertTrue(view.getEditorLayer().isAncestorOf(field));
		field.setText("Alpha");
		// postActionEvent acts as pressing Enter in the field, which commits the edit and takes
		// the field off the editor layer.
		field.postActionEvent();
		assertFalse(editor.isEditing());
		assertFalse(view.getEditorLayer().isAncestorOf(field));
		assertEquals("Alpha", editor.getValue(a));
		assertEquals("Alpha", view.getNodeRealizer(a).getText());
	}

	@Test
	void aPressElsewhereCommitsAndARefusedStopCancels() {
		startEdit().setText("Beta");
		// A press on the node being edited keeps the edit open; the press on paper at 550,420
		// commits it.
		Events.press(view, 100, 100, MouseEvent.BUTTON1);
		assertTrue(editor.isEditing());
		Events.press(view, 550, 420, MouseEvent.BUTTON1);
		assertFalse(editor.isEditing());
		assertEquals("Beta", view.getNodeRealizer(a).getText());

		startEdit().setText("");
		// With empty text the stop is refused and the edit is cancelled, so value and label stay
		// "Beta".
		Events.press(view, 420, 100, MouseEvent.BUTTON1);
		assertFalse(editor.isEditing());
		assertEquals("Beta", editor.getValue(a));
		assertEquals("Beta", view.getNodeRealizer(a).getText());
	}
}
