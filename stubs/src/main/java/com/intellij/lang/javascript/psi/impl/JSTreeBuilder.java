// Stand-in for the JavaScript plug-in's parser: the real typescript package parses in one long-lived node process
// (ts-tree.js), and its syntax tree becomes TreeElements shaped as the host's, with whitespace and comment leaves between.
package com.intellij.lang.javascript.psi.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JSTreeBuilder {
  /** Roles (the parent's property) of a name that declares or labels rather than refers. */
  private static final Set<String> NAME_ROLES = Set.of("name", "propertyName", "label");
  /** Tokens standing as expressions get a node of their own, as in the host's tree. */
  private static final Map<String, IElementType> EXPRESSION_TOKENS = Map.of(
    "Identifier", JSElementTypes.REFERENCE_EXPRESSION, "ThisKeyword", JSElementTypes.THIS_EXPRESSION,
    "NumericLiteral", JSElementTypes.LITERAL_EXPRESSION, "StringLiteral", JSElementTypes.LITERAL_EXPRESSION,
    "BigIntLiteral", JSElementTypes.LITERAL_EXPRESSION, "RegularExpressionLiteral", JSElementTypes.LITERAL_EXPRESSION,
    "NoSubstitutionTemplateLiteral", JSElementTypes.LITERAL_EXPRESSION, "TrueKeyword", JSElementTypes.LITERAL_EXPRESSION,
    "FalseKeyword", JSElementTypes.LITERAL_EXPRESSION, "NullKeyword", JSElementTypes.LITERAL_EXPRESSION);
  /** Lists that, with their brackets, make one node, by their role. */
  private static final Map<String, IElementType> LIST_NODES =
    Map.of("parameters", JSElementTypes.PARAMETER_LIST, "arguments", JSElementTypes.ARGUMENT_LIST, "modifiers", JSElementTypes.ATTRIBUTE_LIST);
  private static final Set<String> COMPARISONS = Set.of("EqualsEqualsToken", "EqualsEqualsEqualsToken", "ExclamationEqualsToken",
                                                        "ExclamationEqualsEqualsToken", "LessThanEqualsToken", "GreaterThanEqualsToken");

  private static Process ourProcess;
  private static Writer ourRequests;
  private static BufferedReader ourAnswers;

  private final String myText;

  private JSTreeBuilder(String text) {
    myText = text;
  }

  /** The tree of the text: a SourceFile root whose leaves hold every character. */
  public static TreeElement parse(String fileName, String text) {
    // Unlike the plug-in, whose own lexer and parser run inside the IDE process, each parse here
    // is a blocking round trip to the node process, and calls from all threads queue on the class
    // lock in request.
    JsonObject tree = request(fileName, text);
    JSTreeBuilder builder = new JSTreeBuilder(text);
    List<Piece> pieces = new ArrayList<>();
    builder.addPieces(tree.getAsJsonArray("c"), "SourceFile", pieces);
    TreeElement root = builder.compose(JSElementTypes.FILE, pieces, 0);
    builder.addGap(root, root.getTextLength(), text.length());
    return root;
  }

  /** Whether the TypeScript compiler finds syntax errors in the text. */
  public static boolean hasSyntaxErrors(String fileName, String text) {
    return request(fileName, text).get("d").getAsInt() > 0;
  }

  private static synchronized JsonObject request(String fileName, String text) {
    try {
      if (ourProcess == null || !ourProcess.isAlive()) start();
      JsonObject request = new JsonObject();
      request.addProperty("name", fileName);
      request.addProperty("text", text);
      ourRequests.write(request + "\n");
      ourRequests.flush();
      String answer = ourAnswers.readLine();
      if (answer == null) throw new IOException("The TypeScript parser (node) stopped");
      return JsonParser.parseString(answer).getAsJsonObject();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static void start() throws IOException {
    Path script = Files.createTempFile("ts-tree", ".js");
    script.toFile().deleteOnExit();
    try (InputStream in = JSTreeBuilder.class.getResourceAsStream("ts-tree.js")) {
      Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
    }
    ProcessBuilder builder = new ProcessBuilder("node", script.toString()).redirectError(ProcessBuilder.Redirect.INHERIT);
    builder.environment().put("NODE_PATH", findNodeModules().getPath());
    ourProcess = builder.start();
    ourRequests = new OutputStreamWriter(ourProcess.getOutputStream(), StandardCharsets.UTF_8);
    ourAnswers = new BufferedReader(new InputStreamReader(ourProcess.getInputStream(), StandardCharsets.UTF_8));
    Process process = ourProcess;
    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
  }

  /** The node_modules with typescript in it: the working directory's or the nearest above it. */
  private static File findNodeModules() {
    for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
      File modules = new File(dir, "node_modules");
      if (new File(modules, "typescript").isDirectory()) return modules;
    }
    throw new IllegalStateException("No node_modules/typescript here or above: run npm ci");
  }

  private static final class Piece {
    final TreeElement node;
    final int start;

    Piece(TreeElement node, int start) {
      this.node = node;
      this.start = start;
    }
  }

  private static String kind(JsonElement node) {
    return node.getAsJsonObject().get("k").getAsString();
  }

  private static String role(JsonObject node) {
    return node.has("r") ? node.get("r").getAsString() : null;
  }

  private static int start(JsonObject node) {
    return node.get("s").getAsInt();
  }

  /** The nodes the children make in a node of the kind: lists are spread into it, except those that make a node. */
  private void addPieces(JsonArray children, String parentKind, List<Piece> out) {
    for (int i = 0; i < children.size(); i++) {
      JsonObject child = children.get(i).getAsJsonObject();
      String kind = kind(child);
      IElementType listNode = child.has("r") ? LIST_NODES.get(role(child)) : null;
      if (kind.equals("SyntaxList") && listNode != null) {
        List<Piece> inner = new ArrayList<>();
        Piece last = out.isEmpty() ? null : out.get(out.size() - 1);
        if (last != null && last.node.getElementType() == JSTokenTypes.LPAR) inner.add(out.remove(out.size() - 1));
        if (child.has("c")) addPieces(child.getAsJsonArray("c"), parentKind, inner);
        if (i + 1 < children.size() && kind(children.get(i + 1)).equals("CloseParenToken")) {
          JsonObject close = children.get(++i).getAsJsonObject();
          TreeElement node = build(close, parentKind);
          if (node != null) inner.add(new Piece(node, start(close)));
        }
        if (!inner.isEmpty()) out.add(new Piece(compose(listNode, inner, inner.get(0).start), inner.get(0).start));
      }
      else if (kind.equals("SyntaxList") || kind.equals("VariableDeclarationList") && parentKind.equals("VariableStatement") ||
               (kind.equals("ImportClause") || kind.equals("NamedImports")) && parentKind.equals("ImportDeclaration") ||
               kind.equals("ModuleBlock") && parentKind.equals("ModuleDeclaration") ||
               kind.matches("JsxOpeningElement|JsxAttributes") && parentKind.startsWith("Jsx")) {
        if (child.has("c")) addPieces(child.getAsJsonArray("c"), parentKind, out);
      }
      else {
        TreeElement node = build(child, parentKind);
        if (node != null) out.add(new Piece(node, start(child)));
      }
    }
  }

  private TreeElement build(JsonObject node, String parentKind) {
    String kind = kind(node);
    int start = start(node);
    int end = node.get("e").getAsInt();
    if (!node.has("c")) {
      if (start >= end) return null;
      TreeElement leaf = TreeElement.leaf(JSKinds.kind(kind), myText.substring(start, end));
      IElementType expression = EXPRESSION_TOKENS.get(kind);
      if (expression == null || node.has("r") && NAME_ROLES.contains(role(node)) && !parentKind.equals("ShorthandPropertyAssignment")) return leaf;
      return compose(expression, List.of(new Piece(leaf, start)), start);
    }
    JsonArray children = node.getAsJsonArray("c");
    if (kind.equals("BinaryExpression")) kind = binaryKind(children);
    if (kind.equals("HeritageClause")) kind = kind(children.get(0)).equals("ExtendsKeyword") ? "ExtendsClause" : "ImplementsClause";
    List<Piece> pieces = new ArrayList<>();
    addPieces(children, kind, pieces);
    if (pieces.isEmpty()) return null;
    if (kind.equals("AssignmentExpression")) {
      Piece target = pieces.get(0);
      pieces.set(0, new Piece(compose(JSElementTypes.DEFINITION_EXPRESSION, List.of(target), target.start), target.start));
    }
    wrapFromClause(pieces);
    IElementType type = JSKinds.kind(kind);
    if (kind.equals("ExportAssignment") && pieces.stream().anyMatch(piece -> piece.node.getElementType() == JSTokenTypes.EQ)) {
      type = TypeScriptElementTypes.EXPORT_ASSIGNMENT;
    }
    TreeElement result = compose(type, pieces, pieces.get(0).start);
    if (kind.matches("ClassDeclaration|FunctionDeclaration") && result.getFirstChildNode().getText().matches("export\\s+default")) {
      return compose(ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT, List.of(new Piece(result, pieces.get(0).start)), pieces.get(0).start);
    }
    return result;
  }

  /** `from "module"` of an import or export becomes one node, as in the host's tree. */
  private void wrapFromClause(List<Piece> pieces) {
    for (int i = 0; i + 1 < pieces.size(); i++) {
      if (pieces.get(i).node.getElementType() == JSKinds.kind("FromKeyword")) {
        List<Piece> clause = List.of(pieces.remove(i), pieces.remove(i));
        pieces.add(i, new Piece(compose(ES6ElementTypes.FROM_CLAUSE, clause, clause.get(0).start), clause.get(0).start));
        return;
      }
    }
  }

  /** Assignments and comma expressions are kinds of their own in the host's tree. */
  private static String binaryKind(JsonArray children) {
    for (JsonElement child : children) {
      String kind = kind(child);
      if ("operatorToken".equals(role(child.getAsJsonObject()))) {
        if (kind.equals("CommaToken")) return "CommaExpression";
        if (kind.endsWith("EqualsToken") && !COMPARISONS.contains(kind)) return "AssignmentExpression";
      }
    }
    return "BinaryExpression";
  }

  private TreeElement compose(IElementType type, List<Piece> pieces, int start) {
    TreeElement node = TreeElement.composite(type);
    int offset = start;
    for (Piece piece : pieces) {
      addGap(node, offset, piece.start);
      node.addChild(piece.node);
      offset = piece.start + piece.node.getTextLength();
    }
    return node;
  }

  /** Whitespace, comment (and, where the parser skipped text, bad character) leaves for the text between nodes. */
  private void addGap(TreeElement parent, int from, int to) {
    for (int i = from; i < to; ) {
      int end = i + 1;
      IElementType type;
      if (Character.isWhitespace(myText.charAt(i))) {
        while (end < to && Character.isWhitespace(myText.charAt(end))) end++;
        type = TokenType.WHITE_SPACE;
      }
      else if (myText.startsWith("//", i) || myText.startsWith("#!", i)) {
        end = myText.indexOf('\n', i);
        if (end < 0 || end > to) end = to;
        type = JSTokenTypes.END_OF_LINE_COMMENT;
      }
      else if (myText.startsWith("/*", i)) {
        end = myText.indexOf("*/", i + 2);
        end = end < 0 || end + 2 > to ? to : end + 2;
        type = myText.startsWith("/**", i) && end - i > 4 ? JSTokenTypes.DOC_COMMENT : JSTokenTypes.C_STYLE_COMMENT;
      }
      else {
        while (end < to && !Character.isWhitespace(myText.charAt(end)) && myText.charAt(end) != '/') end++;
        type = TokenType.BAD_CHARACTER;
      }
      parent.addChild(TreeElement.leaf(type, myText.substring(i, end)));
      i = end;
    }
  }
}
