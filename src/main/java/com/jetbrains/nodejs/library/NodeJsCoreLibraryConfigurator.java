/*
 * Holds only a shared public logger, created once for this class's category, for other code to
 * write to.
 */
package com.jetbrains.nodejs.library;

import com.intellij.openapi.diagnostic.Logger;

/**
 * Sets up the Node.js core library; its log also carries the core sources fetch.
 */
public class NodeJsCoreLibraryConfigurator {
  public static final Logger LOG = Logger.getInstance(NodeJsCoreLibraryConfigurator.class);
}
