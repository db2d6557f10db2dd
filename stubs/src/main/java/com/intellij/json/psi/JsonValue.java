// Stand-in for the JSON plug-in's JsonValue.
package com.intellij.json.psi;

public interface JsonValue extends JsonElement {
}
