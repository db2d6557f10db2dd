/*
 * Locates React component classes and their props type in TypeScript code. The React base class is
 * found through the class stub index: the first TypeScript interface named by ELEMENT_CLASS_NAME
 * that has exactly one superclass supplies that superclass as the base. getReactComponents lists
 * the base's direct subclasses that are not interfaces. resolveComponent maps a tag name to
 * non-interface classes. getGenericPropType resolves a tag to a class, uses getPropsType to find
 * the first parent named Component that declares a props field, and applies generics to that
 * field's type.
 */
package com.intellij.lang.javascript.frameworks.react.tsx;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptImportHandler;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSClassIndex;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptReactComponentUtil {
  public static final String ELEMENT_CLASS_NAME = "ElementClass";
  public static final String REACT_COMPONENT_NAME = "Component";
  public static final String PROPS_FIELD_NAME = "props";

  @Nullable
  private static JSClass findReactClass(@NotNull PsiElement context) {
    // Searches only the resolve scope of the context. The first matching interface with exactly
    // one superclass wins; interfaces with zero or several superclasses are skipped.
    Collection<JSElement> candidates =
      StubIndex.getElements(JSClassIndex.KEY, '^' + ELEMENT_CLASS_NAME, context.getProject(), JSResolveUtil.getResolveScope(context), JSElement.class);
    for (JSElement aClass : candidates) {
      if (aClass instanceof TypeScriptInterface) {
        JSClass[] superClasses = ((TypeScriptInterface)aClass).getSuperClasses();
        if (superClasses.length == 1) {
          return ArrayUtil.getFirstElement(superClasses);
        }
      }
    }
    return null;
  }

  public static @NotNull Collection<JSClass> getReactComponents(@NotNull PsiElement context) {
    JSClass reactClass = findReactClass(context);
    if (reactClass == null) {
      // With no base class found, the result is an empty list rather than null.
      return ContainerUtil.emptyList();
    }
    // Keeps only classes that are not interfaces from the base's direct subclasses.
    return ContainerUtil.filter(JSInheritanceUtil.findDirectSubClasses(reactClass, true), new Condition<JSClass>() {
      @Override
      public boolean value(JSClass aClass) {
        return !aClass.isInterface();
      }
    });
  }

  public static @NotNull Collection<JSClass> resolveComponent(@NotNull XmlTag tag) {
    // The name may resolve to several elements. Each JSClass that is not an interface is kept, in
    // resolve order, and the list is empty when none qualifies.
    JSTypeResolveResult result = TypeScriptImportHandler.getInstance().resolveName(tag.getName(), tag);
    Collection<JSClass> toReturn = ContainerUtil.newArrayList();

    for (PsiElement component : result.getElements()) {
      if (component instanceof JSClass) {
        JSClass jsClass = (JSClass)component;
        if (!jsClass.isInterface()) {
          toReturn.add(jsClass);
        }
      }
    }
    return toReturn;
  }

  /**
   * Returns null outside TypeScript, when the tag has no reference, when the reference does not
   * resolve to a JSClass, or when no typed props field is found.
   */
  public static JSType getGenericPropType(XmlTag tag) {
    if (!DialectDetector.isTypeScript(tag)) {
      return null;
    }

    PsiReference reference = tag.getReference();
    if (reference == null) return null;
    PsiElement resolve = reference.resolve();

    if (resolve instanceof JSClass) {
      Pair<JSClass, JSType> type = getPropsType((JSClass)resolve);
      if (type != null && type.second != null) {
        // Hands the props type, the resolved component class and the Component parent that
        // declared props to applyGenericsToType.
        return TypeScriptUtil.applyGenericsToType(type.second, (JSClass)resolve, type.first);
      }
    }

    return null;
  }

  @Nullable
  public static Pair<JSClass, JSType> getPropsType(@NotNull JSClass componentClass) {
    // Walks the parents in the order TypeScriptUtil returns them. The first parent named Component
    // that declares a props field wins, returning that class and the field's type, which may be
    // null; the caller checks for this.
    for (JSClass aClass : TypeScriptUtil.getNonStrictParents(componentClass, false)) {
      final JSVariable props = aClass.findFieldByName(PROPS_FIELD_NAME);
      if (REACT_COMPONENT_NAME.equals(aClass.getName()) && props != null) {
        return Pair.create(aClass, props.getType());
      }
    }
    return null;
  }
}
