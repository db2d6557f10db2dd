/*
 * Field layout for a completion-details response: a body array of entries, each holding a name,
 * kind, modifiers, sort text, and display and documentation text split into parts that each carry
 * a text and a kind. Kind and KindModifier list the string values that the kind fields are
 * compared against. Names with a leading underscore stand for values that are Java keywords.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response;

import org.jetbrains.annotations.Nullable;

public class TypeScriptCompletionResponse {
  public CompletionEntryDetail[] body;

  public static class SymbolDisplayPart {
    public String text;

    public String kind;

    /**
     * Values the kind field of a display part is matched against, such as parameterName for a
     * parameter's name.
     */
    public static String KIND_PARAMETER_NAME = "parameterName";

    public static String KIND_PUNCTUATION = "punctuation";

    public static String KIND_TEXT = "text";

    public static String KIND_KEYWORD = "keyword";

    public static String KIND_SPACE = "space";
  }

  public static class CompletionEntryDetail {

    /**
     * Every field may be null, so callers must check each one before use.
     */
    @Nullable
    public String name;

    @Nullable
    public String kind;

    @Nullable
    public String kindModifiers;

    @Nullable
    public String sortText;

    @Nullable
    public SymbolDisplayPart[] displayParts;

    @Nullable
    public SymbolDisplayPart[] documentation;
  }


  public interface Kind {
    /**
     * An empty string marks an unknown kind.
     */
    String unknown = "";
    String keyword = "keyword";
    String script = "script";
    String module = "module";
    String _class = "class";
    String _interface = "interface";
    String _type = "type";
    String _enum = "enum";
    String variable = "var";
    String localVariable = "local var";
    String function = "function";
    String localFunction = "local function";
    String memberFunction = "method";
    String memberGetAccessor = "getter";
    String memberSetAccessor = "setter";
    String memberVariable = "property";
    String constructorImplementation = "constructor";
    String callSignature = "call";
    String indexSignature = "index";
    String constructSignature = "construct";
    String parameter = "parameter";
    String typeParameter = "type parameter";
    String primitiveType = "primitive type";
    String label = "label";
    String alias = "alias";
    String _const = "const";
    String let = "let";
    String warning = "warning";
  }

  public interface KindModifier {
    String none = "";
    /**
     * staticMember and _static are both "static", so either constant matches the same modifier.
     */
    String staticMember = "static";
    String privateMember = "private";
    String protectedMember = "protected";
    String publicMember = "public";
    String exported = "export";
    String ambient = "declare";
    String _static = "static";
    String readonly = "readonly";

  }
}
