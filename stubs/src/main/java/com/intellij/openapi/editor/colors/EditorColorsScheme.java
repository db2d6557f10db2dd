// Stand-in for the host IDE's EditorColorsScheme.
package com.intellij.openapi.editor.colors;

public interface EditorColorsScheme {
}
