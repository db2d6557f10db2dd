/*
 * Three independent static checks used on JSX, with no shared state: whether a tag lies outside a
 * JSFile, whether a tag name reads as a component, and whether a resolved declaration may be a
 * component.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * React's view of JSX tags: which tag names name components, and which declarations may be
 * components.
 */
public class ReactXmlExtension {
  /** A tag that is not written in JavaScript or TypeScript code, so not a JSX tag. */
  public static boolean nonJsxTag(@NotNull XmlTag tag) {
    return !(tag.getContainingFile() instanceof JSFile);
  }

  /** A name that JSX reads as a component, not an intrinsic element: capitalized, or qualified (`a.B`). */
  public static boolean isComponentName(@Nullable String name) {
    // Examples: "Button" and "a.b" pass and "div" fails; null and "" give false before charAt(0)
    // is reached, so an empty name never throws.
    return name != null && !name.isEmpty() && (Character.isUpperCase(name.charAt(0)) || name.contains("."));
  }

  /**
   * A known component, or a declaration that may be one: a class (not an interface), a function,
   * a variable holding one, or a module.
   */
  public static boolean isPossibleReactComponent(@NotNull PsiElement element, @NotNull List<PsiElement> exactComponents) {
    // && binds tighter than ||, so the interface exclusion limits only the JSClass test; an
    // element in exactComponents passes whatever its kind.
    return exactComponents.contains(element) || element instanceof JSClass && !(element instanceof TypeScriptInterface) ||
           element instanceof JSFunction || element instanceof JSVariable || element instanceof TypeScriptModule;
  }
}
