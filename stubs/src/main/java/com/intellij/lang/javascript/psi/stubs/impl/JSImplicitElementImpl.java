// Stand-in for the JavaScript plug-in's JSImplicitElementImpl: a light symbol made for a name (a completion item without a declaration).
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;

public class JSImplicitElementImpl extends LeafPsiElement implements JSImplicitElement {
  private final Builder myBuilder;

  public JSImplicitElementImpl(Builder builder) {
    super(TreeElement.leaf(JSTokenTypes.IDENTIFIER, builder.myName));
    myBuilder = builder;
  }

  public static class Builder {
    private final String myName;
    private JSQualifiedName myNamespace;

    /**
     * The provider is ignored in this stub; the plug-in's builder keeps it.
     */
    public Builder(String name, PsiElement provider) {
      myName = name;
    }

    public Builder setNamespace(JSQualifiedName namespace) {
      myNamespace = namespace;
      return this;
    }

    /**
     * Properties are dropped in this stub; the plug-in's builder keeps them.
     */
    public Builder setProperties(Property... properties) {
      return this;
    }
  }

  @Override
  public String getName() {
    return myBuilder.myName;
  }

  @Override
  public JSQualifiedName getNamespace() {
    return myBuilder.myNamespace;
  }

  @Override
  public String getTypeString() {
    return null;
  }

  @Override
  public Type getType() {
    return Type.Variable;
  }
}
