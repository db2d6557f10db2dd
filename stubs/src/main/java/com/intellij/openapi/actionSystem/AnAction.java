// Stand-in for the host IDE's action.
package com.intellij.openapi.actionSystem;

public abstract class AnAction {
}
