/*
 * Plain nested holders with public fields and no logic. Each info names a file, and each of its
 * diagnostics spans from start to end. Fields stay null where nothing was set.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

/**
 * Diagnostics by file; lines and offsets are 0-based.
 */
public class TypeScriptDiagnosticsResponse {
  public DiagnosticsResponseInfo[] infos;

  public static class DiagnosticsResponseInfo {
    public String file;
    public DiagnosticsResponseDiagnostics[] diagnostics;
  }

  public static class DiagnosticsResponseDiagnostics {
    public String text;
    /**
     * Kept as the plain string the service gives.
     */
    public String category;
    public DiagnosticsResponseDiagnosticsLineInfo start;
    public DiagnosticsResponseDiagnosticsLineInfo end;
  }

  public static class DiagnosticsResponseDiagnosticsLineInfo {
    public int line;
    public int offset;
  }
}
