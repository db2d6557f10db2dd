/*
 * Rewrites one var, let or const declaration so that chosen variables are taken out of it. Each
 * chosen variable that has an initializer becomes a plain assignment statement, and chosen
 * variables without one are dropped. The remaining variables are regrouped into new declarations,
 * inserted in their original order before the old statement, which is then deleted. The
 * constructor fixes the statement and the chosen set, withNewKeyword, toBeConst and
 * deleteExtracted adjust the result, and transform then performs the edit. FragmentsSplitter
 * groups consecutive variables by a per-variable flag, and createLetStatement rebuilds each group
 * while carrying over the comments and spacing between variables.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.PairConsumer;
import com.intellij.util.containers.Convertor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSVariableInitializationExtractor {

  /**
   * Each constant has a leading underscore that keyword.name().substring(1) strips to get the
   * source keyword, so _const gives "const".
   */
  public enum VarKeyword {_var, _let, _const}

  private final JSVarStatement myVarStatement;
  /**
   * Variables the caller asked to take out of the declaration; cleared when the extractor is not
   * applicable.
   */
  private final Set<JSVariable> myVariablesToExtract;
  /**
   * Extracted variables to drop outright even if they have an initializer; null when not
   * applicable.
   */
  private final Set<JSVariable> myVariablesToDelete;
  /**
   * Kept variables to be redeclared with const instead of let.
   */
  private final Set<JSVariable> myToBeConst;
  /**
   * Explicit keyword for rebuilt declarations; when null, determineKeyword falls back to the
   * original statement's keyword.
   */
  @Nullable
  private VarKeyword myNewKeyword;
  /**
   * Set when any variable sits in a destructuring array, in which case transform changes nothing
   * and returns an empty list.
   */
  private boolean myNotApplicable; 

  public JSVariableInitializationExtractor(@NotNull List<JSVariable> variables, @NotNull JSVarStatement statement) {
    this(statement, variables.toArray(JSVariable.EMPTY_ARRAY));
  }

  public JSVariableInitializationExtractor(@NotNull JSVariable... variables) {
    // With no statement given, the statement is taken from the variables' common parent.
    this(null, variables);
  }

  public JSVariableInitializationExtractor(@Nullable JSVarStatement statement, @NotNull JSVariable... variables) {
    myToBeConst = new HashSet<JSVariable>();
    myVariablesToExtract = new HashSet<JSVariable>(Arrays.asList(variables));
    // A variable inside a destructuring array aborts setup with empty or null state; otherwise
    // every variable must share one JSVarStatement parent, which becomes the statement field.
    for (JSVariable variable : variables) {
      if (variable.getParent() instanceof JSDestructuringArray) {
        myNotApplicable = true;
        myVariablesToExtract.clear();
        myVarStatement = null;
        myVariablesToDelete = null;
        return;
      }

      assert variable.getParent() instanceof JSVarStatement;
      assert statement == null || statement == variable.getParent();
      statement = (JSVarStatement)variable.getParent();
    }
    myVarStatement = statement;
    myVariablesToDelete = new HashSet<JSVariable>();
  }

  /**
   * Returns this so it can be chained onto the constructor.
   */
  public JSVariableInitializationExtractor withNewKeyword(@NotNull VarKeyword keyword) {
    myNewKeyword = keyword;
    return this;
  }

  /**
   * Also forces let as the default keyword; addDeclarations then splits kept variables into const
   * and let runs.
   */
  public void toBeConst(@NotNull Collection<JSVariable> collection) {
    myToBeConst.addAll(collection);
    myNewKeyword = VarKeyword._let;
  }

  /**
   * Only affects variables that are also in the extract set, since the splitter checks that
   * membership first.
   */
  public void deleteExtracted(@NotNull Collection<JSVariable> collection) {
    myVariablesToDelete.addAll(collection);
  }


  public List<PsiElement> transform() {
    final List<PsiElement> addedElements;

    if (myNotApplicable) {
      return Collections.emptyList();
    }

    // null drops the variable entirely: extracted without initializer, or marked for deletion
    FragmentsSplitter fragmentsSplitter = new FragmentsSplitter(new Convertor<JSVariable, Boolean>() {
      @Override
      public Boolean convert(JSVariable variable) {
        // True marks an extracted variable that becomes an assignment, false a kept variable that
        // stays declared.
        boolean flag = myVariablesToExtract.contains(variable);
        if (flag && (variable.getInitializer() == null || myVariablesToDelete.contains(variable))) {
          return null;
        }
        return flag;
      }
    });

    // For var a = 1, b, c = 2 with a and b extracted, the flags are true, null, false, giving
    // fragment [a] as assignments and fragment [c] as a declaration.
    fragmentsSplitter.split(myVarStatement.getVariables());

    final PsiElement transformationAnchor;
    // In a for or for-in header with several variables, the new statements are inserted before the
    // loop statement itself.
    if (insideFor()) {
      if (myVarStatement.getVariables().length > 1) {
        transformationAnchor = myVarStatement.getParent();
      } else {
        transformationAnchor = myVarStatement;

        // A single variable in a loop header stays in place; only its keyword token is swapped for
        // the one from determineKeyword, and that new token is the sole result.
        if (myVarStatement.getVariables().length == 1 && insideFor()) {
          PsiElement keyword = myVarStatement.getNode().findChildByType(JSTokenTypes.VAR_MODIFIERS).getPsi();
          if (keyword == null) {
            return Collections.emptyList();
          }
          PsiElement replacementKeyword = createKeyword();
          if (replacementKeyword != null) {
            return Collections.singletonList(keyword.replace(replacementKeyword));
          } else {
            return Collections.emptyList();
          }
        }
      }
    } else {
      transformationAnchor = myVarStatement;
    }

    addedElements = new ArrayList<PsiElement>();
    if (!fragmentsSplitter.isEmpty()) {

      fragmentsSplitter.iterate(new PairConsumer<Boolean, List<JSVariable>>() {
        public void consume(Boolean flag, List<JSVariable> fragment) {
          if (flag) {
            for (final JSVariable variable : fragment) {
              if (variable.getInitializer() == null) continue;

              //adding statement
              addedElements.add(transformationAnchor.getParent()
                  .addBefore(createInitializer(variable), transformationAnchor));
            }
          }
          else {
            //adding var statement
            addDeclarations(transformationAnchor, addedElements, fragment);
          }
        }
      });

      // The whitespace node right before the old statement is deleted too, unless it is itself one
      // of the inserted elements.
      PsiElement extraWs = myVarStatement.getPrevSibling();
      if (extraWs instanceof PsiWhiteSpace && !addedElements.contains(extraWs)) {
        extraWs.delete();
      }
    }

    // The old statement is deleted even when every variable was dropped, in which case the
    // returned list is empty.
    myVarStatement.delete();
    return addedElements;
  }

  /**
   * Parses a dummy declaration such as let a; with the determined keyword and returns its modifier
   * token.
   */
  private PsiElement createKeyword() {
    final VarKeyword keyword = determineKeyword();

    if (keyword == null) return null;
    final PsiElement newSt = JSChangeUtil.createStatementFromText(myVarStatement.getProject(), keyword.name().substring(1) + " a;").getPsi();
    return newSt.getNode().findChildByType(JSTokenTypes.VAR_MODIFIERS).getPsi();
  }

  private boolean insideFor() {
    return myVarStatement.getParent() instanceof JSForStatement ||
           myVarStatement.getParent() instanceof JSForInStatement;
  }

  /**
   * With const-marked variables present, the kept fragment is split again into runs; for let x, y,
   * z with only y marked, this yields let x; const y; let z; in that order.
   */
  private void addDeclarations(final PsiElement transformationAnchor, final List<PsiElement> addedElements, final List<JSVariable> fragment) {
    if (!myToBeConst.isEmpty()) {
      FragmentsSplitter fragmentsSplitter = new FragmentsSplitter(new Convertor<JSVariable, Boolean>() {
        public Boolean convert(JSVariable variable) {
          return myToBeConst.contains(variable);
        }
      });

      fragmentsSplitter.split(fragment.toArray(new JSVariable[0]));
      fragmentsSplitter.iterate(new PairConsumer<Boolean, List<JSVariable>>() {
        public void consume(Boolean flag, List<JSVariable> fragment) {
          JSSourceElement letStatement = createLetStatement(fragment, flag ? VarKeyword._const : VarKeyword._let);
          addedElements.add(transformationAnchor.getParent().addBefore(letStatement, transformationAnchor));
        }
      });
    } else {
      addedElements
        .add(transformationAnchor.getParent().addBefore(createLetStatement(fragment), transformationAnchor));
    }
  }

  /**
   * Parses name= 1; as a template and replaces the placeholder right-hand side with a copy of the
   * variable's initializer, so the variable must have one.
   */
  private static PsiElement createInitializer(@NotNull JSVariable variable) {
    final JSExpressionStatement st = (JSExpressionStatement)JSChangeUtil
      .createStatementFromText(variable.getProject(), variable.getName() + "= 1;").getPsi();

    final JSExpression expression = st.getExpression();
    assert expression instanceof JSAssignmentExpression;
    ((JSAssignmentExpression)expression).getDefinitionExpression().getInitializer().replace(variable.getInitializer().copy());
    return st;
  }

  /**
   * Groups variables into maximal runs of equal flags, keeping each run's flag in a parallel list;
   * a null flag skips the variable without ending the run, so false, null, false yields one run of
   * two.
   */
  private static class FragmentsSplitter {
    @NotNull
    private final Convertor<JSVariable, Boolean> convertor;
    private final List<Boolean> extractFlagList;
    private final List<List<JSVariable>> fragments;

    private FragmentsSplitter(@NotNull final Convertor<JSVariable, Boolean> convertor) {
      extractFlagList = new ArrayList<Boolean>();
      fragments = new ArrayList<List<JSVariable>>();
      this.convertor = convertor;
    }

    public void split(JSVariable[] variables) {
      List<JSVariable> current = new ArrayList<JSVariable>();
      // An empty current list is never recorded, so starting at false does not create an empty
      // leading run when the first flag is true.
      boolean currentFlag = false;
      for (final JSVariable variable : variables) {
        final Boolean futureFlag = convertor.convert(variable);
        if (futureFlag != null) {
          if (futureFlag != currentFlag) {
            if (!current.isEmpty()) {
              extractFlagList.add(currentFlag);
              fragments.add(current);
              current = new ArrayList<JSVariable>();
            }
            currentFlag = futureFlag;
          }
          current.add(variable);
        }

      }

      if (!current.isEmpty()) {
        extractFlagList.add(currentFlag);
        fragments.add(current);
      }

      assert fragments.size() == extractFlagList.size();
    }

    public void iterate(@NotNull final PairConsumer<Boolean, List<JSVariable>> consumer) {
      // Fragments are handed out in their original source order, which is the order the new
      // statements are inserted.
      for (int i = 0; i < fragments.size(); i++) {

        final List<JSVariable> fragment = fragments.get(i);
        final boolean flag = extractFlagList.get(i);
        consumer.consume(flag, fragment);
      }
    }

    public boolean isEmpty() {
      return fragments.isEmpty();
    }
  }

  private JSSourceElement createLetStatement(@NotNull List<JSVariable> list) {
    // Uses the explicit keyword if set, otherwise the original statement's keyword.
    return createLetStatement(list, determineKeyword());
  }

  private JSSourceElement createLetStatement(@NotNull List<JSVariable> list, @NotNull VarKeyword keyword) {
    // The placeholder variable a is the first insertion anchor, since addAfter needs an existing
    // child; it is deleted once all copies are in.
    final String text = keyword.name().substring(1) + " a;";
    final Project project = myVarStatement.getProject();
    final JSVarStatement newStatement = (JSVarStatement)JSChangeUtil.createStatementFromText(project, text).getPsi();
    final JSVariable first = newStatement.getVariables()[0];
    PsiElement after = first;

    PsiElement current = null;
    for (JSVariable variable : list) {
      // Commas go only between copies, never before the first one.
      if (after != first) {
        after = newStatement.addAfter(JSChangeUtil.createCommaPsiElement(project), after);
      }

      final JSVariable copy = (JSVariable)variable.copy();

      after = newStatement.addAfter(copy, after);

      if (current != null) {
        insertSpacesBeforeGeneratedVariable(after, current);
      }

      // Remembers the node after this original variable so the spacing and comments following it
      // can be reproduced with the next copy.
      current = variable.getNextSibling();
    }

    first.delete();
    return newStatement;
  }

  /**
   * Walks the siblings after current through whitespace and commas, copying whitespace and
   * comments into the new statement at the new copy, and stops at the first other node or the end.
   */
  private static void insertSpacesBeforeGeneratedVariable(PsiElement after, PsiElement current) {
    PsiElement sibling;
    boolean containsComment = false;

    //determine whether there is a comment somewhere around
    sibling = current;
    while (sibling != null) {
      final PsiElement nextSibling = sibling.getNextSibling();
      if (nextSibling instanceof PsiComment) {
        containsComment = true;
        break;
      }

      if (!(nextSibling instanceof PsiWhiteSpace) &&
          (nextSibling == null || nextSibling.getNode().getElementType() != JSTokenTypes.COMMA)) {
        break;
      }
      sibling = nextSibling;
    }

    sibling = current;
    while (sibling != null) {

      final PsiElement nextSibling = sibling.getNextSibling();
      if (nextSibling instanceof PsiWhiteSpace) {
        // Newlines are stripped from the copied whitespace unless a comment is carried over, which
        // a line comment would otherwise swallow the next variable into.
        final String text = containsComment ? nextSibling.getText() : nextSibling.getText().replace("\n", "");
        if (!text.isEmpty()) {
          JSChangeUtil.addWs(after.getParent().getNode(), after.getNode(), text);
        }
      }
      else if (nextSibling instanceof PsiComment) {
        JSChangeUtil.doAddBefore(after.getParent(),
                                 nextSibling,
                                 after);
      }
      else {
        // Commas are passed over rather than copied, because createLetStatement inserts its own.
        if (nextSibling == null || nextSibling.getNode().getElementType() != JSTokenTypes.COMMA) {
          break;
        }
      }
      sibling = nextSibling;
    }
  }

  /**
   * An explicit keyword wins; otherwise the original modifier is reused, and a missing or
   * unrecognised modifier falls back to let.
   */
  private VarKeyword determineKeyword() {
    if (myNewKeyword != null) {
      return myNewKeyword;
    }

    final ASTNode[] children = myVarStatement.getNode().getChildren(JSTokenTypes.VAR_MODIFIERS);
    if (children.length == 0) return VarKeyword._let;
    if (children[0].getElementType() == JSTokenTypes.VAR_KEYWORD) {
      return VarKeyword._var;
    }
    if (children[0].getElementType() == JSTokenTypes.LET_KEYWORD) {
      return VarKeyword._let;
    }
    if (children[0].getElementType() == JSTokenTypes.CONST_KEYWORD) {
      return VarKeyword._const;
    }
    return VarKeyword._let;
  }
}
