// Stand-in for the host IDE's TransactionGuard: a transaction runs later on the dispatch thread.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;

public class TransactionGuard {
  public static void submitTransaction(Disposable parentDisposable, Runnable transaction) {
    // parentDisposable is ignored here; the host IDE skips the transaction once that disposable is
    // disposed.
    ApplicationManager.getApplication().invokeLater(transaction);
  }
}
