/*
 * Builds and shows context menus for a graph canvas from mouse presses and resets editor state
 * once a menu closes. mousePressed converts the point and calls showPopupAt, which classifies what
 * lies under it with hitCode, asks getPopup for a matching menu, optionally updates the selection
 * through handleHit and then shows the menu. A listener on the menu schedules a deferred
 * resetState when it hides. The pressed flag and pendingPopupTask let that deferred reset and
 * mouseReleased agree on which of them performs the reset. Most branches differ between
 * Environment.mode 0 and any other mode.
 */
package app.graph.popup;

import graph.model.Edge;
import graph.model.LayoutInfo;
import graph.model.Node;
import graph.model.ViewLayers;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class PopupMode extends EditorBase {

	/**
	 * True from a press until the next release; the deferred reset reads it so that it does not
	 * reset while a button is still held.
	 */
	private boolean pressed;
	/**
	 * Set when a menu hides, and cleared when a menu becomes visible or when the task runs in mode
	 * 0; a non-null value tells mouseReleased that a reset is still due.
	 */
	private Runnable pendingPopupTask;
	private boolean enabled = true;
	private boolean popupEnabled = true;

	public PopupMode() {
		super();
	}

	public PopupMode(EditorContext context) {
		super(context);
	}

	public void mousePressed(MouseEvent e) {
		pressed = true;
        // In mode 0 only popup-trigger or right-button presses open a menu, and the event is kept
        // in the inherited popupEvent.
        if (Environment.mode == 0) {
        	if(!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e)) {
        		return;
        	}
        	popupEvent = e;
        }
		double x = prepareX(e.getX());
		double y = prepareY(e.getY());
		showPopupAt(x, y);
	}

	public void resetState() {
        super.resetState();
	}

	public void mouseReleased(MouseEvent e) {
		pressed = false;
        // In mode 0 a release with no pending task leaves the state alone; a release while a task
        // waits resets here, because the task itself skips the reset while pressed is true.
        if (Environment.mode == 0) {
	    	if(pendingPopupTask == null) {
	    		return;
	    	}
        }
		resetState();
	}

    /**
     * The test order sets the priority: a node beats a bend, a bend beats an edge label, and so on
     * down to the paper and the selection. In mode 0 the paper and selection tests are
     * complementary, so HIT_NONE is not returned there.
     */
    protected int hitCode(HitInfo hitInfo, double x, double y) {
        int mode = Environment.mode;
        boolean nodeHit = isNodeHit(hitInfo, x, y);
        // outside the default mode only the node test decides the result
        if (mode != 0) {
            return nodeHit ? HIT_BEND : HIT_NODE;
        }
        if(nodeHit) {
			return HIT_NODE;
		}
        if(isBendHit(hitInfo, x, y)) {
			return HIT_BEND;
		}
        if(isEdgeLabelHit(hitInfo, x, y)) {
			return HIT_EDGE_LABEL;
		}
        if(isEdgeHit(hitInfo, x, y)) {
			return HIT_EDGE;
		}
        if(isNodePortHit(hitInfo, x, y)) {
			return HIT_NODE_PORT;
		}
        if(isNodeLabelHit(hitInfo, x, y)) {
			return HIT_NODE_LABEL;
		}
        if(isPaperHit(hitInfo, x, y)) {
			return HIT_PAPER;
		}
        if(isSelectionHit(hitInfo, x, y)) {
			return HIT_SELECTION;
		}
        return HIT_NONE;
    }

    /**
     * Only mode 0 changes the selection; each item case first clears the selection and then
     * selects just the hit item, HIT_PAPER only clears it, and HIT_SELECTION keeps the current
     * selection.
     */
    protected void handleHit(HitInfo hitInfo, double x, double y, int hitCode) {
		CanvasView view = getView();
        if (Environment.mode == 0) {
            switch (hitCode) {
                case HIT_NODE :
                    prepareContext(view);
                    setNodeSelected(view, hitInfo.getHitNode(), true);
                    break;
                case HIT_BEND :
                    prepareContext(view);
                    setBendSelected(view, hitInfo.getHitBend(), true);
                    break;
                case HIT_NODE_PORT :
                    prepareContext(view);
                    setPortSelected(view, hitInfo.getHitPort(), true);
                    break;
                case HIT_NODE_LABEL :
                    prepareContext(view);
                    setItemSelected(view, hitInfo.getHitNodeLabel(), true);
                    break;
                case HIT_EDGE_LABEL :
                    prepareContext(view);
                    setItemSelected(view, hitInfo.getHitEdgeLabel(), true);
                    break;
                case HIT_EDGE :
                    prepareContext(view);
                    setEdgeSelected(view, hitInfo.getHitEdge(), true);
                    break;
                case HIT_PAPER :
                    prepareContext(view);
                    break;
                case HIT_SELECTION :
                    break;
                default :
                    break;
            }
        }
    }

	/**
	 * True when nothing is selected; the paper and selection hit tests derive from this.
	 */
	protected boolean canShowPopup(CanvasView view) {
		return view.isSelectionEmpty();
	}

	protected void prepareContext(CanvasView view) {
		view.clearSelection();
	}

	/**
	 * Ports and bends are marked on the object itself, while nodes, edges and labels go through
	 * the view.
	 */
	protected void setPortSelected(CanvasView view, Anchor anchor, boolean selected) {
		anchor.setSelected(selected);
	}

	protected void setNodeSelected(CanvasView view, Node node, boolean selected) {
		view.setSelected(node, selected);
	}

	protected void setItemSelected(CanvasView view, Selectable selectable, boolean selected) {
		view.setSelected(selectable, selected);
	}

	protected void setEdgeSelected(CanvasView view, Edge edge, boolean selected) {
		view.setSelected(edge, selected);
	}

	protected void setBendSelected(CanvasView view, Bend bend, boolean selected) {
		bend.setSelected(selected);
	}

	protected void showPopupAt(double x, double y) {
		int mode = Environment.mode;
		CanvasView view = getView();
		JPopupMenu menu;
		// One listener per shown menu; it removes itself when the menu hides, so repeated menus do
		// not pile up listeners.
		final PopupMenuListener popupListener =  new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// A menu opening before an earlier deferred reset has run clears the field, so
				// that older task finds it is no longer current and returns.
				pendingPopupTask = null;
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				((JPopupMenu)e.getSource()).removePopupMenuListener(this);
				// The field is assigned before invokeLater so the task can compare itself with
				// pendingPopupTask when it later runs on the event thread.
				pendingPopupTask = new Runnable() {
					@Override
					public void run() {
						if (Environment.mode == 0) {
							// a newer task or a pressed button takes over the reset
							if (pendingPopupTask != this) {
								return;
							}
							if (pressed) {
								return;
							}
							pendingPopupTask = null;
						}
						resetState();
					}
				};
				SwingUtilities.invokeLater(pendingPopupTask);
			}
		};

		HitInfo hitInfo = findHit(x, y);
		int hitCode = hitCode(hitInfo, x, y);
        menu = getPopup(hitInfo, x, y, hitCode);
        boolean selectHit;
        // In mode 0 an absent or empty menu resets the state first, and the method stops when
        // Environment.ready is false; selection then follows popupEnabled. In other modes
        // selection follows Environment.ready.
        if (mode == 0) {
            if (menu == null || menu.getComponentCount() == 0) {
                resetState();
                if (!Environment.ready) {
                    return;
                }
            }
			menu.addPopupMenuListener(popupListener);
			selectHit = popupEnabled;
        } else {
            selectHit = Environment.ready;
        }
		if (selectHit) {
			handleHit(hitInfo, x, y, hitCode);
        }
		// Refreshing before showing makes any selection change from handleHit visible behind the
		// menu.
		view.refresh();
	    showPopup(menu, x, y);
	}

	/**
	 * Each hit code maps to one factory method; HIT_NONE and unknown codes yield null.
	 */
	protected JPopupMenu getPopup(HitInfo hitInfo, double x, double y, int hitCode) {
		JPopupMenu result;
        switch (hitCode) {
            case HIT_NODE:
                result = getNodePopup(hitInfo.getHitNode());
                break;
            case HIT_BEND:
                result = getBendPopup(hitInfo.getHitBend());
                break;
            case HIT_NODE_PORT:
                result = getNodePortPopup(hitInfo.getHitPort());
                break;
            case HIT_NODE_LABEL:
                result = getNodeLabelPopup(hitInfo.getHitNodeLabel());
                break;
            case HIT_EDGE_LABEL:
                result = getEdgeLabelPopup(hitInfo.getHitEdgeLabel());
                break;
            case HIT_EDGE:
                result = getEdgePopup(hitInfo.getHitEdge());
                break;
            case HIT_PAPER:
                result = getPaperPopup(x, y);
                break;
            case HIT_SELECTION:
                result = getSelectionPopup(x, y);
                break;
            default:
                result = null;
                break;
        }
        return result;
	}

	protected void showPopup(JPopupMenu menu, double x, double y) {
		Popup.show(menu, x, y);
	}

	/**
	 * The default factories return empty menus, which in mode 0 take the reset path in
	 * showPopupAt; subclasses supply the items.
	 */
	public JPopupMenu getNodePopup(Node node) {
		return new JPopupMenu();
	}

	public JPopupMenu getBendPopup(Bend bend) {
		return new JPopupMenu();
	}

	public JPopupMenu getEdgePopup(Edge edge) {
		return new JPopupMenu();
	}

	public JPopupMenu getPaperPopup(double x, double y) {
		return new JPopupMenu();
	}

	public JPopupMenu getSelectionPopup(double x, double y) {
		return new JPopupMenu();
	}

	public JPopupMenu getEdgeLabelPopup(EdgeLabel label) {
		return new JPopupMenu();
	}

	public JPopupMenu getNodePortPopup(Anchor port) {
		return new JPopupMenu();
	}

	public JPopupMenu getNodeLabelPopup(Decoration decoration) {
		return new JPopupMenu();
	}

    public void setPopupEnabled(boolean b) {
        this.popupEnabled = b;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

	/**
	 * Codes returned by hitCode and dispatched on by getPopup and handleHit; they need to stay
	 * distinct.
	 */
	public static final int HIT_NODE = 0;
	public static final int HIT_BEND = 1;
	public static final int HIT_EDGE_LABEL = 2;
	public static final int HIT_EDGE = 3;
	public static final int HIT_NODE_LABEL = 4;
	public static final int HIT_PAPER = 5;
	public static final int HIT_SELECTION = 6;
	public static final int HIT_NONE = 7;
	public static final int HIT_NODE_PORT = 8;
	public static int defaultHitCode;

	/**
	 * Outcome depends on isEnabled, the mode and the layout count. Enabled in mode 0, a hit needs
	 * a count of at most 1, so a count of 1 gives true. Disabled in mode 0, it needs a count of
	 * exactly 0, so a count of 1 gives false. Outside mode 0 an odd count gives true either way,
	 * so a count of 3 gives true.
	 */
	private boolean isNodeHit(HitInfo hitInfo, double x, double y) {
        int mode = Environment.mode;
        int i;
		LayoutInfo layoutInfo = getView().getLayoutInfo();
		Node node = hitInfo.getHitNode();
		if (isEnabled()) {
			if (node != null) {
                i = layoutInfo.count();
                if (mode != 0) {
                    return (i & 1) != 0;
                }
                if (i <= 1) {
                    return true;
                }
			}
			return false;
		}
        if (node != null) {
            i = layoutInfo.count();
            if (mode != 0) {
                return (i & 1) != 0;
            }
            if (i == 0) {
                return true;
            }
        }
		return false;
	}

	/**
	 * Same rule as the enabled node test but using the view-layer count: a count of at most 1 in
	 * mode 0, an odd count otherwise; enabled is not consulted.
	 */
	private boolean isEdgeHit(HitInfo hitInfo, double x, double y) {
        int i;
		ViewLayers viewLayers = getView().getViewLayers();
        if (hitInfo.getHitEdge() != null) {
            i = viewLayers.count();
            if (Environment.mode != 0) {
                return (i & 1) != 0;
            }
            if (i <= 1) {
                return true;
            }
        }
		return false;
	}

	private boolean isBendHit(HitInfo hitInfo, double x, double y) {
	    return (hitInfo.getHitBend() != null);
    }

	private boolean isNodePortHit(HitInfo hitInfo, double x, double y) {
        return (hitInfo.getHitPort() != null);
    }

	private boolean isNodeLabelHit(HitInfo hitInfo, double x, double y) {
	    return (hitInfo.getHitNodeLabel() != null);
    }

	private boolean isEdgeLabelHit(HitInfo hitInfo, double x, double y) {
        return (hitInfo.getHitEdgeLabel() != null);
    }

	private boolean isPaperHit(HitInfo hitInfo, double x, double y) {
		return canShowPopup(getView());
	}

	private boolean isSelectionHit(HitInfo hitInfo, double x, double y) {
        boolean selectionHit = canShowPopup(getView());
		// In mode 0 the result is inverted, so a non-empty selection counts as a selection hit.
		// Outside mode 0 it equals the paper test, though hitCode returns before reaching either
		// there.
		if (Environment.mode == 0) {
			selectionHit = !selectionHit;
		}
		return selectionHit;
	}

	/**
	 * Within this class the flag is read only by isNodeHit, where it chooses between the two count
	 * limits.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
