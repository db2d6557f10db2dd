// Stand-in for the host IDE's Kotlin read-action helper (com.intellij.openapi.application).
package com.intellij.openapi.application

import com.intellij.openapi.util.ThrowableComputable

inline fun <T> runReadAction(crossinline runnable: () -> T): T =
  ApplicationManager.getApplication().runReadAction(ThrowableComputable<T, RuntimeException> { runnable() })
