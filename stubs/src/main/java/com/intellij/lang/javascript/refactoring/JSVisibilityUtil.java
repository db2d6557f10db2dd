// Stand-in for the JavaScript plug-in's JSVisibilityUtil: who may see a member.
package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.ArrayList;
import java.util.List;

public class JSVisibilityUtil {
  /** The classes enclosing the place, innermost first: private and protected members of these are visible there. */
  public static String[] calculateContextNames(PsiElement place) {
    List<String> names = new ArrayList<>();
    for (JSClass c = PsiTreeUtil.getParentOfType(place, JSClass.class); c != null; c = PsiTreeUtil.getParentOfType(c, JSClass.class)) {
      names.add(c.getQualifiedName());
    }
    return names.toArray(new String[0]);
  }

  /** _name is private by convention. */
  public static boolean seemsToBePrivateSymbol(String name) {
    return name.startsWith("_");
  }

  /** Private members from inside their class, protected ones from it or a subclass, the rest everywhere. */
  public static boolean isAccessible(JSQualifiedName namespace, PsiElement element, JSAttributeList.AccessType access, String[] contextNames,
                                     PsiElement place, boolean fromSameFile) {
    if (access != JSAttributeList.AccessType.PRIVATE && access != JSAttributeList.AccessType.PROTECTED || namespace == null) return true;
    JSClass owner = JSUtils.getMemberContainingClass(element);
    for (JSClass c = PsiTreeUtil.getParentOfType(place, JSClass.class); c != null; c = PsiTreeUtil.getParentOfType(c, JSClass.class)) {
      if (c == owner || access == JSAttributeList.AccessType.PROTECTED && owner != null && JSInheritanceUtil.isParentClass(c, owner)) return true;
    }
    return false;
  }
}
