package com.jetbrains.liveEdit.update

import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult

/** How the hot swap of one file went. */
class UpdateScriptResult(val file: VirtualFile, val status: ScriptLiveChangeResult.ChangeStatus, val explanation: String?)
