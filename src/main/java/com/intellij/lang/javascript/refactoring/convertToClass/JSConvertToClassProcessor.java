/*
 * Converts a JavaScript function into a class declaration. findUsages decides which element to
 * search (the function, the variable holding it, or what the left side of its assignment resolves
 * to) and keeps only references that are member assignments or Object.defineProperty targets.
 * performRefactoring feeds the sorted usages to a JSItemToClassConvertor, inserts the generated
 * class in place of the original declaration, and lists anything not converted in a usage view.
 * mySearchTarget is written by findUsages and read by performRefactoring, so findUsages must run
 * first.
 */
package com.intellij.lang.javascript.refactoring.convertToClass;

import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCommaExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.lang.javascript.ui.JSFormatUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.listeners.RefactoringEventData;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.usages.Usage;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.UsageView;
import com.intellij.usages.UsageViewManager;
import com.intellij.usages.UsageViewPresentation;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSConvertToClassProcessor extends BaseRefactoringProcessor {

  public static final Logger LOG = Logger.getInstance(JSConvertToClassProcessor.class.getName());
  @NotNull
  private final JSFunction myFunction;
  /**
   * Element whose references are searched and whose name becomes the class name; it stays null
   * until findUsages runs.
   */
  private PsiElement mySearchTarget;

  public JSConvertToClassProcessor(@NotNull Project project,
                                   @Nullable Runnable prepareSuccessfulCallback,
                                   @NotNull JSFunction function) {
    super(project, prepareSuccessfulCallback);
    myFunction = function;
  }

  @Override
  protected String getCommandName() {
    String funcName = JSFormatUtil.formatMethod(myFunction, 1, 0);
    return JSBundle.message("javascript.refactoring.function.to.es6.class.command", funcName);
  }

  @NotNull
  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(@NotNull UsageInfo[] usages) {
    return new JSConvertToClassUsageViewDescriptor(myFunction);
  }

  @NotNull
  @Override
  protected UsageInfo[] findUsages() {
    mySearchTarget = myFunction;
    boolean wasReference = false;
    if (myFunction instanceof JSFunctionExpression) {
      // For `var Foo = function() {}` the variable, not the function expression, is what other
      // code references.
      if (myFunction.getParent() instanceof JSVariable) { // is var assigned
        mySearchTarget = myFunction.getParent();
      } else if (myFunction.getParent() instanceof JSAssignmentExpression &&
                 ((JSAssignmentExpression)myFunction.getParent()).getDefinitionExpression() != null) { // is assigned to reference expr
        // For `ns.Foo = function() {}` the left-hand reference is resolved so that uses of
        // `ns.Foo` elsewhere are found.
        mySearchTarget = ((JSAssignmentExpression)myFunction.getParent()).getDefinitionExpression().getExpression();
        mySearchTarget = mySearchTarget instanceof JSReferenceExpression ? ((JSReferenceExpression)mySearchTarget).resolve() : mySearchTarget;
        // wasReference is true only when resolution succeeded; on failure the search falls back to
        // the function itself.
        wasReference = mySearchTarget != null;
        mySearchTarget = mySearchTarget != null ? mySearchTarget : myFunction;
      }
    }
    Collection<PsiReference> references = JSDefaultRenameProcessor.getReferences(mySearchTarget,
                                                                                 false, JSDefaultRenameProcessor.ReferencesType.JS);
    // References found through a resolved assignment target are limited to the function's own
    // file.
    if (wasReference){
      references = ContainerUtil.filter(references, item -> myFunction.getContainingFile().equals(
        item.getElement().getContainingFile()));
    }
    // Keeps a reference only if its outermost reference chain is an assignment's left side
    // (`Foo.prototype.bar = ...`) or the first argument of `Object.defineProperty`.
    references = ContainerUtil.filter(references, item -> getParentAssignment(item) != null ||
                                       parseDefineProperty(item) != null);
    List<UsageInfo> usages = ContainerUtil.map(references, item -> new UsageInfo(item));
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected void customizeUsagesView(@NotNull UsageViewDescriptor viewDescriptor, @NotNull UsageView usageView) {
    super.customizeUsagesView(viewDescriptor, usageView);
    UsageViewPresentation presentation = usageView.getPresentation();
    presentation.setShowCancelButton(true);
    presentation.setTargetsNodeText("Function to be converted to class");
    presentation.setCodeUsagesString("Declarations of function members to be converted to class members");
    presentation.setToolwindowTitle("Convert to class");
    presentation.setTabText("refactoring preview");
  }

  protected void performRefactoring(@NotNull UsageInfo[] usages) {
    // Sorting by the text of each outermost chain puts usages in a fixed text order before
    // conversion, e.g. `Foo.prototype.a` before `Foo.prototype.b`.
    List<UsageInfo> usagesList = sortUsages(usages);
    List<UsageInfo> notConvertedUsagesList = new ArrayList<>();
    // A named search target supplies the class name: for `var Foo = function Bar() {}` the class
    // is named Foo.
    String name = mySearchTarget instanceof JSNamedElement ? ((JSNamedElement)mySearchTarget).getName() : myFunction.getName();
    JSItemToClassConvertor convertor = new JSItemToClassConvertor(myFunction, null)
      .setFunctionName(name);

    for (UsageInfo info : usagesList) {
      PsiReference ref = info.getReference();
      if (ref != null) {
        JSAssignmentExpression parentAssignment = getParentAssignment(ref);
        // Only a reference that qualifies a longer chain, like `Foo` in `Foo.bar = 1`, is handed
        // over with that chain; a usage the convertor rejects falls through to the not-converted
        // list.
        if (parentAssignment != null && ref instanceof JSReferenceExpression &&
            ((JSReferenceExpression)ref).getParent() instanceof JSReferenceExpression) {
          if (convertor.addChildRecursively((JSReferenceExpression)((JSReferenceExpression)ref).getParent(), parentAssignment)) continue;
        }
        else {
          Trinity<JSReferenceExpression, String, JSObjectLiteralExpression> property = parseDefineProperty(ref);
          if (property != null) {
            // If the reference is the whole first argument, as in `Object.defineProperty(Foo,
            // ...)`, it is used directly; otherwise its parent chain, such as `Foo.prototype`, is
            // the starting point.
            JSReferenceExpression start = property.getFirst() == ref ? property.getFirst() : (JSReferenceExpression)((JSReferenceExpression)ref).getParent();
            if (convertor.processDefineProperty(start, property.getSecond(), property.getThird())) continue;
          }
        }
      }
      // Reached for usages with no reference, no recognised shape, or a conversion that returned
      // false.
      notConvertedUsagesList.add(info);
    }
    // Child containers are turned into static declarations before generate() builds the class; the
    // static declarations the convertor returns afterwards are also shown to the user.
    convertor.convertChildContainersToStaticDeclarations();
    convertor.generate();
    notConvertedUsagesList.addAll(ContainerUtil.map(convertor.getStaticDeclarations(), declaration -> new UsageInfo(declaration)));

    // For the variable case the class goes before the enclosing statement and the variable itself
    // is deleted.
    if (myFunction.getParent() instanceof JSVariable) {
      JSStatement declarationStatement = PsiTreeUtil.getParentOfType(myFunction, JSStatement.class);
      if (declarationStatement != null) {
        PsiElement inserted = declarationStatement.getParent().addBefore(convertor.getClazz(), declarationStatement);
        myFunction.getParent().delete();
        showNotConverted(notConvertedUsagesList, inserted);
        return;
      }
    }
    else if (myFunction.getParent() instanceof JSAssignmentExpression) {
      // For the assignment case the class is inserted the same way, then the assignment is removed
      // without breaking the surrounding expression.
      JSStatement declarationStatement = PsiTreeUtil.getParentOfType(myFunction, JSStatement.class);
      if (declarationStatement != null) {
        PsiElement inserted = declarationStatement.getParent().addBefore(convertor.getClazz(), declarationStatement);
        removeExpression((JSAssignmentExpression)myFunction.getParent());
        showNotConverted(notConvertedUsagesList, inserted);
        return;
      }
    }

    // Reached for function declarations, or when no enclosing statement exists; the function is
    // replaced in place.
    PsiElement replaced = myFunction.replace(convertor.getClazz());

    showNotConverted(notConvertedUsagesList, replaced);
  }

  /**
   * Shows no view when every usage was converted; otherwise the inserted class is the target node
   * and the leftovers are listed under it.
   */
  private void showNotConverted(List<UsageInfo> usagesList, PsiElement replaced) {
    if (usagesList.isEmpty()) return;
    UsageViewPresentation presentation = new UsageViewPresentation();
    presentation.setShowCancelButton(false);
    presentation.setTargetsNodeText("Function converted to class");
    presentation.setCodeUsagesString("Declarations that were not converted");
    presentation.setToolwindowTitle("Convert to class");
    presentation.setTabText("Refactoring Result");

    List<Usage> usages = ContainerUtil.map(usagesList, info -> new UsageInfo2UsageAdapter(info));

    UsageViewManager.getInstance(myProject)
      .showUsages(new UsageTarget[] { new PsiElement2UsageTargetAdapter(replaced) }, usages.toArray(Usage.EMPTY_ARRAY), presentation);
  }

  @NotNull
  private List<UsageInfo> sortUsages(@NotNull UsageInfo[] usages) {
    List<UsageInfo> usagesList = new ArrayList<>(Arrays.asList(usages));
    // When both elements are references, their outermost chains are compared so that usages
    // sharing a prefix sort together.
    Collections.sort(usagesList, (o1, o2) -> {
      PsiElement e1 = o1.getElement();
      PsiElement e2 = o2.getElement();
      if (e1 instanceof PsiReference && e2 instanceof PsiReference) {
        PsiReference ref1 = getTopReference((PsiReference)e1);
        PsiReference ref2 = getTopReference((PsiReference)e2);
        if (ref1 instanceof PsiElement && ref2 instanceof PsiElement) {
          return ((PsiElement)ref1).getText().compareTo(((PsiElement)ref2).getText());
        }
      }
      // Fallback compares the elements' own text and assumes both elements are non-null.
      return e1.getText().compareTo(e2.getText());
    });
    return usagesList;
  }

  /**
   * Removes an expression according to its context: in `a = 1, b = 2`, removing `a = 1` replaces
   * the comma expression with `b = 2`; an expression statement is deleted whole; anywhere else
   * only the expression itself is removed.
   */
  public static void removeExpression(JSExpression expr) {
    if (expr.getParent() instanceof JSCommaExpression) {
      JSCommaExpression comma = (JSCommaExpression)expr.getParent();
      PsiElement operand = comma.getLOperand() == expr ? comma.getROperand() : comma.getLOperand();
      comma.replace(operand);
    }
    else if (expr.getParent() instanceof JSExpressionStatement) {
      expr.getParent().delete();
    }
    else {
      expr.getParent().deleteChildRange(expr, expr);
    }
  }

  @Nullable
  @Override
  protected RefactoringEventData getAfterData(@NotNull UsageInfo[] usages) {
    return super.getAfterData(usages);
  }

  /**
   * Climbs from a reference to the outermost reference expression that contains it, so starting at
   * `Foo` in `Foo.prototype.bar` yields the whole `Foo.prototype.bar`. It returns null if the
   * reference is not a PSI element or not a JSReferenceExpression.
   */
  private static PsiReference getTopReference(@NotNull PsiReference reference) {
    if (!(reference instanceof PsiElement)) return null;
    PsiElement current = (PsiElement)reference;
    while (current instanceof JSReferenceExpression) {
      if (current.getParent() instanceof PsiReference) {
        current = current.getParent();
      }
      else {
        return (PsiReference)current;
      }
    }
    return null;
  }

  @Nullable
  private Trinity<JSReferenceExpression, String, JSObjectLiteralExpression> parseDefineProperty(@NotNull PsiReference reference) {
    PsiReference topReference = getTopReference(reference);
    if (!(topReference instanceof PsiElement)) return null;
    PsiElement parent = ((PsiElement)topReference).getParent();
    if (!(parent instanceof JSArgumentList && parent.getParent() instanceof JSCallExpression)) return null;
    JSArgumentList argumentList = (JSArgumentList)parent;
    JSCallExpression callExpr = (JSCallExpression)parent.getParent();
    if (!checkForDefinePropertyName(callExpr.getMethodExpression())) {
      return null;
    }
    if (argumentList.getArguments().length == 3) {
      JSExpression[] args = argumentList.getArguments();
      if (PsiTreeUtil.isAncestor(args[0], (PsiElement)topReference, false)) {
        JSReferenceExpression objExpr = ObjectUtils.tryCast(args[0], JSReferenceExpression.class);
        JSLiteralExpression nameExpr = ObjectUtils.tryCast(args[1], JSLiteralExpression.class);
        JSObjectLiteralExpression propExpr = ObjectUtils.tryCast(args[2], JSObjectLiteralExpression.class);
        if (objExpr != null && nameExpr != null && propExpr != null) {
          if (!nameExpr.isQuotedLiteral()) return null;
          return Trinity.create(objExpr, StringUtil.unquoteString(nameExpr.getText()), propExpr);
        }
      }
    }
    return null;
  }

  /**
   * Matches the call by text only: the method name must be defineProperty and its qualifier must
   * read exactly `Object`.
   */
  private boolean checkForDefinePropertyName(JSExpression methodExpression) {
    return methodExpression instanceof JSReferenceExpression &&
           "defineProperty".equals(((JSReferenceExpression)methodExpression).getReferenceName()) &&
           ((JSReferenceExpression)methodExpression).getQualifier() != null &&
           "Object".equals(((JSReferenceExpression)methodExpression).getQualifier().getText());
  }

  @Nullable
  private static JSAssignmentExpression getParentAssignment(@NotNull PsiReference reference) {
    PsiReference topReference = getTopReference(reference);
    if (!(topReference instanceof PsiElement)) return null;
    PsiElement parent = ((PsiElement)topReference).getParent();
    if (parent instanceof JSDefinitionExpression && parent.getParent() instanceof JSAssignmentExpression) return (JSAssignmentExpression)parent.getParent();
    return null;
  }
}
