/*
 * Adds code completion in JavaScript and TypeScript files by asking the TypeScript language
 * service for entries at the caret and merging them with what the other completion contributors
 * produce. fillCompletionVariants sends the request through getEntriesFuture and waits a bounded
 * time in awaitFuture. It then lets the other contributors run, pairs their results with service
 * entries by lookup string, and turns each entry into a lookup element in createLookupElement.
 * That element's tail and type text come from parsing the entry's display parts with the skip and
 * read helpers, and its icon comes from getIcon. Whenever the service returns entries, stopHere
 * keeps contributors after this one from adding further variants.
 */
package com.intellij.lang.typescript.compiler.languageService.ide;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import com.intellij.lang.javascript.completion.JSInsertHandler;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.service.JSLanguageServiceCommandResultProcessor;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.typescript.compiler.TypeScriptCompileInfoBuilder;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.ElementBase;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaScriptPsiIcons;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLanguageServiceCompletionContributor extends CompletionContributor {
  private static final Logger LOGGER = Logger.getInstance(TypeScriptLanguageServiceCompletionContributor.class);

  /**
   * Total time awaitFuture keeps polling for the answer, in slices of TIMEOUT_SLICE: 1000 ms / 50
   * ms gives at most 20 timed waits.
   */
  private static final long TIMEOUT_MILLS = TimeUnit.SECONDS.toMillis(1);
  private static final long TIMEOUT_SLICE = TimeUnit.MILLISECONDS.toMillis(50);

  /**
   * Entry kinds treated as callable: only these get signature parsing, the signature tail and a
   * parenthesis-inserting insert handler.
   */
  private static final Set<String> FUNCTION_KINDS = ContainerUtil.newHashSet(
    "call", "method", "function", "local function"
  );
  /**
   * Returned by getSignatureAndResultType whenever parsing fails; createLookupElement compares
   * against this exact instance with != to detect that failure.
   */
  public static final Couple<String> DEFAULT_SIGNATURE = Couple.of("(...)", null);

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet resultSet) {
    PsiFile file = parameters.getOriginalFile();
    if (file instanceof JSFile &&
        TypeScriptLanguageServiceUtil.useServiceCompletion(file.getProject(), file.getVirtualFile())) {
      // Returning here leaves extended completion entirely to the remaining contributors.
      if (parameters.isExtendedCompletion()) {
        return;
      }

      Future<List<TypeScriptCompletionResponse.CompletionEntryDetail>> future = getEntriesFuture((JSFile) file, parameters);
      // Null means the caret context is not one the service handles or no service exists, so other
      // contributors proceed untouched.
      if (future == null) {
        return;
      }

      // If the answer is already there, processEntries can match entries against other
      // contributors' results as they stream in.
      if (future.isDone()) {
        processEntries(awaitFuture(future), parameters, resultSet);
        return;
      }

      // Otherwise the other contributors run while the request is pending and their results are
      // buffered by lookup string; putIfAbsent keeps only the first result for each string.
      Map<String, CompletionResult> completionResults = ContainerUtil.newHashMap();

      resultSet.runRemainingContributors(parameters, (completionResult) -> {
        LookupElement element = completionResult.getLookupElement();
        String lookupString = element.getLookupString();
        completionResults.putIfAbsent(lookupString, completionResult);
      });

      // Blocks for about one second at most; null after a timeout, a failure or a cancelled
      // future.
      Collection<TypeScriptCompletionResponse.CompletionEntryDetail> entries = awaitFuture(future);
      if (entries != null && !entries.isEmpty()) {
        entries
          .forEach(entry -> {
            // Removing the match means each buffered result is used at most once; its element
            // supplies the PSI element or an existing builder for the entry.
            CompletionResult result = completionResults.remove(entry.name);
            LookupElement el = createLookupElement(
              entry,
              result == null ? null : result.getLookupElement()
            );
            if (el != null) {
              resultSet.consume(el);
            }
          });

        // Buffered results whose lookup string no entry matched are never passed on, so the
        // service's list replaces them.
        resultSet.stopHere();
        return;
      }

      // With no entries (timeout, failure or an empty answer) every buffered result is passed
      // through unchanged.
      completionResults.forEach((key, val) -> resultSet.passResult(val));
    }
  }

  private static void processEntries(
    @Nullable Collection<TypeScriptCompletionResponse.CompletionEntryDetail> entries,
    @NotNull CompletionParameters parameters,
    @NotNull CompletionResultSet resultSet
  ) {
    if (entries == null || entries.isEmpty()) {
      return;
    }

    // Keyed by entry name, so entries sharing a name collapse to one.
    Map<String, TypeScriptCompletionResponse.CompletionEntryDetail> namesWithCompletionEntries = ContainerUtil.newHashMap(
    ContainerUtil.map2Map(entries, it -> Pair.create(it.name, it))
    );

    resultSet.runRemainingContributors(parameters, (completionResult) -> {
      // Once every entry has been claimed, any further result is dropped.
      if (namesWithCompletionEntries.isEmpty()) {
        return;
      }

      LookupElement element = completionResult.getLookupElement();
      // Claiming by removal means a second result with the same lookup string finds nothing and is
      // not passed on.
      TypeScriptCompletionResponse.CompletionEntryDetail item =
        namesWithCompletionEntries.remove(element.getLookupString());
      if (item != null) {
        LookupElement el = createLookupElement(item, element);
        if (el != null) {
          // Keeps the other contributor's result object but swaps in the element built from the
          // service entry.
          resultSet.passResult(completionResult.withLookupElement(el));
        }
      }
    });

    // Entries no other contributor produced get a fresh element keyed by their name alone.
    for (Map.Entry<String, TypeScriptCompletionResponse.CompletionEntryDetail> entry : namesWithCompletionEntries.entrySet()) {
      LookupElement el = createLookupElement(entry.getValue(), null);
      if (el != null) {
        resultSet.addElement(el);
      }
    }

    resultSet.stopHere();
  }

  @Nullable
  private static Future<List<TypeScriptCompletionResponse.CompletionEntryDetail>> getEntriesFuture(
    @NotNull JSFile file,
    @NotNull CompletionParameters parameters
  ) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    // The parent of the leaf at the caret decides whether the service is asked at all.
    PsiElement parent = parameters.getPosition().getParent();
    if (parent == null) {
      return null;
    }
    if (!shouldUseServiceCompletion(parent)) {
      return null;
    }

    Document document = parameters.getEditor().getDocument();
    int positionInFileOffset = parameters.getOffset();
    int line = document.getLineNumber(positionInFileOffset);
    int offset = positionInFileOffset - document.getLineStartOffset(line);

    TypeScriptCompilerService service = TypeScriptCompilerService.getService(
      parameters.getOriginalFile().getProject()
    );
    if (service == null) {
      return null;
    }

    // Brings the service up to date with the project before the request is sent.
    service.update(TypeScriptCompileInfoBuilder.createUpdateContext(file.getProject()));

    TypeScriptCompletionsRequestArgs args = new TypeScriptCompletionsRequestArgs();
    args.line = line + 1;
    args.offset = offset + 1;
    args.file = TypeScriptCompilerConfigUtil.normalizeNameAndPath(file.getVirtualFile());


    TypeScriptCompletionsCommand command = new TypeScriptCompletionsCommand(args);
    return service.sendCommand(
      command,
      new JSLanguageServiceCommandResultProcessor<List<TypeScriptCompletionResponse.CompletionEntryDetail>>() {
        @NotNull
        @Override
        public List<TypeScriptCompletionResponse.CompletionEntryDetail> process(@NotNull JSLanguageServiceObject serviceObject,
                                                                               @NotNull JSLanguageServiceAnswer answer) {
          JsonObject element = answer.getElement();

          // The raw JSON answer is mapped onto TypeScriptCompletionResponse; a missing body yields
          // an empty list rather than null.
          TypeScriptCompletionResponse response = new Gson().fromJson(element, TypeScriptCompletionResponse.class);
          if (response == null || response.body == null) {
            return ContainerUtil.emptyList();
          }

          return ContainerUtil.newArrayList(response.body);
        }
      }
    );
  }

  /**
   * Service completion applies only after a qualifier (a.b), in an XML attribute, for a reference
   * inside an object property, or for a variable inside a destructuring property.
   */
  private static boolean shouldUseServiceCompletion(PsiElement parent) {
    if (parent instanceof JSXmlAttributeImpl) {
      return true;
    }
    if (parent instanceof JSReferenceExpression &&
        ((JSReferenceExpression) parent).getQualifier() != null) {
      return true;
    }
    if (parent instanceof JSReferenceExpression
        && parent.getParent() instanceof JSProperty) {
      return true;
    }
    if ((parent instanceof JSVariable && parent.getParent() instanceof JSDestructuringProperty)) {
      return true;
    }
    return false;
  }

  @Nullable
  private static LookupElement createLookupElement(
    @NotNull TypeScriptCompletionResponse.CompletionEntryDetail entry,
    @Nullable LookupElement lookupSource
  ) {
    // Lets a cancelled completion stop between entries.
    ProgressManager.checkCanceled();

    String kind = entry.kind;
    String kindModifiers = entry.kindModifiers;
    final boolean isFunction = FUNCTION_KINDS.contains(kind);

    String lookupString = entry.name;
    // An entry without a name cannot be looked up, so no element is produced.
    if (lookupString == null) {
      return null;
    }

    PsiElement psiSource = lookupSource == null ? null : lookupSource.getPsiElement();
    // The builder's object is the PSI element when another contributor supplied one, otherwise the
    // name string itself.
    Object source = psiSource == null ? lookupString : psiSource;

    LookupElementBuilder item;

    boolean isNewBuilder = true;
    // An existing builder from another contributor is reused; such elements keep their own insert
    // handler, since one is only added to new builders.
    if (lookupSource instanceof LookupElementBuilder) {
      item = (LookupElementBuilder) lookupSource;
      isNewBuilder = false;
    } else {
      item = LookupElementBuilder.create(source, lookupString);
    }
    boolean isLowPriority = isLowPriority(psiSource);

    Couple<String> signatureAndReturn = isFunction ? getSignatureAndResultType(entry) : null;

    // An offset of 2 is used only when the parsed signature is exactly "()" with a known return
    // type, so a call without parameters moves the caret one step further than a call with
    // parameters.
    int toMoveCaret = 1;
    if (signatureAndReturn != null
        && signatureAndReturn.first != null
        && signatureAndReturn.second != null
        && signatureAndReturn.first.length() == 2) {
      toMoveCaret = 2;
    }
    // The custom renderer is skipped only for a new builder of a function whose signature parsing
    // failed, which leaves the default presentation.
    if (!isFunction || signatureAndReturn != DEFAULT_SIGNATURE || !isNewBuilder) {
      item =
        item.withRenderer(new LookupElementRenderer<LookupElement>() {
          @Override
          public void renderElement(LookupElement element, LookupElementPresentation presentation) {
            presentation.setItemText(lookupString);
            Icon icon = getIcon(kind, kindModifiers);
            if (icon != null) {
              presentation.setIcon(icon);
            }
            // Members of Function or Object are drawn non-bold and given priority -1 below.
            presentation.setItemTextBold(!isLowPriority);

            if (signatureAndReturn != null) {
              String signature = signatureAndReturn.first;
              String returnType = signatureAndReturn.second;
              if (signature != null) {
                presentation.setTailText(signature);
              }
              if (returnType != null) {
                presentation.setTypeText(returnType);
              }
            } else {
              // Non-function entries have no signature pair, so only a property type parsed from
              // the display parts is shown.
              String type = readPropertyType(entry);
              if (type != null) {
                presentation.setTypeText(type);
              }
            }
          }
        });
    }
    // Only fresh builders of callable kinds insert parentheses; reused builders already carry
    // their own behaviour.
    if (isFunction && isNewBuilder) {
      item = item.withInsertHandler(createFunctionInsertHandler(toMoveCaret));
    }

    return isLowPriority ? PrioritizedLookupElement.withPriority(item, -1) : item;
  }

  /**
   * True only when the PSI element is a member of a class named exactly Function or Object.
   */
  private static boolean isLowPriority(PsiElement psiSource) {
    if (psiSource != null) {

      JSClass memberContainingClass = JSUtils.getMemberContainingClass(psiSource);
      if (memberContainingClass != null) {
        String name = memberContainingClass.getName();
        if ("Function".equals(name) || "Object".equals(name)) {
          return true;
        }
      }
    }

    return false;
  }

  @NotNull
  private static InsertHandler<LookupElement> createFunctionInsertHandler(int toMoveCaret) {
    return new InsertHandler<LookupElement>() {
      @Override
      public void handleInsert(InsertionContext context, LookupElement item) {
        char completionChar = context.getCompletionChar();
        // When the caret is already in front of a call or the user typed '(' to accept, no
        // parentheses are added.
        if (JSInsertHandler.weAreNearCall(context.getFile().findElementAt(context.getTailOffset()), completionChar) ||
            completionChar == '(') {
          return;
        }
        JSInsertHandler.insertBraces(context);
        // Moves the caret forward by toMoveCaret from wherever insertBraces leaves it.
        context.getEditor().getCaretModel().moveToOffset(context.getEditor().getCaretModel().getOffset() + toMoveCaret);
      }
    };
  }

  @NotNull
  private static Couple<String> getSignatureAndResultType(TypeScriptCompletionResponse.CompletionEntryDetail entry) {
    try {
      TypeScriptCompletionResponse.SymbolDisplayPart[] parts = entry.displayParts;
      if (parts == null || parts.length == 0) {
        return DEFAULT_SIGNATURE;
      }

      int indexToStart = skipDescriptionBraces(parts);
      if (isInvalidPlace(parts, indexToStart)) {
        return DEFAULT_SIGNATURE;
      }

      int cursor = skipPastSymbolWithoutBrace(parts, indexToStart, '(');
      if (isInvalidPlace(parts, cursor)) {
        return DEFAULT_SIGNATURE;
      }

      cursor = skipWhitespaces(parts, cursor);
      if (isInvalidPlace(parts, cursor)) {
        return DEFAULT_SIGNATURE;
      }

      StringBuilder signature = new StringBuilder();
      cursor = readFunctionSignature(parts, cursor, signature);
      if (isInvalidPlace(parts, cursor)) {
        // No closing parenthesis was found, so the signature is returned as built, closed with
        // ")", and has no return type.
        return Couple.of(signature.toString(), null);
      }

      // the return type search restarts after the description, skipping the parenthesized parameters
      cursor = skipPastSymbolWithoutBrace(parts, indexToStart, ':');
      if (isInvalidPlace(parts, cursor)) {
        return Couple.of(signature.toString(), null);
      }

      String typeText = readRestText(parts, cursor);

      return Couple.of(signature.toString(), typeText);
    }
    catch (Exception e) {
      LOGGER.error(e.getMessage(), e);

      return DEFAULT_SIGNATURE;
    }
  }

  /**
   * A cursor is unusable when a helper reported -1 or it ran past the last part.
   */
  private static boolean isInvalidPlace(TypeScriptCompletionResponse.SymbolDisplayPart[] parts, int indexToStart) {
    return indexToStart == -1 || indexToStart >= parts.length;
  }

  /**
   * Concatenates every part from the start index to the end, with space-kind parts rendered as a
   * single space.
   */
  private static String readRestText(TypeScriptCompletionResponse.SymbolDisplayPart[] parts, int indexToStart) {
    StringBuilder result = new StringBuilder();

    for (int i = indexToStart; i < parts.length; i++) {
      appendText(result, parts[i]);
    }

    return result.toString();
  }

  private static void appendText(StringBuilder result, TypeScriptCompletionResponse.SymbolDisplayPart part) {
    if (TypeScriptCompletionResponse.SymbolDisplayPart.KIND_SPACE.equals(part.kind)) {
      result.append(" ");
    } else {
      result.append(part.text);
    }
  }

  /**
   * Returns the first non-space part at or after the start index, or -1 if only spaces remain.
   */
  private static int skipWhitespaces(TypeScriptCompletionResponse.SymbolDisplayPart[] parts, int indexToStart) {
    for (int i = indexToStart; i < parts.length; i++) {
      TypeScriptCompletionResponse.SymbolDisplayPart part = parts[i];
      if (isWhitespace(part.kind)) {
        continue;
      }
      return i;
    }
    return -1;
  }

  @Nullable
  private static String readPropertyType(TypeScriptCompletionResponse.CompletionEntryDetail entry) {
    try {
      TypeScriptCompletionResponse.SymbolDisplayPart[] parts = entry.displayParts;
      if (parts == null || parts.length == 0) {
        return null;
      }

      int indexToStart = skipDescriptionBraces(parts);
      if (isInvalidPlace(parts, indexToStart)) {
        return null;
      }

      // This cursor only checks that something non-blank follows the description; the ':' search
      // below restarts from indexToStart.
      int cursor = skipWhitespaces(parts, indexToStart);
      if (isInvalidPlace(parts, cursor)) {
        return null;
      }

      cursor = skipPastSymbolWithoutBrace(parts, indexToStart, ':');
      if (isInvalidPlace(parts, cursor)) {
        return null;
      }

      String typeText = readRestText(parts, cursor);

      if (StringUtil.isEmpty(typeText)) {
        return null;
      }
      return typeText;
    }
    catch (Exception e) {
      LOGGER.error(e.getMessage(), e);

      return null;
    }
  }

  /**
   * Copies parts from just after the opening parenthesis up to its matching punctuation ")",
   * always wrapping the result in parentheses. It returns the index after that ")" or -1 when the
   * list never closes.
   */
  private static int readFunctionSignature(TypeScriptCompletionResponse.SymbolDisplayPart[] parts,
                                           int indexToStart,
                                           StringBuilder signature) {
    Deque<Boolean> openedBraces = new ArrayDeque<>();
    // The initial entry stands for the "(" the caller already skipped, so the first unmatched ")"
    // empties the deque.
    openedBraces.add(true);
    signature.append("(");
    for (int i = indexToStart; i < parts.length; i++) {
      TypeScriptCompletionResponse.SymbolDisplayPart part = parts[i];
      String kind = part.kind;
      String text = part.text;

      if (isOpenBrace(kind, text)) {
        openedBraces.add(true);
      }

      // Inner closing parentheses, such as those of a callback parameter type, only reduce the
      // depth and are appended as text.
      if (isCloseBrace(kind, text)) {
        openedBraces.pop();
        if (openedBraces.isEmpty()) {
          signature.append(")");
          return i + 1;
        }
      }
      appendText(signature, part);
    }
    signature.append(")");

    return -1;
  }

  /**
   * Finds the first occurrence of symbol outside {}, <> and [] groups, and outside () groups
   * unless symbol is '(' itself. It returns the index just after it, or -1 when there is none.
   */
  private static int skipPastSymbolWithoutBrace(
    TypeScriptCompletionResponse.SymbolDisplayPart[] parts,
                                            int indexToStart,
    char symbol
  ) {
    Deque<String> pairs = new ArrayDeque<>();
    for (int i = indexToStart; i < parts.length; i++) {
      TypeScriptCompletionResponse.SymbolDisplayPart part = parts[i];
      String text = part.text;

      if ("{".equals(text)) {
        pairs.addLast("}");
      } else if ("<".equals(text)) {
        pairs.addLast(">");
      } else if ("[".equals(text)) {
        pairs.addLast("]");
      } else if (symbol != '(' && "(".equals(text)) {
        pairs.addLast(")");
      } else if (!pairs.isEmpty()) {
        if (text.equals(pairs.getLast())) {
          pairs.removeLast();
        }
      } else if (text.equals(String.valueOf(symbol))) {
        return i + 1;
      }
    }

    return -1;
  }

  /**
   * Skips a leading parenthesized description such as "(method)" and returns the index after its
   * closing ")". If the first "(" is directly followed by a parameter name, that "(" belongs to a
   * parameter list and its own index is returned. The result is -1 when no "(" exists or its group
   * never closes.
   */
  private static int skipDescriptionBraces(TypeScriptCompletionResponse.SymbolDisplayPart[] parts) {
    Deque<Boolean> braces = new ArrayDeque<>();
    boolean firstBraceAdded = false;
    for (int i = 0; i < parts.length; i++) {
      TypeScriptCompletionResponse.SymbolDisplayPart part = parts[i];
      String kind = part.kind;
      String text = part.text;
      if (!firstBraceAdded) {
        if (isOpenBrace(kind, text)) {
          int nextToken = i + 1;
          if (nextToken < parts.length
              && TypeScriptCompletionResponse.SymbolDisplayPart.KIND_PARAMETER_NAME.equals(parts[nextToken].kind)) {
            return i;
          }
          braces.add(true);
          firstBraceAdded = true;
        }
      } else {
        fillBraces(braces, kind, text);
        if (braces.isEmpty()) {
          return i + 1;
        }
      }
    }

    return -1;
  }

  private static boolean isWhitespace(String kind) {
    return TypeScriptCompletionResponse.SymbolDisplayPart.KIND_SPACE.equals(kind);
  }

  private static boolean isOpenBrace(String kind, String text) {
    return TypeScriptCompletionResponse.SymbolDisplayPart.KIND_PUNCTUATION.equals(kind) && text.equals("(");
  }

  private static boolean isCloseBrace(String kind, String text) {
    return TypeScriptCompletionResponse.SymbolDisplayPart.KIND_PUNCTUATION.equals(kind) && text.equals(")");
  }

  /**
   * Only called while the deque is non-empty, because skipDescriptionBraces returns as soon as it
   * empties.
   */
  private static void fillBraces(Deque<Boolean> braces, String kind, String text) {
    if (TypeScriptCompletionResponse.SymbolDisplayPart.KIND_PUNCTUATION.equals(kind)) {
      if (text.equals(")")) {
        braces.pop();
      } else if (text.equals("(")) {
        braces.add(true);
      }
    }
  }

  /**
   * Builds a row icon of the kind icon plus the first recognised visibility modifier, then blends
   * in static and readonly flags.
   */
  private static Icon getIcon(String kind, String kindModifiers) {
    Icon resultIcon = getKindIcon(kind);

    if (resultIcon != null) {
      boolean isStatic = false;
      boolean isReadonly = false;
      String[] modifiers = kindModifiers.split(",");
      boolean hasVisibility = false;
      for (String modifier : modifiers) {
        modifier = StringUtil.trim(modifier);

        // Only the first visibility modifier in the comma-separated list is used; later ones are
        // ignored.
        if (!hasVisibility) {
          Icon modifierIcon = getVisibilityIcon(modifier);
          if (modifierIcon != null) {
            resultIcon = ElementBase.buildRowIcon(resultIcon, modifierIcon);
            hasVisibility = true;
          }
        }
        if ("static".equals(modifier)) {
          isStatic = true;
        }
        if ("readonly".equals(modifier)) {
          isReadonly = true;
        }
      }
      if (!hasVisibility) {
        // Without a visibility modifier an empty icon fills that slot of the row.
        resultIcon = ElementBase.buildRowIcon(resultIcon, JSLookupUtilImpl.getEmptyIcon());
      }

      resultIcon = JSStubElementImpl.blendFlags(resultIcon, isStatic, isReadonly);
    }

    return resultIcon;
  }

  @Nullable
  private static <T> T awaitFuture(@Nullable Future<T> future) {
    if (future == null) {
      return null;
    }

    try {
      if (future.isDone()) {
        return future.get();
      }

      long totalWait = TIMEOUT_MILLS;
      while (totalWait > 0) {
        try {
          return future.get(TIMEOUT_SLICE, TimeUnit.MILLISECONDS);
        }
        catch (TimeoutException e) {
          totalWait -= TIMEOUT_SLICE;
          // Lets the user cancel completion while the service is still answering; the resulting
          // exception is rethrown below.
          ProgressManager.checkCanceled();
        }
      }
      // A last check catches an answer that arrived just after the final slice timed out.
      if (future.isDone()) {
        return future.get();
      }

      // Gives up on a slow answer; cancel(false) does not interrupt the running request.
      future.cancel(false);
    }
    catch (ProcessCanceledException ex) {
      throw ex;
    }
    catch (Exception ex) {
      return null;
    }

    return null;
  }

  private static Icon getVisibilityIcon(String modifier) {
    // Maps "export", "public" and "declare" to the public icon; any other modifier has no
    // visibility icon.
    switch (modifier) {
      case "private":
        return PlatformIcons.PRIVATE_ICON;
      case "protected":
        return PlatformIcons.PROTECTED_ICON;
      case "export":
      case "public":
      case "declare":
        return PlatformIcons.PUBLIC_ICON;
    }

    return null;
  }

  private static Icon getKindIcon(String kind) {
    // The default branch means every non-null kind gets an icon, so getIcon returns null only for
    // a null kind.
    if (kind == null) {
      return null;
    }

    switch (kind) {
      case "function":
      case "local function":
        return PlatformIcons.FUNCTION_ICON;
      case "method":
      case "call":
      case "index":
        return PlatformIcons.METHOD_ICON;
      case "construct":
      case "constructor":
        return JavaScriptPsiIcons.Members.Constructor;
      case "getter":
      case "setter":
      case "property":
        return PlatformIcons.FIELD_ICON;
      case "class":
        return JavaScriptPsiIcons.Classes.TypeScriptClass;
      case "interface":
        return JavaScriptPsiIcons.Classes.Typescript_Interface;
      case "enum":
        return JavaScriptPsiIcons.Classes.Typescript_Enum;
      case "module":
        return JavaScriptPsiIcons.Classes.Typescript_Module;
      default:
        return PlatformIcons.VARIABLE_ICON;
    }
  }
}
