// Stand-in for the JavaScript plug-in's TypeScript code style settings.
package com.intellij.lang.typescript.formatter;

import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.openapi.project.Project;

public class TypeScriptCodeStyleSettings extends JSCodeStyleSettings {
  public static JSCodeStyleSettings getTypeScriptSettings(Project project) {
    // Fresh defaults each call, ignoring the project's stored settings.
    return new TypeScriptCodeStyleSettings();
  }
}
