// Stand-in for the JavaScript plug-in's JSQualifiedNameImpl: a name with the name it is qualified by.
package com.intellij.lang.javascript.psi;

public class JSQualifiedNameImpl implements JSQualifiedName {
  private final String myName;
  private final JSQualifiedNameImpl myParent;

  private JSQualifiedNameImpl(String name, JSQualifiedNameImpl parent) {
    myName = name;
    myParent = parent;
  }

  public static JSQualifiedNameImpl create(String name, JSQualifiedNameImpl parent) {
    return new JSQualifiedNameImpl(name, parent);
  }

  /** The name with an outermost component put before it (a name of its own when name is null). */
  public static JSQualifiedNameImpl prepend(String outermost, JSQualifiedNameImpl name) {
    return name == null ? create(outermost, null) : create(name.myName, prepend(outermost, name.myParent));
  }

  /** The outermost component. */
  public static String getTopmostParent(JSQualifiedName name) {
    JSQualifiedNameImpl top = (JSQualifiedNameImpl)name;
    while (top.myParent != null) top = top.myParent;
    return top.myName;
  }

  /** The qualifier when the innermost component is the given one (any, for null); else null. */
  public JSQualifiedName withoutInnermostComponent(String innermost) {
    return innermost == null || innermost.equals(myName) ? myParent : null;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getQualifiedName() {
    return myParent == null ? myName : myParent.getQualifiedName() + "." + myName;
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }
}
