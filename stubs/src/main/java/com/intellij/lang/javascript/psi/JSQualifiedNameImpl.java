// Stand-in for the JavaScript plug-in's JSQualifiedNameImpl: a name with the name it is qualified by.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JSQualifiedNameImpl implements JSQualifiedName {
  private final String myName;
  private final JSQualifiedName myParent;

  private JSQualifiedNameImpl(String name, JSQualifiedName parent) {
    myName = name;
    myParent = parent;
  }

  public static JSQualifiedNameImpl create(String name, JSQualifiedName parent) {
    return new JSQualifiedNameImpl(name, parent);
  }

  /** The name with an outermost component put before it (a name of its own when name is null). */
  public static JSQualifiedNameImpl prepend(String outermost, JSQualifiedName name) {
    return name == null ? create(outermost, null) : create(name.getName(), prepend(outermost, name.getParent()));
  }

  /** The outermost component. */
  public static String getTopmostParent(JSQualifiedName name) {
    while (name.getParent() != null) name = name.getParent();
    return name.getName();
  }

  /** The qualifier when the innermost component is the given one (any, for null); else null. */
  public JSQualifiedName withoutInnermostComponent(String innermost) {
    return innermost == null || innermost.equals(myName) ? myParent : null;
  }

  public static JSQualifiedNameImpl fromComponents(List<String> components) {
    JSQualifiedNameImpl name = null;
    for (String component : components) name = create(component, name);
    return name;
  }

  public static JSQualifiedNameImpl fromQualifiedName(String name) {
    return name == null || name.isEmpty() ? null : fromComponents(Arrays.asList(name.split("\\.")));
  }

  public static JSQualifiedNameImpl fromNamepath(String name) {
    return fromQualifiedName(name);
  }

  public static JSQualifiedNameImpl fromQualifiedNamedElement(JSQualifiedNamedElement element) {
    return fromQualifiedName(element.getQualifiedName());
  }

  /** The namespace a class's members are in: the class's own name. */
  public static JSQualifiedNameImpl buildProvidedNamespace(JSClass jsClass) {
    return fromQualifiedName(jsClass.getQualifiedName());
  }

  public static String toString(JSQualifiedName name) {
    return name == null ? null : name.getQualifiedName();
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public JSQualifiedName getParent() {
    return myParent;
  }

  @Override
  public String getQualifiedName() {
    return myParent == null ? myName : myParent.getQualifiedName() + "." + myName;
  }

  @Override
  public List<String> toComponents() {
    List<String> components = myParent == null ? new ArrayList<>() : myParent.toComponents();
    components.add(myName);
    return components;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSQualifiedName && getQualifiedName().equals(((JSQualifiedName)o).getQualifiedName());
  }

  @Override
  public int hashCode() {
    return getQualifiedName().hashCode();
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }
}
