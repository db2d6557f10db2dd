/*
 * Static resolve helpers. getResolveScope picks TypeScript or script files by name, and getFiles
 * lists them through the file type index; JSClassResolver then scans those files. treeWalkUp
 * drives scope processors from a place outwards. iterateType and processInterfaceMethods walk
 * class hierarchies breadth first with a visited set. The package and MXML helpers return fixed
 * answers.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.psi.tree.TokenSet;

/**
 * Resolve helpers: walks up the scopes, the files a file sees, the members a class inherits, expression types.
 */
public class JSResolveUtil {
  /**
   * iterateType calls process once for each superclass that declares members of the member's name;
   * returning false makes iterateType return false at once.
   */
  public interface OverrideHandler {
    /** The members of the name found in a super type; false stops the walk. */
    boolean process(List<JSPsiElementBase> elements, PsiElement scope, String className);
  }

  /** Hands the methods of a name found in each interface a class implements to process, one interface at a time. */
  public abstract static class CollectMethodsToImplementProcessor {
    private final String myName;
    private final PsiElement myContext;
    /**
     * When true, each interface processed also queues the interfaces it extends.
     */
    private final boolean mySearchSuperInterfaces;

    public CollectMethodsToImplementProcessor(String name, PsiElement context, boolean searchSuperInterfaces) {
      myName = name;
      myContext = context;
      mySearchSuperInterfaces = searchSuperInterfaces;
    }

    /**
     * Receives a fresh processor holding one interface's functions of the name; returning false
     * stops processInterfaceMethods.
     */
    protected abstract boolean process(SinkResolveProcessor processor);
  }

  /** The project's JavaScript and TypeScript files in the scope; a file made from text sees only itself. */
  public static List<PsiFile> getFiles(GlobalSearchScope scope) {
    // A file scope yields its single file without any file type check.
    if (scope instanceof GlobalSearchScope.FileScope) return List.of(((GlobalSearchScope.FileScope)scope).getFile());
    List<PsiFile> files = new ArrayList<>();
    for (FileType type : new FileType[]{JavaScriptFileType.INSTANCE, TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE}) {
      for (VirtualFile file : FileTypeIndex.getFiles(type, scope)) {
        PsiFile psiFile = PsiManager.getInstance(scope.getProject()).findFile(file);
        // Files the PSI manager cannot load are skipped, and files of other types in the scope are
        // never returned.
        if (psiFile != null) files.add(psiFile);
      }
    }
    return files;
  }

  /** The files a name in the element's file may resolve to: TypeScript files for TypeScript, script files else. */
  public static GlobalSearchScope getResolveScope(PsiElement element) {
    // For a copy of a file, getOriginalFile gives the file it was copied from, so the scope is
    // computed for that file.
    PsiFile file = element.getContainingFile().getOriginalFile();
    // Without a virtual file there is nothing to index, so the scope is the file alone and
    // getFiles returns just that file.
    if (file.getVirtualFile() == null || file.getProject() == null) return GlobalSearchScope.fileScope(file);
    boolean typeScript = DialectDetector.isTypeScript(element);
    return new GlobalSearchScope(element.getProject()) {
      @Override
      public boolean contains(VirtualFile file) {
        // Matched on the name only: a.ts, a.d.ts, a.tsx, a.mts and a.cts pass for TypeScript and
        // a.js does not; for other dialects JSFileImpl.isJavaScriptFile decides.
        return typeScript ? file.getName().matches(".*\\.[mc]?tsx?") : JSFileImpl.isJavaScriptFile(file.getName());
      }
    };
  }

  public static PsiElement[] getStubbedChildren(PsiElement element, TokenSet types) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only direct children are checked, in source order; nothing deeper is searched.
      if (types.contains(child.getNode().getElementType())) result.add(child);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  public static JSType getExpressionJSType(JSExpression expression) {
    JSTypeEvaluationResult result = expression == null ? null : JSTypeEvaluator.getExpressionType(expression);
    return result == null ? null : result.getType();
  }

  /**
   * Feeds the processor the declarations of each scope from the place's parent up, stopping after the innermost scope
   * where a resolve processor found the name. A processor of definitions is also fed the assignments to the name before
   * the place.
   */
  public static boolean treeWalkUp(PsiScopeProcessor processor, PsiElement place, PsiElement parent, PsiElement context) {
    PsiElement lastParent = place;
    // lastParent tells each scope which child the walk came from, so a scope can limit what it
    // offers to what that child may see.
    for (PsiElement scope = parent; scope != null; lastParent = scope, scope = scope.getParent()) {
      if (!scope.processDeclarations(processor, ResolveState.initial(), lastParent, place)) return false;
      if (processor instanceof SinkResolveProcessor && ((SinkResolveProcessor<?>)processor).isToProcessDefinitions() &&
          (scope instanceof JSFunction || scope instanceof PsiFile) && !processDefinitions(scope, processor, place)) {
        return false;
      }
      // Leaving the loop after the first scope with results makes an inner declaration shadow
      // outer ones: a local Foo ends the walk before the file's Foo is seen.
      if (processor instanceof ResolveProcessor && !((ResolveProcessor)processor).getResults().isEmpty()) break;
    }
    return true;
  }

  private static boolean processDefinitions(PsiElement parent, PsiScopeProcessor processor, PsiElement place) {
    // Children are visited in order, and the loop stops at the first one starting at or after the
    // place, so only assignments written earlier count.
    for (PsiElement child = parent.getFirstChild(); child != null && child.getTextOffset() < place.getTextOffset(); child = child.getNextSibling()) {
      if (child instanceof JSDefinitionExpression && !processor.execute(child, ResolveState.initial())) return false;
      // The recursion does not enter nested functions, so an assignment inside an inner function
      // is not fed.
      if (!(child instanceof JSFunction) && !processDefinitions(child, processor, place)) return false;
    }
    return true;
  }

  /** The parent that declares the element: its class, or the file or function it stands in. */
  public static PsiElement findParent(PsiElement element) {
    PsiElement parent = element.getParent();
    // For var x = 1 the parent is the var statement, so that statement's own parent is returned.
    return parent instanceof JSVarStatement ? parent.getParent() : parent;
  }

  /** The class `this` or super refers to at the place; with thisContext, none inside a nested function (not an arrow). */
  public static JSClass getClassOfContext(PsiElement place) {
    return getClassOfContext(place, false);
  }

  public static JSClass getClassOfContext(PsiElement place, boolean thisContext) {
    for (PsiElement e = place.getParent(); e != null; e = e.getParent()) {
      if (e instanceof JSClass) return (JSClass)e;
      // A method's parent is the class, so a method does not stop the walk. In class A { m() {
      // function f() { this } } } the result is null with thisContext and A without it.
      if (thisContext && e instanceof JSFunction && !(e.getParent() instanceof JSClass) && JSPsiImplUtils.isArrowFunction((JSFunction)e) == null) return null;
    }
    return null;
  }

  /** Inside a static member. */
  public static boolean calculateStaticFromContext(PsiElement place) {
    for (PsiElement e = place; e != null && !(e instanceof JSClass); e = e.getParent()) {
      if (e.getParent() instanceof JSClass && e instanceof JSAttributeListOwner) {
        JSAttributeList list = ((JSAttributeListOwner)e).getAttributeList();
        // The first ancestor that is a direct member of a class decides: a function nested in a
        // static method counts as static, and a member without an attribute list does not.
        return list != null && list.hasModifier(JSAttributeList.ModifierType.STATIC);
      }
    }
    return false;
  }

  /** The class a member's overridden members are looked for from. */
  public static String getQNameToStartHierarchySearch(JSPsiElementBase member) {
    JSClass jsClass = JSUtils.getMemberContainingClass(member);
    return jsClass == null ? null : jsClass.getQualifiedName();
  }

  /**
   * Walks the superclasses of the named class, breadth first; a super that has members of the member's name is handed to
   * the handler and not walked further up.
   */
  public static boolean iterateType(JSPsiElementBase member, PsiElement scope, String qName, OverrideHandler handler) {
    Deque<JSClass> queue = new ArrayDeque<>();
    Set<JSClass> visited = new HashSet<>();
    // When the scope is the class of that name it is used directly; otherwise every class of the
    // name in the scope's resolve scope seeds the queue with its superclasses.
    for (JSClass jsClass : scope instanceof JSClass && qName.equals(((JSClass)scope).getQualifiedName()) ? List.of((JSClass)scope)
                                                                                                         : JSClassResolver.findByQualifiedName(qName, getResolveScope(scope))) {
      queue.addAll(Arrays.asList(jsClass.getSuperClasses()));
    }
    while (!queue.isEmpty()) {
      JSClass superClass = queue.remove();
      // The visited set makes a class reached through two paths, or through a cyclic hierarchy, be
      // handled once.
      if (!visited.add(superClass)) continue;
      List<JSPsiElementBase> elements = new ArrayList<>();
      for (JSElement element : superClass.getMembers()) {
        // Members are matched by name only, whatever their kind, so member must have a name.
        if (element instanceof JSPsiElementBase && member.getName().equals(((JSPsiElementBase)element).getName())) elements.add((JSPsiElementBase)element);
      }
      // Only supers without a match are walked further, so the handler gets the nearest
      // declarations on each path.
      if (elements.isEmpty()) queue.addAll(Arrays.asList(superClass.getSuperClasses()));
      else if (!handler.process(elements, superClass, superClass.getQualifiedName())) return false;
    }
    return true;
  }

  /** The interfaces the class and its superclasses implement (and, if asked, the interfaces those extend). */
  public static void processInterfaceMethods(JSClass jsClass, CollectMethodsToImplementProcessor processor) {
    Deque<JSClass> queue = new ArrayDeque<>();
    Set<JSClass> visited = new HashSet<>();
    // Only the first superclass is followed up the chain; the visited set ends the loop if the
    // chain comes back to a class already seen.
    for (JSClass c = jsClass; c != null && visited.add(c); c = ArrayUtil.getFirstElement(c.getSuperClasses())) {
      queue.addAll(Arrays.asList(c.getImplementedInterfaces()));
    }
    while (!queue.isEmpty()) {
      JSClass anInterface = queue.remove();
      // Classes and interfaces share one visited set, so an interface reached twice is processed
      // once.
      if (!visited.add(anInterface)) continue;
      SinkResolveProcessor<ResolveResultSink> sink = new SinkResolveProcessor<>(processor.myName, new ResolveResultSink(processor.myContext, processor.myName));
      for (JSFunction function : anInterface.getFunctions()) sink.execute(function, ResolveState.initial());
      // A false from the processor ends the whole walk, and the remaining interfaces are not
      // processed.
      if (!processor.process(sink)) return;
      if (processor.mySearchSuperInterfaces) queue.addAll(Arrays.asList(anInterface.getSuperClasses()));
    }
  }

  public static boolean isObjectClass(JSClass jsClass) {
    return "Object".equals(jsClass.getQualifiedName());
  }

  /** There are no packages in JavaScript and TypeScript, so everything is in the current one. */
  public static boolean isAccessibleFromCurrentPackage(JSFunction function, JSClass place) {
    return true;
  }

  public static String findPackageStatementQualifier(PsiElement place) {
    return null;
  }

  /** MXML (Flex) files do not exist here. */
  public static String findPackageForMxml(PsiElement place) {
    return null;
  }

  public static JSClass getClassFromTagNameInMxml(PsiElement tag) {
    return null;
  }

  public static String getTypeFromTagNameInMxml(PsiElement element) {
    return null;
  }

  public static boolean isInPlaceWhereTypeCanBeDuringCompletion(JSReferenceExpression reference) {
    return false;
  }

  /** A reference written where a type is expected (`let x: Foo`, `implements Foo`). */
  public static boolean isExprInStrictTypeContext(JSReferenceExpression expression) {
    PsiElement parent = expression.getParent();
    // The parent's element type name must be exactly TypeReference, ExpressionWithTypeArguments or
    // TypeQuery; any other parent, or none, gives false.
    return parent != null && parent.getNode().getElementType().toString().matches("TypeReference|ExpressionWithTypeArguments|TypeQuery");
  }

  public static boolean isExprInTypeContext(JSReferenceExpression reference) {
    return isExprInStrictTypeContext(reference);
  }

  public static JSExpression getRealRefExprQualifier(JSReferenceExpression reference) {
    return reference.getQualifier();
  }

  /** The qualifier's dotted name, the namespace completion looks in. */
  public static JSSymbolNamespace buildNamespaceForQualifier(JSExpression qualifier) {
    // Only a reference expression qualifier is named: a call qualifier, as in f().x, gives null,
    // as does a reference that getAccurateReferenceName cannot name.
    JSQualifiedName name = qualifier instanceof JSReferenceExpression ? JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)qualifier) : null;
    return name == null ? null : new JSSymbolNamespaceImpl(name, JSContext.UNKNOWN, false, false);
  }

  /** The parameter the argument is passed to. */
  public static JSParameterItem findParameterForUsedArgument(JSExpression argument, JSArgumentList arguments) {
    JSExpression callee = arguments.getParent() instanceof JSCallExpression ? ((JSCallExpression)arguments.getParent()).getMethodExpression() : null;
    JSFunctionItem function = callee instanceof JSReferenceExpression ? JSPsiImplUtils.calculatePossibleFunction(((JSReferenceExpression)callee).resolve()) : null;
    int index = Arrays.asList(arguments.getArguments()).indexOf(argument);
    // For f(a, b) with b as the argument the index is 1: a two-parameter f gives its second
    // parameter, while a one-parameter f gives null, as does a callee that is not a resolvable
    // reference.
    return function == null || index < 0 || index >= function.getParameters().length ? null : function.getParameters()[index];
  }

  /** The type a setter takes: its parameter's. */
  public static JSType getTypeFromSetAccessor(JSFunction setter) {
    JSParameter[] parameters = setter.getParameters();
    // Only the first parameter is read; a setter without parameters gives null.
    return parameters.length == 0 ? null : parameters[0].getType();
  }

  /** What module.exports is set to at the file's top level, else the file. */
  public static PsiElement getExportedElement(JSFile file) {
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      JSExpression e = child instanceof JSExpressionStatement ? ((JSExpressionStatement)child).getExpression() : null;
      // Only top-level expression statements are checked, and the first whose left side reads
      // exactly module.exports wins; exports.x = ... does not match.
      if (e instanceof JSAssignmentExpression && ((JSAssignmentExpression)e).getLOperand().textMatches("module.exports")) return ((JSAssignmentExpression)e).getROperand();
    }
    return file;
  }

  /** The file a require('m') call loads. */
  public static Collection<PsiElement> findReferencedModulesIfRequireCall(JSCallExpression call) {
    List<PsiElement> modules = new ArrayList<>();
    // Only the first argument's references are resolved, and only for a require call; other calls
    // and unresolved references add nothing.
    for (PsiReference reference : call.isRequireCall() ? call.getArguments()[0].getReferences() : PsiReference.EMPTY_ARRAY) {
      ContainerUtil.addIfNotNull(modules, reference.resolve());
    }
    return modules;
  }
}
