// Stand-in for the JavaScript plug-in's JSExtendedLanguagesTokenSetProvider: statements and declarations, and the assignment operators.
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.psi.tree.TokenSet;

public class JSExtendedLanguagesTokenSetProvider {
  public static final TokenSet SOURCE_ELEMENTS = TokenSet.create(
    JSElementTypes.VAR_STATEMENT, JSElementTypes.FUNCTION_DECLARATION, JSElementTypes.EXPRESSION_STATEMENT, JSElementTypes.BLOCK_STATEMENT,
    JSElementTypes.RETURN_STATEMENT, JSElementTypes.FOR_STATEMENT, JSElementTypes.FOR_IN_STATEMENT, JSKinds.kind("IfStatement"),
    JSKinds.kind("ClassDeclaration"), JSKinds.kind("InterfaceDeclaration"), JSKinds.kind("PropertyDeclaration"),
    JSKinds.kind("PropertySignature"));
  /**
   * The ^=, <<=, >>= and >>>= operators are not in this stub's set, though the plug-in counts them
   * as assignment operations.
   */
  public static final TokenSet ASSIGNMENT_OPERATIONS = TokenSet.create(
    JSTokenTypes.EQ, JSKinds.kind("PlusEqualsToken"), JSKinds.kind("MinusEqualsToken"), JSKinds.kind("AsteriskEqualsToken"),
    JSKinds.kind("SlashEqualsToken"), JSKinds.kind("PercentEqualsToken"), JSKinds.kind("BarEqualsToken"), JSKinds.kind("AmpersandEqualsToken"));
}
