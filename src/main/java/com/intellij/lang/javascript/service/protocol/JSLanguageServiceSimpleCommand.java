/*
 * A command that builds its own argument object to be serialized and sent.
 */
package com.intellij.lang.javascript.service.protocol;

/**
 * A command that carries its own arguments.
 */
public interface JSLanguageServiceSimpleCommand extends JSLanguageServiceCommand {
  JSLanguageServiceObject toSerializableObject();
}
