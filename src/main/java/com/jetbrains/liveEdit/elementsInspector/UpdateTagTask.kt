/*
 * Identifies a tag update by its DOM node id alone. In hash sets or maps, a second task for the
 * same node equals the existing one.
 */
package com.jetbrains.liveEdit.elementsInspector

import org.jetbrains.wip.protocol.NodeIdentifiable

/** A pending update of the tag of one DOM node; one per node. */
class UpdateTagTask(private val nodeId: Int) : NodeIdentifiable {
  override fun nodeId() = nodeId

  override fun equals(other: Any?) = other is UpdateTagTask && other.nodeId == nodeId

  override fun hashCode() = nodeId
}
