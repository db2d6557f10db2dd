// Stand-in for the host IDE's PsiSearchHelper: how many files of a scope hold a word.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class PsiSearchHelper {
  public enum SearchCostResult { ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES }

  public static class SERVICE {
    public static PsiSearchHelper getInstance(Project project) {
      return new PsiSearchHelper();
    }
  }

  /** The files of the scope are searched for the word; the text of a one-file scope is always at hand. */
  public SearchCostResult isCheapEnoughToSearch(String name, GlobalSearchScope scope, PsiFile fileToIgnoreOccurrencesIn,
                                                Object progress) {
    // Other scopes always give few here; IntelliJ counts the files holding the word.
    if (!(scope instanceof GlobalSearchScope.FileScope)) return SearchCostResult.FEW_OCCURRENCES;
    PsiFile file = ((GlobalSearchScope.FileScope)scope).getFile();
    return file != fileToIgnoreOccurrencesIn && file.getText().contains(name)
           ? SearchCostResult.FEW_OCCURRENCES : SearchCostResult.ZERO_OCCURRENCES;
  }
}
