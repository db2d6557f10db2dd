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
}
