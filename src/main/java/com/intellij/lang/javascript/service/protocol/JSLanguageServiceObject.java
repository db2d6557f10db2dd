package com.intellij.lang.javascript.service.protocol;

/**
 * The arguments of a command, sent as JSON.
 */
public interface JSLanguageServiceObject {
}
