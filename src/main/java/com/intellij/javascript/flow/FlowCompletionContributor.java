/*
 * Runs the external flow command-line tool on the current editor text and merges the completion
 * names and types it reports into IntelliJ's completion results. fillCompletionVariants builds an
 * autocomplete command from the caret's 1-based line and column. It pipes the whole document
 * through stdin and parses the JSON reply into a name-to-type map. Items from the remaining
 * contributors whose lookup string is in the map are made bold and given higher priority, and
 * names nobody else produced are added as new bold items. A missing executable, any stderr output
 * or any exception sets a per-file flag, and that flag makes later calls for the file skip Flow.
 */
package com.intellij.javascript.flow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.MutableLookupElement;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.lang.javascript.completion.JSLookupPriority;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class FlowCompletionContributor extends CompletionContributor {
  /**
   * Per-file user-data key; once it holds true for a PsiFile, flowDisabled returns true and
   * completion stops calling Flow for that file.
   */
  private static final Key<Boolean> DISABLED = Key.create("flow.disabled");
  private static final Logger LOG = Logger.getInstance(FlowCompletionContributor.class);

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet resultSet) {
    PsiFile originalFile = parameters.getOriginalFile();
    if (flowDisabled(originalFile)) {
      return;
    }

    final Document document = parameters.getEditor().getDocument();
    // If the executable is not on PATH, the file is marked disabled so the lookup is not repeated
    // on every completion in it.
    File flowPath = PathEnvironmentVariableUtil.findInPath("flow");
    if (flowPath == null) {
      disableFlow(originalFile);
      return;
    }

    final GeneralCommandLine cmd = new GeneralCommandLine(flowPath.getPath());
    // --quiet keeps Flow's notices off stderr (server startup, and "Server is handling a request" when a request
    // follows another one), so only a real failure turns Flow off below.
    cmd.addParameters("autocomplete", "--json", "--quiet");
    // Flow takes 1-based positions: a caret at offset 25 on line index 3, whose line starts at
    // offset 20, gives arguments 4 and 6.
    final int line = document.getLineNumber(parameters.getOffset());
    cmd.addParameter(String.valueOf(line + 1));
    cmd.addParameter(String.valueOf(parameters.getOffset() - document.getLineStartOffset(line) + 1));
    cmd.setWorkDirectory(originalFile.getContainingDirectory().getVirtualFile().getPath());

    // Maps each name Flow reports to its type; matched names are removed while other contributors'
    // items pass through, so only unmatched ones are added at the end.
    final Map<String, String> names = new HashMap<>();
    CapturingProcessHandler handler = null;
    try {
      handler = new CapturingProcessHandler(cmd);
      Process process = handler.getProcess();
      // the document text is fed through stdin before waiting for the process to finish
      process.getOutputStream().write(document.getText().getBytes(CharsetToolkit.UTF8_CHARSET));
      // Closing stdin marks the end of the input, so Flow can finish reading and runProcess can
      // return.
      process.getOutputStream().close();
      ProcessOutput output = handler.runProcess();

      if (!StringUtil.isEmpty(output.getStderr())) {
        disableFlow(originalFile);
        LOG.info(output.getStderr());
        return;
      }

      JsonElement parse = new JsonParser().parse(output.getStdout());
      // The reply may be an object that wraps the array under result, or the array itself; any
      // other shape leaves the map empty and only other contributors' items are shown.
      if (parse instanceof JsonObject) parse = ((JsonObject)parse).get("result");
      if (parse instanceof JsonArray) {
        for (JsonElement e : (JsonArray)parse) {
          if (e instanceof JsonObject) {
            JsonObject object = (JsonObject)e;
            // A later duplicate name overwrites the earlier type; an entry without name or type
            // throws, which the catch below treats as a failure.
            names.put(object.get("name").getAsString(), object.get("type").getAsString());
          }
        }
      }
    }
    catch (Throwable e) {
      LOG.info(e);
      // A process left running, e.g. when writing the text fails, is ended.
      if (handler != null) handler.destroyProcess();
      disableFlow(originalFile);
      return;
    }

    // Removing a name on its first match stops the loop below from adding a second item with the
    // same text.
    resultSet.runRemainingContributors(parameters, result -> {
      LookupElement element = result.getLookupElement();
      String type = names.remove(element.getLookupString());
      if (type != null && element instanceof MutableLookupElement) {
        ((MutableLookupElement)element).setBold();
        ((MutableLookupElement)element).setPriority(JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY.getPriorityValue());
      }
      resultSet.passResult(result);
    });

    for (Map.Entry<String, String> entry : names.entrySet()) {
      resultSet.addElement(LookupElementBuilder.create(entry.getKey()).appendTailText(entry.getValue(), false).bold());
    }
  }

  private static boolean flowDisabled(PsiFile file) {
    // Flow runs only when the flow.enabled system property is present, whatever its value, and the
    // file has not been flagged.
    return System.getProperty("flow.enabled") == null || file.getUserData(DISABLED) == Boolean.TRUE;
  }

  private static void disableFlow(PsiFile file) {
    file.putUserData(DISABLED, true);
  }
}
