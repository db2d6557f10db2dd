package com.jetbrains.liveEdit.update

/** A style sheet of a browser page, as CSS.styleSheetAdded reports it. */
class RemoteCssStyleSheet(val styleSheetId: String, val sourceURL: String)
