/*
 * Offers attribute-name completion inside XML attributes of JSX files and decides what text
 * follows an accepted name. The provider returns early unless the original file is a JSX-dialect
 * JSFile and the completion offset holds an XmlAttributeReference on a JSX tag. Tags that pass
 * isComponentName get the shared HANDLER for every variant. Other tags are resolved to a
 * TypeScript property signature, and their attributes are collected into a name-to-signature map.
 * A handler built from that map then picks, per accepted name, between the plain XML attribute
 * handler and HANDLER. Both paths call stopHere on the result set.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.XmlAttributeInsertHandler;
import com.intellij.codeInsight.completion.XmlAttributeReferenceCompletionProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.react.tsx.TypeScriptReactTagUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.xml.XmlAttributeReference;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CharArrayUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ReactXmlAttributeCompletionContributor extends CompletionContributor {
  public ReactXmlAttributeCompletionContributor() {
    // Registers for basic completion at any element inside an XML attribute; the JSX and reference
    // checks happen later, in addCompletions.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().inside(XmlPatterns.xmlAttribute()), new ReactAttributeCompletionProvider()
    );
  }

  /**
   * Shared by both completion paths. It opens a braced value after the accepted name unless a
   * value already follows the caret, then puts the caret inside it and clears any selection.
   */
  public static InsertHandler<LookupElement> HANDLER = new InsertHandler<LookupElement>() {
    @Override
    public void handleInsert(InsertionContext insertionContext, LookupElement lookupElement) {
      Editor editor = insertionContext.getEditor();
      Document document = editor.getDocument();
      final int caretOffset = editor.getCaretModel().getOffset();
      final CharSequence chars = document.getCharsSequence();

      // A value already exists when the text at the caret starts with =", ={ or ='; in that case
      // nothing is inserted and only the caret moves.
      final boolean hasAttributeValue =
        CharArrayUtil.regionMatches(chars, caretOffset, "=\"") || CharArrayUtil.regionMatches(chars, caretOffset, "={") || CharArrayUtil.regionMatches(chars, caretOffset, "='");
      if (!hasAttributeValue) {
        final String toInsert = "={}";
        // When the next character is '/', '>' or whitespace, a separator is already there, so only
        // "={}" goes in. Otherwise, including a caret at the very end of the document, a trailing
        // space is added so that following text does not touch the closing brace.
        if (caretOffset < document.getTextLength() && "/> \n\t\r".indexOf(document.getCharsSequence().charAt(caretOffset)) >= 0) {
          document.insertString(caretOffset, toInsert);
        }
        else {
          document.insertString(caretOffset, toInsert + " ");
        }
      }

      // Offset plus two is just past "={", so the caret lands between the braces. With an existing
      // value it lands just after the opening quote or brace.
      editor.getCaretModel().moveToOffset(caretOffset + 2);
      editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
      editor.getSelectionModel().removeSelection();
    }
  };

  /**
   * Visits every attribute signature of the resolved tag, because the processor always returns
   * true. Signatures with a null or empty name are skipped, and a repeated name keeps the last
   * signature seen.
   */
  @NotNull
  private static Map<String, JSRecordType.PropertySignature> collectAttributeSignatures(@NotNull final TypeScriptPropertySignature tag) {
    Map<String, JSRecordType.PropertySignature> resultSignatures = ContainerUtil.newHashMap();
    TypeScriptReactTagUtil.processAttributes(tag, new Processor<JSRecordType.PropertySignature>() {
      @Override
      public boolean process(JSRecordType.PropertySignature signature) {
        String name = signature.getName();
        if (!StringUtil.isEmpty(name)) {
          resultSignatures.put(name, signature);
        }
        return true;
      }
    });
    return resultSignatures;
  }

  /**
   * Builds a handler bound to the signature map of this one completion call, keyed by attribute
   * name.
   */
  @NotNull
  private static InsertHandler<LookupElement> createInsertHandler(@NotNull final Map<String, JSRecordType.PropertySignature> resultSignatures) {
    return new InsertHandler<LookupElement>() {
        @Override
        public void handleInsert(InsertionContext context, LookupElement item) {
        // A lookup string missing from the map is not one of the tag's typed attributes, so it
        // falls back to the default XML attribute insertion.
        JSRecordType.PropertySignature signature = resultSignatures.get(item.getLookupString());
          if (signature == null) {
            XmlAttributeInsertHandler.INSTANCE.handleInsert(context, item);
            return;
          }

          JSType type = signature.getType();
          // Primitive-typed props keep the default XML attribute insertion. Every other type,
          // including a null type, gets braces through HANDLER.
          if (type instanceof JSPrimitiveType) {
            XmlAttributeInsertHandler.INSTANCE.handleInsert(context, item);
            return;
          }

          HANDLER.handleInsert(context, item);
        }
      };
  }

  private static class ReactAttributeCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
      PsiFile file = parameters.getOriginalFile();
      if (!(file instanceof JSFile) || !DialectDetector.isJSX(file)) return;

      final PsiElement elementOfCompletion = parameters.getPosition();
      // The reference is looked up in the file that holds the completion position, at the
      // completion offset, rather than in the original file.
      PsiReference reference = elementOfCompletion.getContainingFile().findReferenceAt(parameters.getOffset());
      if(!(reference instanceof XmlAttributeReference)) return;

      XmlTag declarationTag = ((XmlAttributeReference) reference).getElement().getParent();

      if (ReactXmlExtension.nonJsxTag(declarationTag)) return;

      if (ReactXmlExtension.isComponentName(declarationTag.getName())) {
        XmlAttributeReferenceCompletionProvider.addAttributeReferenceCompletionVariants((XmlAttributeReference)reference, result, HANDLER);
        result.stopHere();
        return;
      }

      // If the tag cannot be resolved, the method returns without calling stopHere, so other
      // contributors can still supply variants.
      TypeScriptPropertySignature tag = TypeScriptReactTagUtil.resolveTag(declarationTag);
      if (tag == null) return;

      Map<String, JSRecordType.PropertySignature> resultSignatures = collectAttributeSignatures(tag);

      InsertHandler<LookupElement> handler = createInsertHandler(resultSignatures);
      XmlAttributeReferenceCompletionProvider.addAttributeReferenceCompletionVariants((XmlAttributeReference)reference, result, handler);
      result.stopHere();
    }
  }
}
