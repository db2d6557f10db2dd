// Stand-in for the JavaScript plug-in's JSDocComment: a /** ... */ comment.
package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.psi.PsiComment;

public interface JSDocComment extends PsiComment {

  default boolean hasNamespaceTag() {
    // In this stub, the text appearing anywhere in the comment counts, whether in a tag or in
    // prose, and so does a longer tag such as @namespaces. The plug-in instead parses JSDoc into
    // tag elements and checks those.
    return getText().contains("@namespace");
  }

  default boolean hasConstructsTag() {
    return getText().contains("@constructs");
  }
}
