// Stand-in for the host IDE's XmlAttributeReferenceCompletionProvider: the attributes the tag's descriptor allows and
// the tag does not have yet, as items.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.impl.source.xml.XmlAttributeReference;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;

import java.util.HashSet;
import java.util.Set;

public class XmlAttributeReferenceCompletionProvider {
  public static void addAttributeReferenceCompletionVariants(XmlAttributeReference reference, CompletionResultSet result,
                                                             InsertHandler<LookupElement> insertHandler) {
    XmlTag tag = reference.getElement().getParent();
    XmlElementDescriptor descriptor = tag == null ? null : tag.getDescriptor();
    if (descriptor == null) return;
    Set<String> present = new HashSet<>();
    for (XmlAttribute attribute : tag.getAttributes()) {
      if (attribute != reference.getElement()) present.add(attribute.getName());
    }
    for (XmlAttributeDescriptor attribute : descriptor.getAttributesDescriptors(tag)) {
      if (present.add(attribute.getName())) result.addElement(LookupElementBuilder.create(attribute.getName()).withInsertHandler(insertHandler));
    }
  }
}
