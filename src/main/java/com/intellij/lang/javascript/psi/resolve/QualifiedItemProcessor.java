/*
 * Records how far a qualifier's type is known; it starts at Unknown until a resolve sets it.
 */
package com.intellij.lang.javascript.psi.resolve;

/**
 * A processor of the members of a qualifier's type; resolved tells how far that type is known.
 */
public class QualifiedItemProcessor {
  public enum TypeResolveState { Unknown, Resolved, Undefined }

  public TypeResolveState resolved = TypeResolveState.Unknown;
}
