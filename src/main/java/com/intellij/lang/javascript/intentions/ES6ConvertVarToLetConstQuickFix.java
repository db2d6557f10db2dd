/*
 * Converts a JavaScript var statement into let or const declarations, offered both as an
 * inspection quick fix and as an editor intention. For each declared variable, defineFixActions
 * scans the references in the file and rewrites duplicate declarations as assignments. It then
 * decides whether the variable can stay in place or must be hoisted into a new declaration,
 * because it is read before it is declared or outside the block a let would scope it to. Hoisted
 * variables get new statements built by createLetStatement and placed by createDeclarations, and
 * the rest are rewritten in place by JSVariableInitializationExtractor. myGeneratedLets records
 * the inserted statements, so later insertions keep their order and CommentsMover can attach the
 * original comments to them, while myToReformat collects the elements that are reformatted at the
 * end.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.inspections.JSUnusedGlobalSymbolsInspection;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.lang.javascript.refactoring.convertToClass.JSItemToClassConvertor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ES6ConvertVarToLetConstQuickFix implements LocalQuickFix, IntentionAction, HighPriorityAction {

  /**
   * A smart pointer, so the fix can still find the statement, or see that it is gone, after other
   * edits to the file.
   */
  private final SmartPsiElementPointer<JSVarStatement> myPointer;
  /**
   * Collects every statement built or transformed during one application; each is reformatted at
   * the end of applyFixImpl.
   */
  private final List<PsiElement> myToReformat;
  /**
   * When set, a failed duplicate check does not stop the fix.
   */
  private boolean myForceFix;
  /**
   * When set, the fix gives up if any variable would have to be hoisted or has duplicate
   * declarations.
   */
  private boolean myConservative;
  /**
   * Passed to canBeConst: in batch mode a search with too many occurrences counts as "not const".
   */
  private boolean myInBatch;
  /**
   * Set by forceVariant; when true, myForceConstVariant alone picks let or const instead of the
   * write analysis.
   */
  private boolean myForceVariant;
  private boolean myForceConstVariant;
  /**
   * Holds the let/const statements inserted so far, in insertion order of discovery.
   * createDeclarations uses it to place later declarations after earlier ones, and CommentsMover
   * uses it to find the earliest one.
   */
  private Set<PsiElement> myGeneratedLets = new HashSet<PsiElement>();


  public ES6ConvertVarToLetConstQuickFix(JSVarStatement varStatement) {
    myPointer = SmartPointerManager.getInstance(varStatement.getProject()).createSmartPsiElementPointer(varStatement);
    myToReformat = new SmartList<PsiElement>();
  }

  /**
   * Returns this so the setters can be chained on construction.
   */
  public ES6ConvertVarToLetConstQuickFix setForceFix(boolean forceFix) {
    myForceFix = forceFix;
    return this;
  }

  public boolean startInWriteAction() {
    return true;
  }

  /**
   * Forces the keyword: const when the argument is true, otherwise let, overriding the
   * per-variable const analysis.
   */
  public ES6ConvertVarToLetConstQuickFix forceVariant(boolean forceConstVariant) {
    myForceVariant = true;
    myForceConstVariant = forceConstVariant;
    return this;
  }

  /**
   * Uses the inspection class's simple name as the quick-fix name.
   */
  @Override
  @Nls
  @NotNull
  public String getName() {
    return ES6ConvertVarToLetConstInspection.class.getSimpleName();
  }

  @Override
  public @Nls @NotNull String getText() {
    // A forced variant names the exact keyword; otherwise the text covers both outcomes.
    if (myForceVariant) {
      return myForceConstVariant
             ? JSBundle.message("js.convert.var.to.const.text")
             : JSBundle.message("js.convert.var.to.let.text");
    } else {
    return JSBundle.message("js.convert.var.to.let.or.const");
    }
  }

  /**
   * Returns false when the statement is gone, when any variable sits in a destructuring array, or
   * when findDuplicates rejects any variable's duplicates.
   */
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    final JSVarStatement node = myPointer.getElement();
    if (node == null) return false;

    final ES6ConvertVarToLetConstInspection.ScopeInfo information = ES6ConvertVarToLetConstInspection.getScopeInformation(node);
    // Duplicates are searched in the whole file for top-level code and in the enclosing function
    // otherwise.
    final PsiElement scope = information.topLevel ? node.getContainingFile() : information.functionParent;
    boolean thereAreDuplicates = false;
    for (JSVariable variable : node.getVariables()) {
      if (variable.getParent() instanceof JSDestructuringArray) return false;
      final Pair<List<JSVariable>, Boolean> duplicatesInfo = ES6ConvertVarToLetConstInspection.findDuplicates(variable, scope, information.blockParent);
      if (!duplicatesInfo.getSecond()) return false;
      thereAreDuplicates |= !duplicatesInfo.getFirst().isEmpty();
    }
    // Only the forced const variant has an extra requirement: no duplicate declarations and no
    // write to any variable anywhere in its use scope.
    if (!myForceVariant || !myForceConstVariant || !thereAreDuplicates && canBeConst(node, false, myInBatch)) {
      return true;
    }
    return false;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    JSVarStatement element = myPointer.getElement();
    if (element != null && element.isValid()) {
      applyFixImpl(project, element);
    }
  }

  @Nls
  @NotNull
  public String getFamilyName() {
    return "JavaScript";
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    // The problem is reported on the var keyword, so the statement to convert is its parent; any
    // other element is ignored.
    final PsiElement element = descriptor.getPsiElement();
    if (element.getNode().getElementType() == JSTokenTypes.VAR_KEYWORD && element.getParent() instanceof JSVarStatement) {
      applyFixImpl(project, (JSVarStatement)element.getParent());
    }
  }

  /**
   * Decides an outcome for every variable before changing the statement itself, then hoists,
   * rewrites, moves comments and reformats, in that order.
   */
  private void applyFixImpl(@NotNull Project project, JSVarStatement varStatement) {
    // Comments are collected before any edit, while they are still siblings of the original
    // statement.
    CommentsMover commentsMover = new CommentsMover(varStatement);
    final JSVariable[] variables = varStatement.getVariables();
    final List<Pair<JSVariable, Outcome>> moveList = new ArrayList<Pair<JSVariable, Outcome>>();
    final Set<JSVariable> stayLet = new HashSet<JSVariable>();
    final Set<JSVariable> stayConst = new HashSet<JSVariable>();
    for (JSVariable variable : variables) {
      final Outcome outcome = defineFixActions(variable);

      // One variable that cannot be handled aborts the conversion of the statement's remaining
      // parts.
      if (!outcome.success){
        return;
      }

      if (outcome.moveUp) {
        moveList.add(Pair.create(variable, outcome));
      } else if ((myForceVariant && myForceConstVariant) || (!myForceVariant && outcome.canBeConst)) {
        // Without a forced variant, a variable becomes const only when it has an initializer, at
        // least one reference and no writes.
        stayConst.add(variable);
      } else {
        stayLet.add(variable);
      }
    }

    // In conservative mode, hoisting any variable is not allowed, so nothing further is done.
    if (myConservative && !moveList.isEmpty()) return;

    // A for or for-in header holds a single declaration. If any variable in it must be hoisted,
    // every variable is hoisted and the header keeps only assignments or bare names.
    final boolean moveFromFor = !moveList.isEmpty() && (varStatement.getParent() instanceof JSForStatement ||
                                varStatement.getParent() instanceof JSForInStatement);

    // Every other variable reuses the first hoisted variable's outcome, so they are all declared
    // at the same target.
    if (moveFromFor) {
      Outcome firstOutcome = moveList.get(0).getSecond();
      moveList.addAll(ContainerUtil.map(stayConst, variable -> Pair.create(variable, firstOutcome)));
      moveList.addAll(ContainerUtil.map(stayLet, variable -> Pair.create(variable, firstOutcome)));
      stayConst.clear();
      stayLet.clear();
    }

    final List<JSVariable> movedVariables = ContainerUtil.map(moveList, pair -> pair.getFirst());
    // Variables whose outcome allows const carry their initializer into the hoisted declaration,
    // so the extractor removes them entirely; the others leave their initializer behind as an
    // assignment.
    final List<JSVariable> movedWithInitializerVariables = ContainerUtil.map(ContainerUtil.filter(moveList,
                                                                                                  pair -> pair.getSecond().canBeConst),
                                                                             pair -> pair.getFirst());

    for (Pair<JSVariable, Outcome> pair : moveList) {
      final JSVariable variable = pair.getFirst();
      final Outcome outcome = pair.getSecond();
      createDeclarations(varStatement, variable, outcome);
    }
    final boolean stayLetEmpty = stayLet.isEmpty();
    final boolean stayConstEmpty = stayConst.isEmpty();
    // In a loop header the declarations become assignments or bare names, for example "for (var i
    // in o)" becomes "for (i in o)" with "let i;" hoisted above.
    if (moveFromFor) {
      for (Pair<JSVariable, Outcome> outcomePair : moveList) {
        replaceVariableWithAssignmentInPlace(outcomePair.getFirst());
      }
    } else {
      final JSVariableInitializationExtractor extractor = new JSVariableInitializationExtractor(movedVariables, varStatement);
      extractor.deleteExtracted(movedWithInitializerVariables);

      // One keyword fits the whole statement when it is forced or when the remaining variables are
      // all const or all let. A mix goes through toBeConst, which receives the set of const
      // variables.
      if (myForceVariant || stayConstEmpty != stayLetEmpty) {
        JSVariableInitializationExtractor.VarKeyword newKeyword;
        if (myForceVariant) {
          newKeyword = myForceConstVariant
                       ? JSVariableInitializationExtractor.VarKeyword._const
                       : JSVariableInitializationExtractor.VarKeyword._let;
        } else {
          newKeyword = stayLetEmpty ? JSVariableInitializationExtractor.VarKeyword._const
                                    : JSVariableInitializationExtractor.VarKeyword._let;
        }
        extractor.withNewKeyword(newKeyword);
      } else {
        extractor.toBeConst(stayConst);
      }
      myToReformat.addAll(extractor.transform());
    }

    // Comments move only when at least one declaration was hoisted; otherwise they stay with the
    // transformed statement.
    if (!myGeneratedLets.isEmpty()) {
      commentsMover.move(myGeneratedLets);
    }

    CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(project);
    for (PsiElement element : myToReformat) {
      codeStyleManager.reformat(element);
    }
  }


  /**
   * Returns whether the fix may go on for this variable. Duplicates are rewritten as assignments
   * only when findDuplicates allows it, conservative mode sees none, and const is not forced.
   */
  private boolean convertDuplicateDeclarations(@NotNull JSVariable variable, PsiElement variableScopeElement, PsiElement variableBlockScope) {
    final Pair<List<JSVariable>, Boolean> pair = ES6ConvertVarToLetConstInspection.findDuplicates(variable, variableScopeElement, variableBlockScope);

    if (pair.getSecond() && (!myConservative || pair.getFirst().isEmpty()) && !(myForceVariant && myForceConstVariant)) {
      for (JSVariable declaration : pair.getFirst()) {
        replaceVariableWithAssignmentInPlace(declaration);
      }

      return true;
    }

    // Forced const skips the duplicate rewrite yet still proceeds; myForceFix lets a rejected
    // duplicate check proceed too.
    return myForceFix || (myForceVariant && myForceConstVariant);
  }

  /**
   * Only a named variable directly inside a var statement is rewritten; anything else is left
   * alone.
   */
  private void replaceVariableWithAssignmentInPlace(JSVariable duplicate) {
    final PsiElement parent = duplicate.getParent();
    if (parent instanceof JSVarStatement && duplicate.getName() != null) {
      final JSVarStatement varStatement = (JSVarStatement)parent;

      if (duplicate.getInitializer() == null) {
        // Without an initializer, only a loop header is changed: the whole var statement is
        // replaced by the bare name. Elsewhere the declaration is left as is.
        if (varStatement.getParent() instanceof JSForStatement || varStatement.getParent() instanceof JSForInStatement) {
          PsiElement psi =
            JSChangeUtil.createExpressionFromText(duplicate.getProject(), duplicate.getName()).getPsi();
          duplicate.getParent().replace(psi);
        }
      }
      else {
        // For example "var x = f();" gets "x = f();" inserted before it, and the variable is then
        // removed from the declaration.
        createVariableAssignmentStatementFromInitializer(varStatement, duplicate, duplicate.getName());
        duplicate.delete();
      }
    }
  }

  /**
   * Builds one statement declaring copies of the given variables, parsed from a template whose
   * placeholder variable "a" is deleted once the copies are in place.
   */
  @NotNull
  private JSVarStatement createLetStatement(boolean canBeConst, @NotNull Project project, List<JSVariable> existingVariables, boolean moveInitializer) {
    final String text;
    // const is chosen only when it is forced or the initializer travels with the declaration,
    // since a const without an initializer would not be valid.
    if ((myForceVariant && myForceConstVariant) || (!myForceVariant && canBeConst && moveInitializer)) {
      text = "const a;";
    } else {
      text = "let a;";
    }
    final JSVarStatement newStatement = (JSVarStatement)JSChangeUtil.createStatementFromText(project, text).getPsi();
    final JSVariable first = newStatement.getVariables()[0];
    PsiElement after = first;
    for (JSVariable variable : existingVariables) {
      // The first copy goes right after the placeholder with no comma; each further copy is
      // preceded by a comma, giving "let a x, y" before the placeholder is removed.
      if (after != first) {
        after = newStatement.addAfter(JSChangeUtil.createCommaPsiElement(project), after);
      }
      final JSVariable copy = (JSVariable)variable.copy();
      // When the initializer stays behind, "=" and every later non-whitespace child of the copy
      // are deleted. For example, "x = f()" becomes "x". Any leftover whitespace is fixed by the
      // later reformat.
      if (!moveInitializer && copy.getInitializer() != null) {
        PsiElement current = copy.getFirstChild();
        final List<PsiElement> elements = new ArrayList<PsiElement>();
        boolean eqFound = false;
        while (current != null) {
          final PsiElement sibling = current.getNextSibling();
          if (current.getNode().getElementType().equals(JSTokenTypes.EQ)) {
            eqFound = true;
          }
          if (eqFound) {
            if(!(current instanceof PsiWhiteSpace)){
              elements.add(current);
            }
          }
          current = sibling;
        }
        for (PsiElement element : elements) {
          element.delete();
        }
      }
      after = newStatement.addAfter(copy, after);
    }

    first.delete();
    myToReformat.add(newStatement);
    return newStatement;
  }

  /**
   * Picks the container and anchor for the hoisted declaration and inserts it there. For top-level
   * code the anchor is the top-level statement holding the earliest earlier reference, or else the
   * one holding the var statement. Inside a function it is the first statement of the target
   * block.
   */
  private void createDeclarations(@NotNull JSVarStatement varStatement,
                                  @NotNull JSVariable variable,
                                  @NotNull Outcome outcome) {

    PsiElement last = null;
    PsiElement functionParent;
    if (outcome.topLevel) {
      JSEmbeddedContent embeddedContent = PsiTreeUtil.getParentOfType(variable, JSEmbeddedContent.class);
      functionParent = embeddedContent != null ? embeddedContent : variable.getContainingFile();

      if (outcome.firstReference != null) {
        if (outcome.firstReference instanceof JSSourceElement) {
          last = outcome.firstReference;
        } else {
          PsiElement parent = outcome.firstReference;
          // Climbs to the enclosing source element that is a direct child of the file or embedded
          // content, so the declaration is inserted at top level.
          while (parent != null && !functionParent.equals(parent.getParent())) {
            parent = PsiTreeUtil.getParentOfType(parent, JSSourceElement.class);
          }
          last = parent;
        }
      }

      if (last == null) {
        last = getLastParentStatementBeforeFileLevel(varStatement);
      }
    }
    else {
      // When every reference stays inside the declaring block, that block is the target; otherwise
      // the declaration goes to the top of the function body.
      functionParent = outcome.myBlockParentAsMoveTarget != null
                       ? outcome.myBlockParentAsMoveTarget
                       : PsiTreeUtil.getChildOfType(outcome.functionParent, JSBlockStatement.class);
      last = PsiTreeUtil.getChildOfType(functionParent, JSSourceElement.class);
    }

    if (functionParent == null) return;
    // Matches the moveInitializer rule of createLetStatement: only const-eligible variables bring
    // their initializer along.
    final boolean moveInitializer = variable.getInitializer() != null && outcome.canBeConst;
    final JSVarStatement statement = createLetStatement(outcome.canBeConst, variable.getProject(), Collections.singletonList(variable), moveInitializer);
    if (last != null) {
      PsiElement created;
      // The anchor is an earlier generated declaration. The walk skips whitespace and further
      // generated declarations, so the new one is added after the whole run and hoisted variables
      // keep their source order.
      if (myGeneratedLets.contains(last)) {
        PsiElement node = last;
        while (true) {
          if (node.getNextSibling().getNode().getElementType() == JSTokenTypes.WHITE_SPACE) {
            node = node.getNextSibling();
          }
          else {
            node = node.getNextSibling();
            if (!myGeneratedLets.contains(node)) {
              while (myGeneratedLets.contains(last.getNextSibling())) {
                last = last.getNextSibling();
              }
              created = functionParent.addAfter(statement, last);
              break;
            }
            else {
              last = node;
            }
          }
        }
      }
      else {
        // Steps back over comments and whitespace directly above the anchor, so the declaration is
        // inserted above the earliest such comment instead of between a comment and its statement.
        PsiElement elementBeforeTopLevel = last;
        while (elementBeforeTopLevel.getPrevSibling() instanceof PsiComment ||
               elementBeforeTopLevel.getPrevSibling() instanceof PsiWhiteSpace) {
          elementBeforeTopLevel = elementBeforeTopLevel.getPrevSibling();
          if (elementBeforeTopLevel instanceof PsiComment) {
            last = elementBeforeTopLevel;
          }
        }
        created = functionParent.addBefore(statement, last);
      }
      myGeneratedLets.add(created);
    }
    else {
      // With no anchor the statement is appended to the container and is not recorded in
      // myGeneratedLets.
      functionParent.add(statement);
    }
  }

  /**
   * Parses the template "name= 1;" and swaps the placeholder 1 for a copy of the variable's
   * initializer. The result replaces the whole var statement in a loop header; elsewhere it is
   * inserted before the var statement and queued for reformat.
   */
  private PsiElement createVariableAssignmentStatementFromInitializer(@NotNull JSVarStatement varStatement, @NotNull JSVariable variable, @NotNull String varName) {
    final JSExpressionStatement st =
      (JSExpressionStatement)JSChangeUtil.createStatementFromText(variable.getProject(), varName + "= 1;").getPsi();
    JSExpression expression = st.getExpression();
    assert expression instanceof JSAssignmentExpression;
    JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)expression).getDefinitionExpression();
    definitionExpression.getInitializer().replace(variable.getInitializer().copy());

    if (varStatement.getParent() instanceof JSForStatement || varStatement.getParent() instanceof JSForInStatement) {
      return varStatement.replace(st.getExpression());
    }
    else {
      myToReformat.add(st);
      return varStatement.getParent().addBefore(st, varStatement);
    }
  }

  /**
   * Climbs until the parent is the file, returning the file-level ancestor; for a statement
   * already at file level that is the statement itself.
   */
  private static PsiElement getLastParentStatementBeforeFileLevel(JSVarStatement statement) {
    PsiElement result = statement;
    while ((!(result.getParent() instanceof PsiFile)) && result.getParent() != null) {
      result = result.getParent();
    }
    return result;
  }


  /**
   * Returns true only if every variable has a name and an initializer and no found reference
   * assigns to it or applies a prefix or postfix operator. quick limits the search to the
   * containing file; otherwise it is the statement's use scope minus library files.
   */
  public static boolean canBeConst(@NotNull JSVarStatement statement, boolean quick, boolean inBatch) {
    boolean changes = false;

    for (JSVariable variable : statement.getVariables()) {
      if (variable.getInitializer() == null || variable.getName() == null) return false;

      Collection<PsiReference> references;
      if (quick) {
        references = JSDefaultRenameProcessor.findReferencesForScope(variable, false, GlobalSearchScope.fileScope(statement.getContainingFile()));
      }
      else {
        GlobalSearchScope scopeForSearch =
          JSUnusedGlobalSymbolsInspection.skipLibraryFiles(statement.getProject(), (GlobalSearchScope)statement.getUseScope());

        PsiSearchHelper.SearchCostResult costResult = PsiSearchHelper.SERVICE.getInstance(statement.getProject())
          .isCheapEnoughToSearch(variable.getName(), scopeForSearch, null, null);

        // A search too costly to run gives a guess: const in interactive use, not const in batch
        // mode.
        if (costResult == PsiSearchHelper.SearchCostResult.TOO_MANY_OCCURRENCES) return !inBatch;

        references = JSDefaultRenameProcessor.findReferencesForScope(variable, false, scopeForSearch);
      }

      for (PsiReference reference : references) {
        if (!(reference instanceof PsiElement)) continue;

        final PsiElement element = (PsiElement)reference;
        if (changingExpression(element)) {
          changes = true;
          break;
        }
      }

      if (changes) break;
    }

    return !changes;
  }

  /**
   * Leaves success false on any early exit, which makes applyFixImpl abort. It also rewrites
   * duplicate declarations as a side effect before the reference scan.
   */
  private Outcome defineFixActions(JSVariable variable) {
    final Outcome result = new Outcome();
    final String variableName = variable.getName();

    if (variableName == null) return result;

    final ES6ConvertVarToLetConstInspection.ScopeInfo variableScope = ES6ConvertVarToLetConstInspection.getScopeInformation(variable);
    // Code that is not top level needs both an enclosing function and a block to reason about.
    if (!variableScope.topLevel && (variableScope.functionParent == null || variableScope.blockParent == null)) return result;

    result.functionParent = variableScope.functionParent;
    result.topLevel = variableScope.topLevel;
    result.isEmbedded = variableScope.isEmbedded;

    final PsiElement variableScopeElement = getFunctionScopeElement(variable, result);
    // The scope the variable will have once declared with let: its wrapping block, or the whole
    // file when there is none.
    final PsiElement futureVariableScopeElement = variableScope.wrappingBlockParent == null ? variable.getContainingFile() :variableScope.wrappingBlockParent;

    if (!convertDuplicateDeclarations(variable, variableScopeElement, variableScope.blockParent)) return result;

    boolean changes = false;
    boolean hasReferencesOutsideBlock = false;

    final Collection<PsiReference> references =
      JSDefaultRenameProcessor.findReferencesForScope(variable, false, GlobalSearchScope.fileScope(variable.getContainingFile()));

    for (PsiReference reference : references) {
      if (!(reference instanceof PsiElement)) continue;
      final PsiElement element = (PsiElement)reference;

      if (changingExpression(element)) {
        changes = true;
      }

      boolean beforeInText = beforeInText(element, variable);
      // Keeps the reference with the smallest start offset among those before the declaration;
      // createDeclarations uses it as the top-level anchor.
      if (beforeInText && (result.firstReference == null || beforeInText(element, result.firstReference))) result.firstReference = element;
      final JSSourceElement parentStatement = PsiTreeUtil.getParentOfType(element, JSSourceElement.class);

      // References inside the declaring statement itself decide nothing about placement, though
      // writes there still count as changes.
      if (parentStatement == variable.getParent()) {
        continue;
      }
      // Inside the declaring block, hoisting is needed for a use before the declaration, or for a
      // use outside the wrapping block when that block differs from the declaring block.
      if (PsiTreeUtil.isAncestor(variableScope.blockParent, element, true)) {
        if (beforeInText || (variableScope.blockParent != variableScope.wrappingBlockParent &&
                             !PsiTreeUtil.isAncestor(variableScope.wrappingBlockParent, element, true))) {
          result.moveUp = true;
        }
      }
      else if (PsiTreeUtil.isAncestor(variableScopeElement, element, true)) {
        // A use elsewhere in the function is fine only after the declaration and within the future
        // let scope; for example, a read in a sibling block forces hoisting.
        hasReferencesOutsideBlock = true;
        final ES6ConvertVarToLetConstInspection.ScopeInfo scopeInfo = ES6ConvertVarToLetConstInspection.getScopeInformation(element);
        if (beforeInText || !PsiTreeUtil.isAncestor(futureVariableScopeElement, scopeInfo.blockParent == null ? variable.getContainingFile() : scopeInfo.blockParent, false)) {
          result.moveUp = true;
        }
      }
    }
    if (!hasReferencesOutsideBlock) {
      result.myBlockParentAsMoveTarget = variableScope.blockParent;
    }

    // A variable that is never referenced becomes let, not const.
    result.canBeConst = !changes && variable.getInitializer() != null && !references.isEmpty();

    result.success = true;
    return result;
  }

  /**
   * Embedded content counts as the variable's function scope when the code is embedded; top-level
   * code uses the file, and everything else uses the enclosing function.
   */
  private static PsiElement getFunctionScopeElement(JSVariable variable, Outcome result) {
    if (result.isEmbedded) {
      JSEmbeddedContent embeddedContent = PsiTreeUtil.getParentOfType(variable, JSEmbeddedContent.class);
      if (embeddedContent != null) {
        return embeddedContent;
      }
    }
    return result.topLevel ? variable.getContainingFile() : result.functionParent;
  }

  /**
   * Compares start offsets only: a reference nested inside the declaration counts as after it.
   */
  private static boolean beforeInText(PsiElement element, PsiElement variable) {
    return element.getTextRange().getStartOffset() < variable.getTextRange().getStartOffset();
  }

  /**
   * Treats the element as written when it is the target of an assignment, or when its parent is
   * any prefix or postfix expression.
   */
  private static boolean changingExpression(PsiElement element) {
    if (element.getParent() instanceof JSDefinitionExpression
        && ((JSDefinitionExpression)element.getParent()).getExpression() == element
        && element.getParent().getParent() instanceof JSAssignmentExpression) {
      return true;
    }

    if (element.getParent() instanceof JSPostfixExpression || element.getParent() instanceof JSPrefixExpression) return true;

    return false;
  }

  public ES6ConvertVarToLetConstQuickFix setConservative(boolean conservative) {
    myConservative = conservative;
    return this;
  }

  public ES6ConvertVarToLetConstQuickFix setInBatch(boolean inBatch) {
    myInBatch = inBatch;
    return this;
  }

  /**
   * Per-variable decision made by defineFixActions and read by applyFixImpl and
   * createDeclarations.
   */
  private static class Outcome {
    private boolean success = false;
    private boolean moveUp = false;
    private String newName = null;
    /**
     * Set only when every reference stays inside the declaring block, which then becomes the
     * hoisting target.
     */
    private PsiElement myBlockParentAsMoveTarget;
    private JSNamedElement functionParent;
    private boolean topLevel;
    private boolean canBeConst;
    /**
     * The earliest reference that appears before the declaration, or null when none does.
     */
    private PsiElement firstReference;
    private boolean isEmbedded;
  }

  /**
   * Moves the comments around the original var statement onto the first hoisted declaration, so
   * they are not left beside the rewritten code.
   */
  private static class CommentsMover {
    private final List<PsiElement> myBeforeComments;
    private final List<PsiElement> myAfterComments;

    public CommentsMover(@NotNull JSVarStatement varStatement) {
      myBeforeComments = collectBeforeComments(varStatement);
      myAfterComments = collectAfterComments(varStatement);
    }

    /**
     * Does nothing unless comments were found before the statement; the caller passes a non-empty
     * set, as Collections.min would throw on an empty one.
     */
    public void move (@NotNull Set<PsiElement> createdLets) {
      if (myBeforeComments.isEmpty()) return;

      final PsiElement min = Collections.min(createdLets, (o1, o2) -> Integer
        .compare(o1.getTextRange().getStartOffset(), o2.getTextRange().getStartOffset()));

      if (min == null) {
        return;
      }

      // A doc comment is the only element collected in that case, and it is moved on its own.
      if (myBeforeComments.get(0) instanceof JSDocComment) {
        JSItemToClassConvertor.moveJSDoc((PsiComment) myBeforeComments.get(0), min);
        return;
      }

      // Comments were collected nearest first, so reversing restores source order before
      // insertion.
      Collections.reverse(myBeforeComments);

      moveCommentsList(min, myBeforeComments);
      // Trailing comments go after the first hoisted declaration, mirroring where they sat after
      // the original statement.
      moveCommentsList(min.getNextSibling(), myAfterComments);
    }

    /**
     * Returns the doc comment alone if there is one; otherwise every comment and whitespace
     * sibling directly above, nearest first, or an empty list if that run holds no comment.
     */
    @NotNull
    private static List<PsiElement> collectBeforeComments(JSVarStatement varStatement) {
      final List<PsiElement> comments = new ArrayList<PsiElement>();
      PsiComment comment = JSDocumentationUtils.findDocComment(varStatement);

      if (!(comment instanceof JSDocComment )) {
        boolean commentsFound = false;
        PsiElement current = varStatement;
        while (current.getPrevSibling() instanceof PsiComment || current.getPrevSibling() instanceof PsiWhiteSpace) {
          comments.add(current.getPrevSibling());
          current = current.getPrevSibling();
          commentsFound |= current instanceof PsiComment;
        }

        if (!commentsFound) {
          comments.clear();
        }
      } else {
        comments.add(comment);
      }

      return comments;
    }

    /**
     * Gathers comment and whitespace siblings after the statement up to and including the first
     * whitespace holding a line break, so only same-line comments count; empty if none was a
     * comment.
     */
    @NotNull
    private static List<PsiElement> collectAfterComments(JSVarStatement varStatement) {
      final List<PsiElement> comments = new ArrayList<PsiElement>();
      boolean commentsFound = false;
      PsiElement current = varStatement;
      while (current.getNextSibling() instanceof PsiComment || current.getNextSibling() instanceof PsiWhiteSpace) {
        comments.add(current.getNextSibling());
        current = current.getNextSibling();
        if (current instanceof PsiComment) {
          commentsFound = true;
        } else if (current.getText().contains("\n")) {
          break;
        }
      }

      if (!commentsFound) {
        comments.clear();
      }

      return comments;
    }

    /**
     * Inserts the listed elements at the anchor with JSChangeUtil.addComments, then removes each
     * listed element from its current parent.
     */
    private static void moveCommentsList(PsiElement min, List<PsiElement> list) {
      JSChangeUtil.addComments(list, min);
      for (PsiElement element : list) {
        element.getParent().getNode().removeChild(element.getNode());
      }
    }
  }
}
