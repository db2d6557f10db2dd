// Stand-in for the host IDE's VirtualFileManager: finds local files by file:// URL.
package com.intellij.openapi.vfs;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public VirtualFile findFileByUrl(String url) {
    // Every URL is looked up as a local path; the platform picks the file system by the URL's
    // protocol.
    return LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url));
  }

  public VirtualFile refreshAndFindFileByUrl(String url) {
    return findFileByUrl(url);
  }
}
