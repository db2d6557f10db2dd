/*
 * A named command; its type is "request" unless an implementation overrides it.
 */
package com.intellij.lang.javascript.service.protocol;

public interface JSLanguageServiceCommand {
  String getCommand();

  default String getType() {
    return "request";
  }
}
