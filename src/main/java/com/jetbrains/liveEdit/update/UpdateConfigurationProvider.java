/*
 * Providers are found through an extension point: isSupported filters run profiles by kind, and
 * getConfiguration then gives one debug process its settings, or null.
 */
package com.jetbrains.liveEdit.update;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.xdebugger.XDebugProcess;

import org.jetbrains.annotations.Nullable;

/** Tells, for the run configurations of one kind, whether and how their debug processes take live edits. */
public abstract class UpdateConfigurationProvider {
  /**
   * Implementations register under this extension point name, and the platform lists them through
   * it.
   */
  public static final ExtensionPointName<UpdateConfigurationProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.liveEdit.updateConfigurationProvider");

  public abstract boolean isSupported(RunProfile runProfile);

  /**
   * Null means the process gets no live-edit configuration.
   */
  @Nullable
  public abstract UpdateConfiguration getConfiguration(XDebugProcess debugProcess);
}
