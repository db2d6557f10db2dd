// Stand-in for the JSON plug-in's JsonArray.
package com.intellij.json.psi;

import java.util.List;

public interface JsonArray extends JsonValue {
  List<JsonValue> getValueList();
}
