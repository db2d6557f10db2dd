/*
 * Wraps one JSON answer line from the service, parsed once when the object is built.
 */
package com.intellij.lang.javascript.service.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One JSON answer line of the service.
 */
public class JSLanguageServiceAnswer {
  private final JsonObject myElement;

  public JSLanguageServiceAnswer(String text) {
    // Malformed text throws from the parser, and valid JSON that is not an object throws from
    // getAsJsonObject.
    myElement = JsonParser.parseString(text).getAsJsonObject();
  }

  public JsonObject getElement() {
    return myElement;
  }

  public Integer getSeq() {
    JsonElement seq = myElement.get("seq");
    // A missing or non-primitive seq gives null; a primitive that is not a number, such as "abc",
    // throws NumberFormatException.
    return seq == null || !seq.isJsonPrimitive() ? null : seq.getAsInt();
  }

  public boolean isEmpty() {
    // The answer {} counts as empty.
    return myElement.size() == 0;
  }

  @Override
  public String toString() {
    return myElement.toString();
  }
}
