/*
 * Turns an expected type into a record type of members an object literal can offer, trying three
 * sources in order. A type that is already a record is returned as is. Otherwise a type alias
 * indexed under the type's qualified name is used if its aliased type is a record. Failing that,
 * the classes of that name, with all their parents, are flattened into property signatures.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubIndex;
import java.util.ArrayList;
import java.util.List;

/**
 * The members an expected type gives an object literal: a record type as is, a type alias by its object type, a class or
 * interface by its fields and methods and those of its supers.
 */
public class JSVariantRecordTypeConverter {
  public static JSRecordType getTypeAsRecord(JSType type, PsiElement context) {
    if (type instanceof JSRecordType) return (JSRecordType)type;
    // A null type gives a null name, so null input falls through to the null return on the next
    // line.
    String name = type == null ? null : JSTypeUtils.getQualifiedNameMatchingType(type, true);
    // Only JSTypeImpl types go on to the index lookups; any other non-record type gives null even
    // when a name was found.
    if (name == null || !(type instanceof JSTypeImpl)) return null;
    // The first alias whose aliased type is a record wins. Aliases of other types are skipped, and
    // the class lookup below still runs.
    for (TypeScriptTypeAliasImpl alias : StubIndex.getElements(JSSymbolIndex2.KEY, name, context.getProject(), JSResolveUtil.getResolveScope(context),
                                                               TypeScriptTypeAliasImpl.class)) {
      JSType aliased = alias.getAliasedType();
      if (aliased instanceof JSRecordType) return (JSRecordType)aliased;
    }
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (JSClass found : JSClassResolver.findByQualifiedName(name, JSResolveUtil.getResolveScope(context))) {
      // The list starts with the found class itself, so its own members are listed before those of
      // the parents handed to it next.
      List<JSClass> classes = new ArrayList<>(List.of(found));
      JSInheritanceUtil.findAllParentsForClass(found, classes, true);
      for (JSClass jsClass : classes) for (JSElement member : jsClass.getMembers()) {
        // Fields and non-constructor methods become members; constructors and all other members
        // are dropped. Same-named members from a class and its parents are all kept, each with its
        // own element.
        if (member instanceof JSVariable || member instanceof JSFunction && !((JSFunction)member).isConstructor()) {
          // A variable contributes its declared type, and a method contributes a function type
          // built from its signature.
          JSType memberType = member instanceof JSVariable ? ((JSVariable)member).getType() : TypeScriptTypeParser.buildTypeScriptFunctionTypeImpl((JSFunction)member);
          members.add(new JSRecordTypeImpl.PropertySignatureImpl(((JSNamedElement)member).getName(), memberType, false, member));
        }
      }
    }
    // If no class supplies a member, the result is null rather than an empty record. The new
    // record keeps the source of the input type.
    return members.isEmpty() ? null : new JSRecordTypeImpl(type.getSource(), members);
  }
}
