// Stand-in for the host IDE's LangDataKeys: data ids of language and run features.
package com.intellij.openapi.actionSystem;

import com.intellij.execution.configurations.RunProfile;

public class LangDataKeys extends CommonDataKeys {
  public static final DataKey<RunProfile> RUN_PROFILE = DataKey.create("runProfile");
}
