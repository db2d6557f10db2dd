/*
 * Sent as "reloadProjects" with an empty anonymous arguments object, so the request carries only
 * its name.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

/**
 * Drops the service's projects, so configs and files are read again.
 */
public class TypeScriptReloadProjectsCommand extends TypeScriptSimpleCommand {
  public TypeScriptReloadProjectsCommand() {
    super("reloadProjects", new JSLanguageServiceObject() {
    });
  }
}
