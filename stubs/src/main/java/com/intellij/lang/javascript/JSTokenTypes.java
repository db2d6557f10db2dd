// Stand-in for the JavaScript plug-in's token types: the TypeScript token kinds (see JSKinds) and the gap leaves.
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCommentImpl;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface JSTokenTypes {
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;
  IElementType END_OF_LINE_COMMENT = JSKinds.kind(PsiCommentImpl::new, "SingleLineCommentTrivia");
  IElementType C_STYLE_COMMENT = JSKinds.kind(PsiCommentImpl::new, "MultiLineCommentTrivia");
  IElementType DOC_COMMENT = JSKinds.kind(JSDocCommentImpl::new, "JSDocComment");

  IElementType IDENTIFIER = JSKinds.kind("Identifier");
  IElementType VAR_KEYWORD = JSKinds.kind("VarKeyword");
  IElementType LET_KEYWORD = JSKinds.kind("LetKeyword");
  IElementType CONST_KEYWORD = JSKinds.kind("ConstKeyword");
  IElementType EQ = JSKinds.kind("EqualsToken");
  IElementType COMMA = JSKinds.kind("CommaToken");
  IElementType DOT = JSKinds.kind("DotToken");
  IElementType SEMICOLON = JSKinds.kind("SemicolonToken");
  IElementType LPAR = JSKinds.kind("OpenParenToken");
  IElementType RPAR = JSKinds.kind("CloseParenToken");
  IElementType LBRACE = JSKinds.kind("OpenBraceToken");
  /** Added: the name of a JSX tag. */
  IElementType XML_TAG_NAME = JSKinds.kind("XmlTagName");
  IElementType CONSTRUCTOR_KEYWORD = JSKinds.kind("ConstructorKeyword");
  IElementType GET_KEYWORD = JSKinds.kind("GetKeyword");
  IElementType SET_KEYWORD = JSKinds.kind("SetKeyword");

  TokenSet VAR_MODIFIERS = TokenSet.create(VAR_KEYWORD, LET_KEYWORD, CONST_KEYWORD);
  TokenSet COMMENTS = TokenSet.create(END_OF_LINE_COMMENT, C_STYLE_COMMENT, DOC_COMMENT);

  IElementType UNDEFINED_KEYWORD = JSKinds.kind("UndefinedKeyword");
  IElementType NULL_KEYWORD = JSKinds.kind("NullKeyword");
  IElementType TRUE_KEYWORD = JSKinds.kind("TrueKeyword");
  IElementType FALSE_KEYWORD = JSKinds.kind("FalseKeyword");
  IElementType DELETE_KEYWORD = JSKinds.kind("DeleteKeyword");
  IElementType TYPEOF_KEYWORD = JSKinds.kind("TypeOfKeyword");
  IElementType AWAIT_KEYWORD = JSKinds.kind("AwaitKeyword");
  IElementType AS_KEYWORD = JSKinds.kind("AsKeyword");
  IElementType IS_KEYWORD = JSKinds.kind("IsKeyword");
  IElementType STRING_LITERAL = JSKinds.kind("StringLiteral");
  IElementType NUMERIC_LITERAL = JSKinds.kind("NumericLiteral");
  IElementType REGEXP_LITERAL = JSKinds.kind("RegularExpressionLiteral");
  /**
   * In this stub a whole template literal without substitutions is one leaf of this type, while
   * the plug-in's BACKQUOTE is the backquote character alone, with the string text as separate
   * tokens.
   */
  IElementType BACKQUOTE = JSKinds.kind("NoSubstitutionTemplateLiteral");
  IElementType EXCL = JSKinds.kind("ExclamationToken");
  IElementType TILDE = JSKinds.kind("TildeToken");
  IElementType PLUS = JSKinds.kind("PlusToken");
  IElementType MINUS = JSKinds.kind("MinusToken");
  IElementType PLUSPLUS = JSKinds.kind("PlusPlusToken");
  IElementType MINUSMINUS = JSKinds.kind("MinusMinusToken");
  IElementType MULT = JSKinds.kind("AsteriskToken");
  IElementType DIV = JSKinds.kind("SlashToken");
  IElementType PERC = JSKinds.kind("PercentToken");
  IElementType AND = JSKinds.kind("AmpersandToken");
  IElementType OR = JSKinds.kind("BarToken");
  IElementType XOR = JSKinds.kind("CaretToken");
  IElementType ANDAND = JSKinds.kind("AmpersandAmpersandToken");
  IElementType OROR = JSKinds.kind("BarBarToken");
  IElementType LT = JSKinds.kind("LessThanToken");
  IElementType GT = JSKinds.kind("GreaterThanToken");
  IElementType LE = JSKinds.kind("LessThanEqualsToken");
  IElementType GE = JSKinds.kind("GreaterThanEqualsToken");
  IElementType INSTANCEOF_KEYWORD = JSKinds.kind("InstanceOfKeyword");
  IElementType IN_KEYWORD = JSKinds.kind("InKeyword");
  IElementType EQEQ = JSKinds.kind("EqualsEqualsToken");
  IElementType EQEQEQ = JSKinds.kind("EqualsEqualsEqualsToken");
  IElementType NE = JSKinds.kind("ExclamationEqualsToken");
  IElementType NEQEQ = JSKinds.kind("ExclamationEqualsEqualsToken");
  IElementType LTLT = JSKinds.kind("LessThanLessThanToken");
  IElementType GTGT = JSKinds.kind("GreaterThanGreaterThanToken");
  IElementType GTGTGT = JSKinds.kind("GreaterThanGreaterThanGreaterThanToken");
  IElementType LBRACKET = JSKinds.kind("OpenBracketToken");
  /** Tokens of other dialects (single-quoted strings are StringLiteral here too; E4X): never in a tree here. */
  IElementType SINGLE_QUOTE_STRING_LITERAL = JSKinds.kind("SingleQuoteStringLiteral");
  IElementType XML_START_TAG_START = JSKinds.kind("XmlStartTagStart");
  IElementType XML_START_TAG_LIST = JSKinds.kind("XmlStartTagList");

  TokenSet RELATIONAL_OPERATIONS = TokenSet.create(LT, GT, LE, GE, INSTANCEOF_KEYWORD, IN_KEYWORD);
  TokenSet EQUALITY_OPERATIONS = TokenSet.create(EQEQ, EQEQEQ, NE, NEQEQ);
  TokenSet ADDITIVE_OPERATIONS = TokenSet.create(PLUS, MINUS);
  TokenSet MULTIPLICATIVE_OPERATIONS = TokenSet.create(MULT, DIV, PERC);
  TokenSet SHIFT_OPERATIONS = TokenSet.create(LTLT, GTGT, GTGTGT);
}
