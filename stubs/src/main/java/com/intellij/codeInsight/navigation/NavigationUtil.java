// Stand-in for the host IDE's NavigationUtil: a chooser popup of elements.
package com.intellij.codeInsight.navigation;

import com.intellij.lang.javascript.flex.JSQualifiedNamedElementRenderer;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.search.PsiElementProcessor;

import java.util.ArrayList;
import java.util.List;

public class NavigationUtil {
  /** A popup listing the elements as the renderer shows them; choosing one hands it to the processor. */
  public static <T extends JSQualifiedNamedElement> JBPopup getPsiElementPopup(T[] elements, JSQualifiedNamedElementRenderer<T> renderer,
                                                                               String title, PsiElementProcessor<T> processor) {
    List<String> items = new ArrayList<>();
    for (T element : elements) items.add(renderer.render(element));
    return new JBPopup(title, items, index -> processor.execute(elements[index]));
  }
}
