/*
 * Declares the two callbacks a version listener implements; nothing in the interface itself
 * enforces their order or the thread they are called on.
 */
package com.jetbrains.nodejs.settings;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.Nullable;

/**
 * Told when the node interpreter setting changes: first that its version is being detected, then
 * the interpreter and its version (null when none or undetected).
 */
public interface NodeVersionListener {
  void versionUpdateStarted();

  void versionUpdated(@Nullable NodeJsInterpreter interpreter, @Nullable SemVer version);
}
