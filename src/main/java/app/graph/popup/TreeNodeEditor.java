/*
 * Edits graph nodes in place: it looks up a Swing editor for a node, places its component on the
 * placer's editor layer at the node's position, and passes mouse events to that component through
 * a delegate. An edit is running exactly while cellEditor is non-null. The cell editor's listener
 * callbacks end each edit: a stop writes the editor's value into the value store, and a cancel
 * discards it. While an editor is installed, a permanent-focus listener ends the edit when focus
 * moves elsewhere inside the placer's own top-level window. Each mouse handler feeds the delegate
 * first, then may start an edit on a double click or end one on a press away from the edited node.
 */
package app.graph.popup;

import java.applet.Applet;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import graph.model.Node;
import graph.model.NodeValueLookup;
import graph.model.ValueStore;
import graph.util.EditorFactory;

public class TreeNodeEditor extends EditorBase {
    
    /**
     * A single listener instance is added to each editor and removed by the same reference, so
     * every add and remove pair up across edits.
     */
    private final CellEditorListener editorListener = new CellEditorAdapter();
    
    /**
     * May be null, in which case getEditor finds no editor for any node.
     */
    private final NodeValueLookup editorLookup;
    
    /**
     * Supplies the initial value shown by the editor component and receives the value when an edit
     * is committed.
     */
    private final ValueStore valueStore;

    /**
     * Non-null only while registered with the focus manager; installEditor creates it and
     * uninstallEditor removes and clears it.
     */
    private PropertyChangeListener focusListener;
    
    private NodeCellEditor cellEditor;

    /**
     * Not cleared when an edit ends; only the next startEditing replaces it.
     */
    private EditingContext editingContext; 
    
    private JComponent editorComponent;
    
    /**
     * Set by installEditor and cleared by uninstallEditor, so it is non-null only while an editor
     * component is on the layer.
     */
    private MouseDelegate mouseDelegate;
    
    private EditorOverlay overlay;
    
    public TreeNodeEditor(NodeCellEditor editor, ValueStore store) {
        // Wraps the single editor in a lookup built by EditorFactory, then delegates to the lookup
        // constructor.
        this(EditorFactory.createLookup(editor), store);
    }
    
    public TreeNodeEditor(NodeValueLookup editorLookup, ValueStore store) {
        this.editorLookup = editorLookup;
        this.valueStore = store;
    }
    
    /**
     * Returns false when the node has no editor, a running edit refuses to stop, or the editor
     * rejects the event; a null event skips the editability check.
     */
    public boolean editNode(Node node, EventObject event) {
        if (!hasEditor(node))
            return false;
            
        // A node still under edit has to stop first:
        if (isEditing()) {
            // If the running editor refuses to stop, the new edit is abandoned rather than
            // canceling the old one.
            if (!stopEditing())
                return false;
        }
        
        // Fetch the node context from the layout:
        EditingContext context = getNodeLayout()
                                    .getContext(node);

        // Try to fetch an editor for the node:
        NodeCellEditor editor = getEditor(node);
        
        if (editor != null) {
            // Only start when the editor accepts the triggering event:
            if (event != null) {
                if (!editor.isCellEditable(event))
                    return false;
            }    

            startEditing(context, editor);
            
            // Forward a click to the new editor component:
            if (event instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) event;
                // Only a click is replayed, and only while a component is installed and the edit
                // is still running, so the click that opened the editor also reaches it.
                if (me.getID() == MouseEvent.MOUSE_CLICKED
                    && mouseDelegate != null
                    && isEditing()
                ) {
                   mouseDelegate.mouseClicked(me);
                }
            }
            return true;
        }
        return false;
    }
    
    public boolean hasEditor(Node node) {
        return getEditor(node) != null;
    }

    /**
     * When idle, only a double click matters: it starts an edit on the hit node and then checks
     * focus. When an edit is running, it checks focus, and a press on another node ends the edit.
     */
    private void handleMouseEvent(MouseEvent me) {
        if (!isEditing()) {
            if (!isDoubleClick(me)) {
                return;
            }

            // A double click starts editing the node under the mouse:
            Node n = hitTest(me).getHitNode();

            if (n == null)
                return;

            editNode(n, me);
            if (!EditingContext.ready)
                return;

            // Right after starting, a focus owner inside the placer's root window but outside the
            // editor layer stops or cancels the new edit.
            cancelIfOutsideRoot(KeyboardFocusManager
                    .getCurrentKeyboardFocusManager()
                    .getFocusOwner());

            if (!isEditing())
                return;
        } else {
            cancelIfOutsideRoot(KeyboardFocusManager
                    .getCurrentKeyboardFocusManager()
                    .getFocusOwner());

            if (!isEditing())
                return;
        }

        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            Node n = hitTest(me).getHitNode();

            // Compares by identity, so a distinct Node object counts as another node even if it is
            // equal.
            if (n == null || n != editingContext.getNode()) {
                if (!stopEditing()) {
                    cancelEditing();
                }
            }
        }
    }

    public Object getValue(Node node) {
        return valueStore.get(node);
    }
    
    public void setValue(Node node, Object value) {
        valueStore.put(node, value);
    }
    
    protected boolean isDoubleClick(MouseEvent me) {
        // The second click of a double click reports a count of 2; the third click of a triple
        // click reports 3 and does not count.
        return me.getID() == MouseEvent.MOUSE_CLICKED 
            && me.getClickCount() == 2;
    }

    public NodeCellEditor getEditor(Node node) {
        final Object object = editorLookup != null
                                ? editorLookup.get(node)
                                : null;
        
        // Lookup values that are not NodeCellEditor instances count as no editor.
        return object instanceof NodeCellEditor
                                ? (NodeCellEditor) object
                                : null;
    }

    public boolean isEditing() {
        return cellEditor != null;
    }
    
    public void startEditing(EditingContext ctx, NodeCellEditor editor) {
        if (isEditing()) {
            if (!stopEditing())
                cancelEditing();
        }

        // Stopping or canceling normally fires the listener, and commitEdit or reset then clears
        // cellEditor; if neither happened, the old edit is kept and nothing is installed.
        if (isEditing()) {
            // The previous edit could neither be stopped nor canceled.
            return;
        }
        
        cellEditor = editor;
        editingContext = ctx;
        // The listener is attached before the component is built and installed, so a stop or
        // cancel fired during installation still reaches commitEdit or reset.
        editor.addCellEditorListener(editorListener);
        
        JComponent comp = 
            editor.getNodeCellEditorComponent(placer,
                                                ctx,
                                                getValue(ctx.getNode()),
                                                ctx.isSelected());
        
        installEditor(comp, ctx);
    }
    
    public NodeCellEditor getCellEditor() {
        return cellEditor;
    }
    
    public Node getEditingNode() {
        return editingContext == null 
                    ? null
                    : editingContext.getNode();
    }
    
    /**
     * Does not clear cellEditor itself; teardown happens only when the editor fires
     * editingCanceled and the listener calls reset.
     */
    public void cancelEditing() {
        if (cellEditor == null)
            return;
        cellEditor.cancelCellEditing();
    }
    
    public boolean stopEditing() {
        // Returns true when nothing is being edited; a successful stop is completed through
        // editingStopped and commitEdit.
        return cellEditor == null 
            || cellEditor.stopCellEditing();
    }
    
    /**
     * Tears the edit down without writing a value. onEditingEnded runs last, after cellEditor is
     * null, so isEditing is already false inside it.
     */
    protected void reset() {
        if (cellEditor == null)
            return;
        cellEditor.removeCellEditorListener(editorListener);
        uninstallEditor();
        cellEditor = null;
        onEditingEnded();
    }
    
    protected void commitEdit() {
        if (cellEditor == null)
            return;
        
        // Reads the editor's value before the teardown, then stores it under the edited node.
        setValue(editingContext.getNode(), cellEditor.getCellEditorValue());
        
        cellEditor.removeCellEditorListener(editorListener);
        uninstallEditor();
        cellEditor = null;
        onEditingEnded();
    }

    public void mouseMoved(MouseEvent e) {
        if (mouseDelegate == null)
            return;
        mouseDelegate.mouseMoved(e);
    }
    
    /**
     * Called only while mouseDelegate is set, which means an editor is installed and
     * editingContext is non-null.
     */
    private void stopOnPressElsewhere(MouseEvent me) {
        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            Node n = hitTest(me).getHitNode();

            if (n == null || n != editingContext.getNode()) {
                if (!stopEditing()) {
                    cancelEditing();
                }
            }
        }
    }
    
    public void mouseReleased(MouseEvent me) {
        if (mouseDelegate != null) {
            // The delegate sees the event before the edit can be ended by a press elsewhere.
            mouseDelegate.mouseReleased(me);
            
            stopOnPressElsewhere(me);
            
            if (!EditingContext.ready)
                return;
        }

        handleMouseEvent(me);
    }

    public void mouseDragged(MouseEvent me) {
        if (mouseDelegate != null) {
            mouseDelegate.mouseDragged(me);

            stopOnPressElsewhere(me);

            if (!EditingContext.ready)
                return;
        }

        handleMouseEvent(me);
    }

    public void mousePressed(MouseEvent me) {
        if (mouseDelegate != null) {
            mouseDelegate.mousePressed(me);

            stopOnPressElsewhere(me);
            
            if (!EditingContext.ready)
                return;
        }
        
        handleMouseEvent(me);
    }

    public void mouseClicked(MouseEvent me) {
        if (mouseDelegate != null) {
            mouseDelegate.mouseClicked(me);

            stopOnPressElsewhere(me);
        
            if (!EditingContext.ready)
                return;
        }

        handleMouseEvent(me);
    }

    public static boolean enabled;
    
    /**
     * The component sits at the origin of its own bounds, and the translation moves it to the
     * node. For a node at (40,25) sized 120x18, the bounds are (0,0,120,18) and the transform
     * shifts by (40,25).
     */
    protected void installEditor(JComponent c, EditingContext ctx) {
        // The canvas becomes the next focus target only when the editor has not set one, so focus
        // traversal out of the editor leads back to the canvas.
        if (c.getNextFocusableComponent() == null) {
            c.setNextFocusableComponent(
                    placer.getCanvas());
        }
        placer.getEditorLayer().add(c);
        
        editorComponent = c;
        
        MouseDelegate md = new MouseDelegate();
        initMouseDelegate(md, null, null, null);
        mouseDelegate = md;
        
        AffineTransform at = AffineTransform
                                .getTranslateInstance(
                                        ctx.getX(),
                                        ctx.getY());

        md.setTarget(c, at);
        overlay = new EditorOverlay(placer, c, at);
        placer.addOverlay(overlay);
        
        c.setBounds(
                0,
                0, 
                (int) ctx.getWidth(),
                (int) ctx.getHeight());
        c.validate();
        c.requestFocusInWindow();
        c.repaint();
        
        // handle focus changes.
        if (focusListener == null) {
            KeyboardFocusManager kbfm =
                        KeyboardFocusManager.getCurrentKeyboardFocusManager();
            
            focusListener = new FocusOwnerListener(kbfm);
            
            // Watches only the permanent focus owner, so temporary focus transfers do not end the
            // edit.
            kbfm.addPropertyChangeListener("permanentFocusOwner", focusListener);
        }
    }
    
    protected void uninstallEditor() {
        // The focus listener is removed before the component, so focus changes that follow the
        // removal no longer reach cancelIfOutsideRoot.
        if (focusListener != null) {
            KeyboardFocusManager
                .getCurrentKeyboardFocusManager()
                .removePropertyChangeListener("permanentFocusOwner", focusListener);
            focusListener = null;
        }
        
        if (editorComponent != null) {
            mouseDelegate.dispose();

            placer.getEditorLayer().remove(editorComponent);
            placer.removeOverlay(overlay);
            placer.getCanvas().repaint();

            mouseDelegate = null;
        }
        editorComponent = null;
    }
    
    /**
     * Does nothing when nothing is being edited or the component is null. Otherwise it walks up
     * the parent chain. Reaching the editor layer keeps the edit. At the first Window or
     * parentless Applet, it ends the edit only if that container is the placer's root.
     */
    private void cancelIfOutsideRoot(Component c) {
        if (!isEditing())
            return;
        
        // Walk up to the top-level container:
        for (; c != null; c = c.getParent()) {
            if (c == placer.getEditorLayer())
                return;

            if (c instanceof Window
                    || (c instanceof Applet && c.getParent() == null)) {
                // Focus in other windows, such as popups or dialogs,
                // keeps the edit alive.
                if (c == SwingUtilities.getRoot(placer)) {
                    // Tries a stop first and falls back to a cancel when the editor refuses.
                    if (!stopEditing())
                        cancelEditing();
                }
                return;
            }
        }
    }
    
    class FocusOwnerListener implements PropertyChangeListener {
        private final KeyboardFocusManager focusManager;
        
        public FocusOwnerListener(KeyboardFocusManager focusManager) {
            this.focusManager = focusManager;
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            // Asks the manager for the current permanent owner instead of reading the event's new
            // value.
            Component c = focusManager.getPermanentFocusOwner();
            
            cancelIfOutsideRoot(c);
        }
    }
    
    /**
     * Maps the editor's stop to a commit of its value and its cancel to a discard.
     */
    final class CellEditorAdapter implements CellEditorListener {
        public void editingStopped(ChangeEvent evt) {
            commitEdit();
        }
        
        public void editingCanceled(ChangeEvent evt) {
            reset();
        }
    }
}
