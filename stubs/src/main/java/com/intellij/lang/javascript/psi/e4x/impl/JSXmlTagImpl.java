// Stand-in for the JavaScript plug-in's JSX tag PSI element: `<Name attributes/>` or `<Name attributes>...</Name>`; its
// name refers to the component, and its descriptor lists the props React lets it have.
package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.javascript.frameworks.react.ReactXmlExtension;
import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactComponentUtil;
import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactTagUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.resolve.JSVariantRecordTypeConverter;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;

import java.util.ArrayList;
import java.util.List;

public class JSXmlTagImpl extends JSElementImpl implements XmlTag {
  public JSXmlTagImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    JSReferenceExpression name = PsiTreeUtil.getChildOfType(this, JSReferenceExpression.class);
    return name == null ? null : name.getText();
  }

  @Override
  public String getLocalName() {
    return getName();
  }

  @Override
  public PsiReference getReference() {
    return PsiTreeUtil.getChildOfType(this, JSReferenceExpression.class);
  }

  @Override
  public XmlAttribute[] getAttributes() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, XmlAttribute.class).toArray(new XmlAttribute[0]);
  }

  /**
   * As React's support describes a JSX tag: a component's attributes are the members of its props type (written in
   * place, or the interface or type alias it names), an intrinsic element's those of its JSX.IntrinsicElements entry.
   */
  @Override
  public XmlElementDescriptor getDescriptor() {
    return context -> {
      List<XmlAttributeDescriptor> result = new ArrayList<>();
      if (ReactXmlExtension.isComponentName(getName())) {
        JSType props = JSVariantRecordTypeConverter.getTypeAsRecord(TypeScriptReactComponentUtil.getGenericPropType(this), this);
        if (props instanceof JSRecordType) {
          for (JSRecordType.TypeMember member : ((JSRecordType)props).getTypeMembers()) {
            if (member instanceof JSRecordType.PropertySignature) result.add(((JSRecordType.PropertySignature)member)::getName);
          }
        }
      }
      else {
        TypeScriptPropertySignature tag = TypeScriptReactTagUtil.resolveTag(this);
        if (tag != null) TypeScriptReactTagUtil.processAttributes(tag, signature -> result.add(signature::getName));
      }
      return result.toArray(new XmlAttributeDescriptor[0]);
    };
  }
}
