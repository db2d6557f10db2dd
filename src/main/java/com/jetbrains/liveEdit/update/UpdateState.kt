/*
 * Groups live-edit update state: a concurrent set of modified files, a per-file map of script
 * hot-swap tasks, and two nullable notification references kept volatile.
 */
package com.jetbrains.liveEdit.update

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil
import gnu.trove.THashMap
import org.jetbrains.notification.SingletonNotificationManager

class UpdateState {
  internal val modifiedFiles: MutableSet<VirtualFile> = ContainerUtil.newConcurrentSet()
  /**
   * Volatile makes a set or cleared reference visible to other threads without locking.
   */
  @Volatile internal var notificationItem: RestartRequiredNotificationItem? = null
  internal val scriptHotSwapTaskMap: MutableMap<VirtualFile, ScriptHotSwapTask> = THashMap()
  @Volatile internal var lastRestartedOnHotSwapFailedNotification: SingletonNotificationManager? = null
}
