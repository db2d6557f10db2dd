/*
 * Collects DOM change events from a WIP connection and merges duplicates until a consumer drains
 * them. HASHING_STRATEGY decides when two events describe the same change: the same runtime class
 * and node id, plus the attribute name or parent node id where the type has one. UpdateQueue keeps
 * a map from that key to the newest event and a list recording when each key first arrived. add
 * and poll are synchronized on the queue, and poll empties both structures, so each change is
 * handed out once.
 */
package com.jetbrains.liveEdit.elementsInspector

import gnu.trove.THashMap
import gnu.trove.TObjectHashingStrategy
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.protocol.NodeIdentifiable
import org.jetbrains.wip.protocol.dom.AttributeModifiedEventData
import org.jetbrains.wip.protocol.dom.AttributeRemovedEventData
import org.jetbrains.wip.protocol.dom.CharacterDataModifiedEventData
import org.jetbrains.wip.protocol.dom.ChildNodeCountUpdatedEventData
import org.jetbrains.wip.protocol.dom.ChildNodeRemovedEventData

internal const val NULL_NODE_ID = 0

/**
 * Hash and equality must agree: every field compared in equals below is also mixed into the hash
 * for that type.
 */
internal val HASHING_STRATEGY = object : TObjectHashingStrategy<NodeIdentifiable> {
  // Each type gets its own formula, for example AttributeModified on node 5 named "class" gives
  // 31*5 + "class".hashCode(), and ChildNodeRemoved of node 3 under parent 7 gives 3 + 23*7 = 164;
  // the remaining case hashes CharacterDataModified by node id alone.
  override fun computeHashCode(obj: NodeIdentifiable) =
    when (obj) {
      is AttributeModifiedEventData -> 31 * obj.nodeId() + obj.name().hashCode()
      is AttributeRemovedEventData -> 23 * obj.nodeId() + obj.name().hashCode()
      is ChildNodeRemovedEventData -> obj.nodeId() + 23 * obj.parentNodeId
      is ChildNodeCountUpdatedEventData -> 17 * obj.nodeId()
      is UpdateTagTask -> obj.hashCode()
      else -> (obj as CharacterDataModifiedEventData).nodeId()
    }

  override fun equals(o1: NodeIdentifiable, o2: NodeIdentifiable): Boolean {
    if (o1 === o2) {
      return true
    }
    else if (o1.nodeId() != o2.nodeId() || o1.javaClass != o2.javaClass) {
      return false
    }

    if (o1 is AttributeModifiedEventData) {
      return o1.name() == (o2 as AttributeModifiedEventData).name()
    }
    else if (o1 is AttributeRemovedEventData) {
      return o1.name() == (o2 as AttributeRemovedEventData).name()
    }
    else if (o1 is ChildNodeRemovedEventData) {
      return o1.parentNodeId == (o2 as ChildNodeRemovedEventData).parentNodeId
    }
    else if (o1 is UpdateTagTask) {
      // UpdateTagTask keys use that class's own equals, matching its own hashCode used above.
      return o1.equals(o2)
    }
    else {
      // ChildNodeCountUpdated and CharacterDataModified on the same node are equal whatever their
      // payload, so a newer one replaces the older.
      return true
    }
  }
}

/**
 * DOM changes of a page waiting to be applied, in arrival order. A change that matches a waiting one by
 * HASHING_STRATEGY replaces it in place, so each node's change is applied once, with its latest data.
 */
class UpdateQueue {
  /**
   * Key to newest event; the key object stays the first one added while the value is refreshed.
   */
  private val events = THashMap<NodeIdentifiable, NodeIdentifiable>(HASHING_STRATEGY)
  /**
   * Keys in first-arrival order; a repeated change keeps its original slot.
   */
  private val order = ArrayList<NodeIdentifiable>()

  /** Queues the page's DOM change events (sent for the nodes the client has asked for). */
  fun listen(commandProcessor: WipCommandProcessor) {
    commandProcessor.addEventListener("DOM.attributeModified", AttributeModifiedEventData::class.java) { add(it) }
    commandProcessor.addEventListener("DOM.attributeRemoved", AttributeRemovedEventData::class.java) { add(it) }
    commandProcessor.addEventListener("DOM.characterDataModified", CharacterDataModifiedEventData::class.java) { add(it) }
    commandProcessor.addEventListener("DOM.childNodeCountUpdated", ChildNodeCountUpdatedEventData::class.java) { add(it) }
    commandProcessor.addEventListener("DOM.childNodeRemoved", ChildNodeRemovedEventData::class.java) { add(it) }
  }

  @Synchronized
  fun add(event: NodeIdentifiable) {
    // put returns non-null only when an equal key was already waiting, so order gets one entry per
    // key: modifying "class" on node 5 to "a" and then to "b" leaves one entry whose value is "b".
    if (events.put(event, event) == null) {
      order.add(event)
    }
  }

  /** Takes the waiting changes out of the queue. */
  @Synchronized
  fun poll(): List<NodeIdentifiable> {
    // Reading through the map rather than returning order directly yields the newest event for
    // each slot, since order holds the first one.
    val result = order.map { events[it]!! }
    order.clear()
    events.clear()
    return result
  }
}
