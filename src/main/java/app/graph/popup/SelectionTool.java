/*
 * Applies a rubber-band box to a canvas view's nodes, bends, edges, labels and anchors.
 * selectionBoxAction brackets the work in beginChange and endChange and then refreshes the views,
 * while applySelectionBox picks one of two paths. With replaceSelection on, the current selection
 * is folded into a bit mask by the compute*Flags methods and narrowed by filterSelectionFlags. The
 * update*Selection methods then re-test only the item kinds named in that mask against the box.
 * With it off, the box either replaces the selection with the nodes and bends it hits, or adds
 * nodes, bends or edges to it.
 */
package app.graph.popup;

import app.base.Edge;
import app.base.LayoutInfo;
import app.base.Node;
import app.base.ViewLayers;
import app.geom.Bounds;
import app.graph.mode.SelectionMode;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public  class SelectionTool extends Tool
{
	public SelectionTool(EditorContext context)
	{
		super(context);
	}

	public SelectionTool()
	{
	}

	public boolean getReplaceSelection()
	{
		return replaceSelection;
	}

	/**
	 * When true, applySelectionBox takes the mask-based path, which re-tests only the kinds of
	 * items already selected.
	 */
	public void setReplaceSelection(boolean replaceSelection)
	{
		this.replaceSelection = replaceSelection;
	}

	public boolean getInvertSelection()
	{
		return invertSelection;
	}

	/**
	 * Read only by filterSelectionFlags, where it changes how the hit mask is narrowed.
	 */
	public void setInvertSelection(boolean invertSelection)
	{
		this.invertSelection = invertSelection;
	}

	protected void selectionBoxAction(Rectangle box, boolean reverse)
	{
		CanvasView cv = this.getView();

		// endChange sits in finally, so a failure inside applySelectionBox still closes the change
		// bracket; updateViews is reached only when no exception is thrown.
		cv.beginChange();

		try
		{
			applySelectionBox(cv, box, reverse);
		}
		finally
		{
			cv.endChange();
		}
		cv.updateViews();

	}

	private void applySelectionBox(CanvasView cv, Rectangle box, boolean reverse)
	{
		if(this.getReplaceSelection())
		{
			// The mask covers kinds selected anywhere in the view. One selected node label gives
			// 16, which filterSelectionFlags widens to 48, so both node and edge labels are
			// re-tested.
			int flags = computeItemFlags(cv);

			flags = filterSelectionFlags(flags);
			updateSelectionInRect(cv, flags, box, reverse);
			return;
		}

		// Without reverse, the box replaces the whole selection with the nodes and bends it hits.
		// With reverse, nothing is cleared, so hits are added.
		if(!reverse)
		{
			clearSelection(cv);
			selectShapesIn(box);
			return;
		}

		// In edge selection mode a reversed box adds edges instead of nodes and bends.
		if(!cv.getSettings().isEdgeSelectionMode())
		{
			selectShapesIn(box);
			return;
		}
		selectHandlesIn(box);

	}

	/**
	 * Only ever selects; items outside the box keep their state, so replacing the selection needs
	 * a prior clear, as applySelectionBox does.
	 */
	void selectShapesIn(Rectangle2D rect)
	{
		CanvasView cv = this.getView();

		for(LayoutInfo i=cv.nodes(); i.ok(); i.next())
		{
			Node n = i.node();

			if(intersectsItem(n, rect))
			{
				setItemSelected(cv, n, true);
			}
		}

		for(BendCursor i=cv.bends(); i.ok(); i.next())
		{
			Bend b = i.bend();

			if(lineIntersects(b, rect))
			{
				setLineSelected(cv, b, true);
			}
		}
	}

	void selectHandlesIn(Rectangle2D rect)
	{
		CanvasView cv = this.getView();

		for(ViewLayers e=cv.edges(); e.ok(); e.next())
		{
			Edge ed = e.edge();

			if(handleIntersects(ed, rect))
			{
				setHandleSelected(cv, ed, true);
			}
		}
	}

	/**
	 * Overlap is enough by default. Only when a SelectionMode exists for the view and requires
	 * containment for this node must the node's whole rectangle lie inside the box.
	 */
	protected boolean intersectsItem(Node node, Rectangle2D rect)
	{
		CanvasView cv = this.getView();
		NodeRealizer r = getView().getNodeRealizer(node);
		SelectionMode sm = SelectionMode.forView(cv);

		if(sm == null)
		{
			return r.intersectsBox(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		}
		// the mode may demand that the box fully contains the node
		if(sm.isContainmentRequired(node))
		{
			return rect.contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		}
		return r.intersectsBox(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

	}

	protected boolean handleIntersects(Edge edge, Rectangle2D rect)
	{
		return getView().getEdgeRealizer(edge).intersects(rect, false);
	}

	protected boolean lineIntersects(Bend bend, Rectangle2D rect)
	{
		return bend.intersectsBox(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
	}

	/**
	 * A label is tested through its anchor's bounds, using the center test in intersectsBounds
	 * rather than overlap.
	 */
	protected boolean pathIntersects(Selectable item, Rectangle2D rect)
	{
		return labelIntersects(item.getAnchor(), rect);
	}

	protected boolean labelIntersects(Anchor label, Rectangle2D rect)
	{
		return intersectsBounds(label.getBounds(), rect);
	}

	// true if the center of the bounds lies inside the rectangle
	private boolean intersectsBounds(Bounds bounds, Rectangle2D rect)
	{
		double centerX = bounds.getX() + bounds.getWidth() * 0.5;
		double centerY = bounds.getY() + bounds.getHeight() * 0.5;
		double minX = rect.getX();
		double maxX = rect.getX() + rect.getWidth();
		double minY = rect.getY();
		double maxY = rect.getY() + rect.getHeight();

		// Edges are inclusive. Bounds at x=10 with width 20 have centerX 20, and a box at x=0 with
		// width 20 has maxX 20; 20 > 20 is false, so the center counts as inside.
		if(minX > centerX)
		{
			return false;
		}
		if(centerX > maxX)
		{
			return false;
		}
		if(minY > centerY)
		{
			return false;
		}
		if(centerY > maxY)
		{
			return false;
		}
		return true;
	}

	// Reduces the hit flags to the kinds of items the box selection acts on.
	protected int filterSelectionFlags(int flags)
	{
		// ALL_ITEM_FLAGS is 9, the node and bend bits. In invert mode, an empty mask or one
		// holding only those bits becomes 9; any other mask is returned unchanged.
		if(getInvertSelection())
		{
			if(flags == 0)
			{
				return ALL_ITEM_FLAGS;
			}
			if((flags & ALL_ITEM_FLAGS) == flags)
			{
				flags = ALL_ITEM_FLAGS;
			}
			return flags;
		}

		// An empty mask means nothing is selected, so nodes and bends are re-tested.
		if(flags == 0)
		{
			flags = ALL_ITEM_FLAGS;
		}
		// The edge bit outranks the rest: a mask of 3 (node and edge selected) becomes 2, so only
		// edges are re-tested.
		if((flags & FLAG_HANDLE_HIT) == FLAG_HANDLE_HIT)
		{
			flags = FLAG_HANDLE_HIT;
		}
		else if((flags & ALL_ITEM_FLAGS) != 0)
		{
			flags = ALL_ITEM_FLAGS;
		}
		else
		{
			// With no node, bend or edge bit, only the lowest remaining bit is kept; for example,
			// 80 (node label and anchor) gives 16.
			flags = lowestBit(flags);
		}
		// Either label bit widens to 48, so node and edge labels are re-tested together. The 16
		// from above becomes 48, while 64 alone stays 64.
		if((flags & CHILDREN_FLAGS) != 0)
		{
			flags = CHILDREN_FLAGS;
		}

		return flags;
	}

	private static int lowestBit(int flags)
	{
		// In two's complement, -flags flips every bit above the lowest set one, so 80 & -80 is 16.
		return flags & -flags;
	}

	protected int computeItemFlags(CanvasView cv)
	{
		// Bits are OR-ed over every node and edge, so the mask records which kinds are selected
		// anywhere, not per item.
		int flags = 0;

		for(LayoutInfo i=cv.nodes(); i.ok(); i.next())
		{
			flags |= computeShapeFlags(cv, i.node());
		}

		for(ViewLayers e=cv.edges(); e.ok(); e.next())
		{
			flags |= computeHandleFlags(cv, e.edge());
		}

		return flags;
	}

	protected int computeHandleFlags(CanvasView cv, Edge edge)
	{
		int flags = 0;

		// Edge kinds map to 2 for the edge, 32 for its labels and 8 for its bends. The label and
		// bend scans stop at the first selected one, since a single hit sets the bit.
		if(isHandleSelectedBy(cv, edge))
		{
			flags |= FLAG_HANDLE_HIT;
		}

		EdgeRealizer r = cv.getEdgeRealizer(edge);

		if((flags & FLAG_LINE_HIT) != FLAG_LINE_HIT && r.labelCount() > 0)
		{
			for(int i=0, e=r.labelCount(); i<e; i++)
			{
				if(isPathSelected(cv, r.getLabel(i)))
				{
					flags |= FLAG_LINE_HIT;
					break;
				}
			}
		}

		if((flags & FLAG_SHAPE_HIT) != FLAG_SHAPE_HIT)
		{
			// An edge without bends returns early with the bits found so far.
			if(r.bendCount() <= 0)
			{
				return flags;
			}

			for(BendCursor bends=r.bends(); bends.ok(); bends.next())
			{
				if(isLineSelected(cv, bends.bend()))
				{
					flags |= FLAG_SHAPE_HIT;
					break;
				}
			}
		}

		return flags;
	}

	protected int computeShapeFlags(CanvasView cv, Node node)
	{
		int flags = 0;

		// Node kinds map to 1 for the node, 16 for its labels and 64 for its anchors, each scan
		// stopping at its first selected item.
		if(isItemSelected(cv, node))
		{
			flags |= FLAG_ITEM_HIT;
		}

		NodeRealizer r = cv.getNodeRealizer(node);

		if((flags & FLAG_CHILD_HIT) != FLAG_CHILD_HIT && r.labelCount() > 0)
		{
			for(int i=0, e=r.labelCount(); i<e; i++)
			{
				if(isPathSelected(cv, r.getLabel(i)))
				{
					flags |= FLAG_CHILD_HIT;
					break;
				}
			}
		}

		if((flags & FLAG_LABEL_HIT) != FLAG_LABEL_HIT)
		{
			if(r.anchorCount() <= 0)
			{
				return flags;
			}

			for(Iterator anchors=r.anchors(); anchors.hasNext(); )
			{
				if(isLabelSelectedBy(cv, (Anchor)anchors.next()))
				{
					flags |= FLAG_LABEL_HIT;
					break;
				}
			}
		}

		return flags;
	}

	protected void updateSelectionInRect(CanvasView cv, int flags, Rectangle box, boolean reverse)
	{
		// Nodes are handled before edges; each item re-tests only the kinds whose bits are set in
		// flags.
		for(LayoutInfo i=cv.nodes(); i.ok(); i.next())
		{
			updateShapeSelection(cv, i.node(), flags, box, reverse);
		}

		for(ViewLayers e=cv.edges(); e.ok(); e.next())
		{
			updateHandleSelection(cv, e.edge(), flags, box, reverse);
		}
	}

	protected void updateHandleSelection(CanvasView cv, Edge edge, int flags, Rectangle box, boolean reverse)
	{
		// Without reverse, flagged items outside the box are unselected, so the box replaces that
		// kind's selection; with reverse it only adds.
		boolean mayUnselect = !reverse;
		boolean edgeHit = ((flags & FLAG_HANDLE_HIT) == FLAG_HANDLE_HIT);
		boolean labelHit = ((flags & FLAG_LINE_HIT) == FLAG_LINE_HIT);
		boolean bendHit = ((flags & FLAG_SHAPE_HIT) == FLAG_SHAPE_HIT);

		if(edgeHit)
		{
			if(handleIntersects(edge, box))
			{
				setHandleSelected(cv, edge, true);
			}
			else if(mayUnselect)
			{
				setHandleSelected(cv, edge, false);
			}
		}

		EdgeRealizer r = cv.getEdgeRealizer(edge);

		if(labelHit && r.labelCount() > 0)
		{
			for(int i=0, e=r.labelCount(); i<e; i++)
			{
				EdgeLabel label = r.getLabel(i);

				if(pathIntersects(label, box))
				{
					setPathSelected(cv, label, true);
				}
				else if(mayUnselect)
				{
					setPathSelected(cv, label, false);
				}
			}
		}

		if(bendHit)
		{
			if(r.bendCount() <= 0)
			{
				return;
			}

			for(BendCursor bends=r.bends(); bends.ok(); bends.next())
			{
				Bend b = bends.bend();

				if(lineIntersects(b, box))
				{
					setLineSelected(cv, b, true);
				}
				else if(mayUnselect)
				{
					setLineSelected(cv, b, false);
				}
			}
		}
	}

	protected void updateShapeSelection(CanvasView cv, Node node, int flags, Rectangle box, boolean reverse)
	{
		boolean mayUnselect = !reverse;
		boolean nodeHit = ((flags & FLAG_ITEM_HIT) == FLAG_ITEM_HIT);
		boolean labelHit = ((flags & FLAG_CHILD_HIT) == FLAG_CHILD_HIT);
		boolean anchorHit = ((flags & FLAG_LABEL_HIT) == FLAG_LABEL_HIT);

		// Follows updateHandleSelection with the node bits 1, 16 and 64; kinds whose bit is clear
		// keep their current state.
		if(nodeHit)
		{
			if(intersectsItem(node, box))
			{
				setItemSelected(cv, node, true);
			}
			else if(mayUnselect)
			{
				setItemSelected(cv, node, false);
			}
		}

		NodeRealizer r = cv.getNodeRealizer(node);

		if(labelHit && r.labelCount() > 0)
		{
			for(int i=0, e=r.labelCount(); i<e; i++)
			{
				Decoration label = r.getLabel(i);

				if(pathIntersects(label, box))
				{
					setPathSelected(cv, label, true);
				}
				else if(mayUnselect)
				{
					setPathSelected(cv, label, false);
				}
			}
		}

		if(anchorHit)
		{
			if(r.anchorCount() <= 0)
			{
				return;
			}

			for(Iterator anchors=r.anchors(); anchors.hasNext(); )
			{
				Anchor a = (Anchor)anchors.next();

				if(labelIntersects(a, box))
				{
					setLabelSelected(cv, a, true);
				}
				else if(mayUnselect)
				{
					setLabelSelected(cv, a, false);
				}
			}
		}
	}

	protected void clearSelection(CanvasView cv)
	{
		cv.unselectAll();
	}

	protected void setItemSelected(CanvasView cv, Node node, boolean selected)
	{
		// Node selection goes through SelectionHelper, while the other setters call the view
		// directly.
		if(!selected)
		{
			SelectionHelper.unselect(cv, node);
		}
		else
		{
			SelectionHelper.select(cv, node);
		}
	}

	protected void setLineSelected(CanvasView cv, Bend bend, boolean selected)
	{
		cv.setBendSelected(bend, selected);
	}

	protected void setHandleSelected(CanvasView cv, Edge edge, boolean selected)
	{
		cv.setEdgeSelected(edge, selected);
	}

	protected void setPathSelected(CanvasView cv, Selectable path, boolean selected)
	{
		cv.setLabelSelected(path, selected);
	}

	protected void setLabelSelected(CanvasView cv, Anchor label, boolean selected)
	{
		cv.setAnchorSelected(label, selected);
	}

	protected boolean isLineSelected(CanvasView cv, Bend bend)
	{
		return cv.isBendSelected(bend);
	}

	protected boolean isPathSelected(CanvasView cv, Selectable path)
	{
		return cv.isLabelSelected(path);
	}

	protected boolean isHandleSelectedBy(CanvasView cv, Edge edge)
	{
		return cv.isEdgeSelected(edge);
	}

	protected boolean isItemSelected(CanvasView cv, Node node)
	{
		return cv.isNodeSelected(node);
	}

	protected boolean isLabelSelectedBy(CanvasView cv, Anchor anchor)
	{
		return cv.isAnchorSelected(anchor);
	}

	// hit flags per kind of item
	public static final int FLAG_ITEM_HIT = 1;
	public static final int FLAG_HANDLE_HIT = 2;
	public static final int FLAG_SHAPE_HIT = 8;
	public static final int FLAG_CHILD_HIT = 16;
	public static final int FLAG_LINE_HIT = 32;
	public static final int FLAG_LABEL_HIT = 64;

	/**
	 * Equals FLAG_ITEM_HIT | FLAG_SHAPE_HIT, the node and bend bits.
	 */
	private static final int ALL_ITEM_FLAGS = 9;
	/**
	 * Equals FLAG_CHILD_HIT | FLAG_LINE_HIT, the node-label and edge-label bits.
	 */
	private static final int CHILDREN_FLAGS = 48;

	public static boolean selectionLocked;

	/**
	 * Both default to false, so a new tool clears or adds rather than re-testing selected kinds.
	 */
	private boolean replaceSelection;
	private boolean invertSelection;
}
