// Stand-in for the host IDE's FileDocumentManager: one Document per file, unsaved until saved back to disk.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  /**
   * Documents stay held here for the manager's whole life, where the host IDE lets an unmodified
   * one be collected.
   */
  private final Map<VirtualFile, Document> myDocuments = new HashMap<>();
  private final Map<Document, VirtualFile> myFiles = new HashMap<>();
  /** The document stamp and the file stamp at the last load or save. */
  private final Map<Document, long[]> mySaved = new HashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public synchronized Document getDocument(VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    Document document = myDocuments.get(file);
    try {
      if (document == null) {
        document = new DocumentImpl(FileUtil.loadFile(new File(file.getPath())));
        myDocuments.put(file, document);
        myFiles.put(document, file);
      }
      else if (isDocumentUnsaved(document) || mySaved.get(document)[1] == file.getTimeStamp()) {
        return document;
      }
      else {
        document.setText(FileUtil.loadFile(new File(file.getPath())));
      }
    }
    catch (IOException e) {
      return null;
    }
    mySaved.put(document, new long[]{document.getModificationStamp(), file.getTimeStamp()});
    return document;
  }

  public synchronized VirtualFile getFile(Document document) {
    return myFiles.get(document);
  }

  public synchronized boolean isDocumentUnsaved(Document document) {
    long[] saved = mySaved.get(document);
    return saved != null && saved[0] != document.getModificationStamp();
  }

  public synchronized Document[] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Document document : myFiles.keySet()) {
      if (isDocumentUnsaved(document)) result.add(document);
    }
    return result.toArray(new Document[0]);
  }

  public synchronized void saveDocument(Document document) {
    VirtualFile file = myFiles.get(document);
    if (file == null || !isDocumentUnsaved(document)) return;
    try {
      FileUtil.writeToFile(new File(file.getPath()), document.getText());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    mySaved.put(document, new long[]{document.getModificationStamp(), file.getTimeStamp()});
  }

  public synchronized void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }
}
