// Stand-in for the host IDE's PsiTreeUtil: a JavaScript file has error elements when node's syntax check refuses its text.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

public class PsiTreeUtil {
  public static boolean hasErrorElements(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null || !"JavaScript".equals(file.getFileType().getName())) return false;
    try {
      Process process = new ProcessBuilder("node", "--check", "-").redirectErrorStream(true).start();
      try (OutputStream input = process.getOutputStream()) {
        input.write(file.getText().getBytes(StandardCharsets.UTF_8));
      }
      process.getInputStream().readAllBytes();
      return process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() != 0;
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot run node --check", e);
    }
  }
}
