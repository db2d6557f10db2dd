/*
 * Pairs a source file with its generated outputs. Each output is known first by URL and later
 * bound to a VirtualFile through setFile. getGeneratedFiles returns the live list itself, so later
 * addUrl calls show up in a list obtained earlier.
 */
package com.intellij.plugins.watcher.util;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A source file and the output files a task generates from it.
 */
public class WatchedFile {
  private final VirtualFile mySourceFile;
  private final List<GeneratedFile> myGeneratedFiles = new ArrayList<>();

  public WatchedFile(VirtualFile sourceFile) {
    mySourceFile = sourceFile;
  }

  public VirtualFile getSourceFile() {
    return mySourceFile;
  }

  public void addUrl(String url) {
    myGeneratedFiles.add(new GeneratedFile(url));
  }

  public List<GeneratedFile> getGeneratedFiles() {
    return myGeneratedFiles;
  }

  /** An output file by URL, and the file once found. */
  public static class GeneratedFile {
    private final String myUrl;
    /**
     * Null until setFile is called; volatile, so a file set on one thread is seen by readers on
     * other threads.
     */
    private volatile VirtualFile myFile;

    GeneratedFile(String url) {
      myUrl = url;
    }

    public String getUrl() {
      return myUrl;
    }

    public VirtualFile getFile() {
      return myFile;
    }

    public void setFile(VirtualFile file) {
      myFile = file;
    }
  }
}
