/*
 * Wraps a warning notification whose text ends in a Restart link. Clicking the link expires the
 * notification and then calls restart with the debug process. expire lets the owner withdraw the
 * warning without restarting.
 */
package com.jetbrains.liveEdit.update

import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.xdebugger.XDebugProcess
import javax.swing.event.HyperlinkEvent

/** Says that the application must be restarted to take the changes, with a link that restarts it. */
class RestartRequiredNotificationItem(debugProcess: XDebugProcess, message: String) {
  private val notification: Notification = warn("$message. <a href=\"restart\">Restart</a>", debugProcess, object : NotificationListener.Adapter() {
    override fun hyperlinkActivated(notification: Notification, e: HyperlinkEvent) {
      // Expires the notification before restart runs, so it no longer shows while the process
      // restarts.
      notification.expire()
      restart(debugProcess)
    }
  })

  fun expire() {
    notification.expire()
  }
}
