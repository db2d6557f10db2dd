/*
 * Looks up every declaration named IntrinsicElements through the stub index, keeps only interfaces
 * whose qualified name is JSX.IntrinsicElements, and returns the property signature named as the
 * tag. processAttributes then walks the record type of that property and hands each property
 * signature to a processor. The result of resolveTag is the input processAttributes expects.
 */
package com.intellij.lang.javascript.frameworks.react.tsx;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Intrinsic JSX elements in TypeScript: a lowercase tag is declared by the property of that name of
 * the JSX.IntrinsicElements interface, and its attributes are the members of that property's type.
 */
public class TypeScriptReactTagUtil {
  public static final String INTRINSIC_ELEMENTS = "JSX.IntrinsicElements";

  /** The JSX.IntrinsicElements member named as the tag, among the TypeScript files the tag's file sees; else null. */
  @Nullable
  public static TypeScriptPropertySignature resolveTag(@NotNull XmlTag tag) {
    String name = tag.getName();
    if (name == null) return null;
    // The index is keyed by the short name, so declarations of that name in other namespaces come
    // back too and are dropped by the qualified-name test; when several interfaces match, each is
    // searched in turn.
    for (JSElement element : StubIndex.getElements(JSSymbolIndex2.KEY, "IntrinsicElements", tag.getProject(),
                                                   JSResolveUtil.getResolveScope(tag), JSElement.class)) {
      if (element instanceof TypeScriptInterface && INTRINSIC_ELEMENTS.equals(((TypeScriptInterface)element).getQualifiedName())) {
        // Only direct children are examined, in the order they are declared, and the first
        // property with the tag's name is returned.
        for (TypeScriptPropertySignature member : PsiTreeUtil.getChildrenOfTypeAsList(element, TypeScriptPropertySignature.class)) {
          if (name.equals(member.getName())) return member;
        }
      }
    }
    return null;
  }

  /** Hands the processor each property of the member's type, while it answers true. */
  public static void processAttributes(@NotNull TypeScriptPropertySignature tag, @NotNull Processor<JSRecordType.PropertySignature> processor) {
    JSType type = tag.getType();
    // A type that is not a record type, null included, gives no attributes, and the processor is
    // never called.
    if (!(type instanceof JSRecordType)) return;
    for (JSRecordType.TypeMember member : ((JSRecordType)type).getTypeMembers()) {
      // Other kinds of type members are skipped; a false from the processor ends the walk early.
      if (member instanceof JSRecordType.PropertySignature && !processor.process((JSRecordType.PropertySignature)member)) return;
    }
  }
}
