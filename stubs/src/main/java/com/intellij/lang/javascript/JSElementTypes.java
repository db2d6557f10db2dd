// Stand-in for the JavaScript plug-in's composite element types: the TypeScript node kinds a job walks, each with the
// PSI class of the interface it implements, and the nodes the model adds where the host's tree has one.
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.impl.JSArgumentListImpl;
import com.intellij.lang.javascript.psi.impl.JSAssignmentExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSAttributeListImpl;
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSBlockStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSCallExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSCommaExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSConditionalExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSDestructuringArrayImpl;
import com.intellij.lang.javascript.psi.impl.ES6ClassExpressionImpl;
import com.intellij.lang.javascript.psi.impl.ES6ClassImpl;
import com.intellij.lang.javascript.psi.impl.ES6FunctionPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSExpressionStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSFieldImpl;
import com.intellij.lang.javascript.psi.impl.JSForInStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSForStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSIndexedPropertyAccessExpressionImpl;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlTagImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertySignatureImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.lang.javascript.psi.impl.JSKinds;
import com.intellij.lang.javascript.psi.impl.JSNewExpressionImpl;
import com.intellij.lang.javascript.psi.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSObjectLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.lang.javascript.psi.impl.JSParenthesizedExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPostfixExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPrefixExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSReturnStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSThisExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFieldImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSArrayLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSNewExpressionImpl;
import com.intellij.lang.javascript.psi.impl.TypeScriptInterfaceImpl;

public interface JSElementTypes {
  IElementType FILE = JSKinds.kind("SourceFile");

  IElementType VAR_STATEMENT = JSKinds.kind(JSVarStatementImpl::new, "VariableStatement", "VariableDeclarationList");
  IElementType VARIABLE = JSKinds.kind(JSVariableImpl::new, "VariableDeclaration", "BindingElement");
  IElementType DESTRUCTURING_ARRAY = JSKinds.kind(JSDestructuringArrayImpl::new, "ArrayBindingPattern");
  IElementType FORMAL_PARAMETER = JSKinds.kind(JSParameterImpl::new, "Parameter");
  /** Added: the parameters with their brackets. */
  IElementType PARAMETER_LIST = JSKinds.kind(JSParameterListImpl::new, "ParameterList");
  /**
   * In .ts files classes, functions and fields are the first commit's TypeScriptClassImpl, TypeScriptFunctionImpl and
   * TypeScriptFieldImpl: JSKinds.typeScript(FUNCTION_DECLARATION, TypeScriptFunctionImpl::new) and the like. A method
   * written in an object literal is an ES6FunctionProperty.
   */
  IElementType FUNCTION_DECLARATION =
    JSKinds.kind(node -> node.getTreeParent() != null && node.getTreeParent().getElementType() == JSElementTypes.OBJECT_LITERAL_EXPRESSION
                         ? new ES6FunctionPropertyImpl(node) : new JSFunctionImpl(node),
                 "FunctionDeclaration", "MethodDeclaration", "Constructor", "GetAccessor", "SetAccessor", "MethodSignature");
  /** A class (TypeScriptClassImpl in .ts files) and its fields (TypeScriptFieldImpl). */
  IElementType CLASS = JSKinds.kind(ES6ClassImpl::new, "ClassDeclaration");
  IElementType CLASS_EXPRESSION = JSKinds.kind(ES6ClassExpressionImpl::new, "ClassExpression");
  IElementType FIELD = JSKinds.kind(JSFieldImpl::new, "PropertyDeclaration");
  IElementType FUNCTION_EXPRESSION = JSKinds.kind(JSFunctionExpressionImpl::new, "FunctionExpression", "ArrowFunction");

  IElementType BLOCK_STATEMENT = JSKinds.kind(JSBlockStatementImpl::new, "Block");
  IElementType EXPRESSION_STATEMENT = JSKinds.kind(JSExpressionStatementImpl::new, "ExpressionStatement");
  IElementType RETURN_STATEMENT = JSKinds.kind(JSReturnStatementImpl::new, "ReturnStatement");
  IElementType FOR_STATEMENT = JSKinds.kind(JSForStatementImpl::new, "ForStatement");
  IElementType FOR_IN_STATEMENT = JSKinds.kind(JSForInStatementImpl::new, "ForInStatement", "ForOfStatement");

  /** Added around a name used as an expression; a property access is one too. */
  IElementType REFERENCE_EXPRESSION = JSKinds.kind(JSReferenceExpressionImpl::new, "ReferenceExpression", "PropertyAccessExpression");
  /** Added around a literal token. */
  IElementType LITERAL_EXPRESSION = JSKinds.kind(JSLiteralExpressionImpl::new, "LiteralExpression");
  /** Added around `this`. */
  IElementType THIS_EXPRESSION = JSKinds.kind(JSThisExpressionImpl::new, "ThisExpression");
  IElementType CALL_EXPRESSION = JSKinds.kind(JSCallExpressionImpl::new, "CallExpression");
  /** Added: the arguments with their brackets. */
  IElementType ARGUMENT_LIST = JSKinds.kind(JSArgumentListImpl::new, "ArgumentList");
  IElementType BINARY_EXPRESSION = JSKinds.kind(JSBinaryExpressionImpl::new, "BinaryExpression");
  /** A binary expression with an assignment operator. */
  IElementType ASSIGNMENT_EXPRESSION = JSKinds.kind(JSAssignmentExpressionImpl::new, "AssignmentExpression");
  /** Added around the target of an assignment. */
  IElementType DEFINITION_EXPRESSION = JSKinds.kind(JSDefinitionExpressionImpl::new, "DefinitionExpression");
  /** A prefix operator or keyword (typeof, delete, await) and its operand. */
  IElementType PREFIX_EXPRESSION =
    JSKinds.kind(JSPrefixExpressionImpl::new, "PrefixUnaryExpression", "TypeOfExpression", "DeleteExpression", "AwaitExpression");
  IElementType CONDITIONAL_EXPRESSION = JSKinds.kind(JSConditionalExpressionImpl::new, "ConditionalExpression");
  IElementType POSTFIX_EXPRESSION = JSKinds.kind(JSPostfixExpressionImpl::new, "PostfixUnaryExpression");
  IElementType OBJECT_LITERAL_EXPRESSION = JSKinds.kind(JSObjectLiteralExpressionImpl::new, "ObjectLiteralExpression");
  IElementType PROPERTY = JSKinds.kind(JSPropertyImpl::new, "PropertyAssignment", "ShorthandPropertyAssignment");
  /** A binary expression with the comma operator. */
  IElementType COMMA_EXPRESSION = JSKinds.kind(JSCommaExpressionImpl::new, "CommaExpression");
  IElementType NEW_EXPRESSION = JSKinds.kind(JSNewExpressionImpl::new, "NewExpression");
  IElementType TYPESCRIPT_MODULE = JSKinds.kind(TypeScriptModuleImpl::new, "ModuleDeclaration");
  /** Added: the modifiers of a declaration. */
  IElementType ATTRIBUTE_LIST = JSKinds.kind(JSAttributeListImpl::new, "ModifierList");
  IElementType PARENTHESIZED_EXPRESSION = JSKinds.kind(JSParenthesizedExpressionImpl::new, "ParenthesizedExpression");
  IElementType INDEXED_PROPERTY_ACCESS_EXPRESSION = JSKinds.kind(JSIndexedPropertyAccessExpressionImpl::new, "ElementAccessExpression");

  /** In .ts files: the first commit's TypeScript classes. */
  IElementType TYPESCRIPT_CLASS = JSKinds.typeScript(CLASS, TypeScriptClassImpl::new);
  IElementType TYPESCRIPT_FUNCTION = JSKinds.typeScript(FUNCTION_DECLARATION, TypeScriptFunctionImpl::new);
  IElementType TYPESCRIPT_FIELD = JSKinds.typeScript(FIELD, TypeScriptFieldImpl::new);
  IElementType INTERFACE = JSKinds.kind(TypeScriptInterfaceImpl::new, "InterfaceDeclaration");
  IElementType PROPERTY_SIGNATURE = JSKinds.kind(TypeScriptPropertySignatureImpl::new, "PropertySignature");
  IElementType TYPE_ALIAS = JSKinds.kind(TypeScriptTypeAliasImpl::new, "TypeAliasDeclaration");
  /** A JSX element, its opening tag's parts and attributes standing in it, as the host's XML tag. */
  IElementType XML_TAG = JSKinds.kind(JSXmlTagImpl::new, "JsxElement", "JsxSelfClosingElement");
  IElementType XML_ATTRIBUTE = JSKinds.kind(JSXmlAttributeImpl::new, "JsxAttribute");
  /** A HeritageClause, by its keyword. */
  IElementType EXTENDS_LIST = JSKinds.kind(ES6ReferenceListImpl::new, "ExtendsClause");
  IElementType IMPLEMENTS_LIST = JSKinds.kind(ES6ReferenceListImpl::new, "ImplementsClause");
  IElementType ARRAY_LITERAL_EXPRESSION = JSKinds.kind(JSArrayLiteralExpressionImpl::new, "ArrayLiteralExpression");
}
