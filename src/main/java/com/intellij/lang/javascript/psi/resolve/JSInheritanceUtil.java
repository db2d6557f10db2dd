/*
 * Answers inheritance questions about JavaScript classes and their members: which members a member
 * overrides or implements, which classes lie above or below a class, and which members still need
 * overriding. Upward walks go through JSResolveUtil.iterateType and keep a set of visited class
 * names. Downward walks use the class and function search helpers. Most walkers take a Processor
 * whose false result stops the walk, and they pass that false back to the caller. isParentClass
 * runs its check inside withEnforcedScope, which puts a search scope in a thread-local for the
 * length of the call; CacheByEnforcedResolveScope reads that scope to pick its cache entry.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSSuperClassIndex;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.search.JSClassSearch;
import com.intellij.lang.javascript.search.JSFunctionsSearch;
import com.intellij.lang.javascript.validation.FunctionCollector;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Function;
import com.intellij.util.PairFunction;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSInheritanceUtil
{
    /**
     * Holds the scope set by withEnforcedScope for the current thread; it is null whenever no such
     * call is running.
     */
    private static final ThreadLocal<GlobalSearchScope> ourEnforcedScope = new ThreadLocal<GlobalSearchScope>();

    /**
     * Starts an upward walk with an empty set of visited class names, so each class in the
     * hierarchy is handed to the processor at most once.
     */
    public static <T extends JSPsiElementBase> boolean iterateOverriddenMembersUp(@NotNull JSPsiElementBase method, boolean recursive, final PairFunction<List<T>, String, Boolean> methodsProcessor, boolean onlyFunctions)
    {
        final Set<String> visitedTypes = new THashSet<String>();
        return iterateOverriddenMembersUp(method, recursive, methodsProcessor, visitedTypes, onlyFunctions);
    }

    private static <T extends JSPsiElementBase> boolean iterateOverriddenMembersUp(@NotNull JSPsiElementBase method, boolean recursive,  final PairFunction<List<T>, String, Boolean> methodsProcessor, final Set<String> visitedTypes, final boolean onlyFunctions)
    {
        // Both names must be non-null for a walk; otherwise the method reports true without
        // calling the processor.
        String qName = JSResolveUtil.getQNameToStartHierarchySearch(method);
        String methodName = method.getName();

        if (qName != null && methodName != null)
        {
            PsiElement parent = JSResolveUtil.findParent(method);
            // If the start name ends with the member's own name, the element is treated as a
            // top-level declaration and not a class member, and nothing is walked. For example, a
            // start name "a.b.foo" with member name "foo" returns true at once.
            final boolean nodeIsMember = !(qName.endsWith(methodName));

            if (!nodeIsMember) return true;

            // The class is used as the lookup context when it is the direct parent; otherwise the
            // containing file is used.
            return JSResolveUtil.iterateType(method, parent instanceof JSClass ? parent : method.getContainingFile(), qName, new JSResolveUtil.OverrideHandler() {
                public boolean process(@NotNull List<JSPsiElementBase> elements, final PsiElement scope, String className)
                {
                    // A class name already in the set ends this callback with true, which also
                    // stops repeated visits when the hierarchy has a cycle.
                    if (!visitedTypes.add(className)) return true;

                    List<T> results = new ArrayList<T>(elements.size());
                    for(PsiElement element : elements) {
                      results.add((T)element);
                    }
                    // A false from the processor ends the whole walk with false, including any
                    // recursive levels above this one.
                    if (!methodsProcessor.fun(results, className)) return false;
                    if (recursive) {
                        for(PsiElement element:elements) {
                            // With onlyFunctions set, elements that are not JSFunctionItem
                            // (fields, for example) are reported but not walked any further.
                            if (onlyFunctions && !(element instanceof JSFunctionItem)) continue;

                            if (!iterateOverriddenMembersUp((JSPsiElementBase)element, true, methodsProcessor, visitedTypes, onlyFunctions)) return false;
                        }
                    }
                    return true;
                }
            });
        }
        return true;
    }

    public static boolean iterateOverriddenMethodsUp(@NotNull JSFunction method, final Processor<JSFunction> methodsProcessor)
    {
        // Passes only the first element of each list to the processor. An empty list, or a first
        // element that is not a JSFunction, makes the callback return false, which also ends the
        // walk with false.
        return iterateOverriddenMembersUp(method, true, (jsNamedElements, s) -> {
            if (!jsNamedElements.isEmpty() && jsNamedElements.get(0) instanceof JSFunction) {
                if (!methodsProcessor.process((JSFunction)jsNamedElements.get(0))) return false;
                return true;
            }
            return false;
        }, true);

    }

    /**
     * Collects the interface methods that this function implements from the interfaces of its
     * class. Constructors, static functions and functions with no attribute list return an empty
     * list, because canHaveSuperMethod rejects them.
     */
    public static Collection<JSFunction> findImplementedMethods(final JSFunction implementingFunction) {
        if (!canHaveSuperMethod(implementingFunction)) {
          return Collections.emptyList();
        }
        PsiElement clazz = JSResolveUtil.findParent(implementingFunction);

        if (!(clazz instanceof JSClass)) {
          return Collections.emptyList();
        }

        // A HashSet, so an interface method that is reached through more than one path is listed
        // only once.
        Collection<PsiElement> results = new HashSet<PsiElement>();
        JSResolveUtil.processInterfaceMethods((JSClass)clazz, new JSResolveUtil.CollectMethodsToImplementProcessor(implementingFunction.getName(), implementingFunction, true){
          protected boolean process(SinkResolveProcessor processor) {
            results
              .addAll(processor.getResults());
            return true;
          }
        });
        List<JSFunction> functions = new ArrayList<JSFunction>(results.size());
        for(PsiElement element:results) {
          functions.add((JSFunction)element);
        }
        return functions;
    }

    @NotNull
    public static Collection<JSPsiElementBase> findNearestOverriddenMembers(JSPsiElementBase method, boolean onlyFunctions) {
        final Collection<JSPsiElementBase> result = new THashSet<JSPsiElementBase>();

        // With recursive set to false, the result holds only the members that iterateType reports
        // for this member, not the members those override in turn.
        iterateOverriddenMembersUp(method, false, (functions, s) -> {
            result.addAll(functions);
            return true;
        }, onlyFunctions);

        return result;
    }

    public static boolean processNearestOverriddenMethods(JSFunctionItem method, final Processor<JSFunction> processor) {
        // Records whether the caller's processor stopped the walk, and reports only that, not the
        // walk's own return value.
        final Ref<Boolean> result = Ref.create(Boolean.TRUE);
        iterateOverriddenMembersUp(method, false, (List<JSPsiElementBase> functions, String s) -> {
          for(final JSPsiElementBase function: functions) {
            final JSFunction overridden = JSPsiImplUtils.getPossibleFunction(function);
            if (!processor.process(overridden)) {
              result.set(Boolean.FALSE);
              return false;
            }
          }
          return true;
        }, true);
        return result.get().booleanValue();
    }

    @Nullable
    public static JSClass findSomeDeclaringClass(@NotNull JSFunction method) {
        // Takes the first class in the insertion order of findDeclaringClassesMap, or null if no
        // top method sits directly in a class.
        return ContainerUtil.getFirstItem(findDeclaringClasses(method), null);
    }

    public static Map<JSClass, JSFunction> findDeclaringClassesMap(@NotNull JSFunction method) {
        // A linked map keeps classes in the order that findTopMethods returned them. If two top
        // methods share a class, the later one replaces the earlier one.
        final Map<JSClass, JSFunction> result = ContainerUtil.newLinkedHashMap();
        final Collection<JSFunction> topMethods = findTopMethods(method);
        for (JSFunction topMethod : topMethods) {
            PsiElement parent = JSResolveUtil.findParent(topMethod);
            if (parent instanceof JSClass) {
                result.put((JSClass) parent, topMethod);
            }
        }
        return result;
    }

    public static Collection<JSClass> findDeclaringClasses(@NotNull JSFunction method) {
        return findDeclaringClassesMap(method).keySet();
    }

    /**
     * Climbs to the highest overridden method. If that method implements interface methods, those
     * are returned in its place. Otherwise the result is the single highest method, which is the
     * input itself when it overrides nothing.
     */
    public static Collection<JSFunction> findTopMethods(@NotNull JSFunction method) {
        JSFunction currentMethod = method;
        JSFunction topParent = findTopOverriddenMethod(method);
        if (topParent != null) {
            currentMethod = topParent;
        }
        final Collection<JSFunction> implementedFunctions = JSInheritanceUtil.findImplementedMethods(currentMethod);
        if (!implementedFunctions.isEmpty()) {
            return implementedFunctions;
        }
        return Collections.singletonList(currentMethod);
    }

    @Nullable
    public static JSFunction findTopOverriddenMethod(@NotNull JSFunction method) {
        final Ref<JSFunction> result = new Ref<JSFunction>();
        iterateOverriddenMethodsUp(method, new Processor<JSFunction>() {
            @Override
            public boolean process(JSFunction function) {
                // Overwrites the value on every call, so the result is the last function the
                // upward walk reports, or null when it reports none.
                result.set(function);
                return true;
            }
        });
        return result.get();
    }

    public static Collection<JSClass> findAllParentsForClass(@NotNull JSClass clazz, boolean includeNotProject)
    {
        final HashSet<JSClass> supers = new HashSet<JSClass>();
        findAllParentsForClass(clazz, supers, includeNotProject);
        return supers;
    }

    /**
     * Adds every ancestor of the class to the result, depth-first, through recursion over
     * getSupers. Ancestors outside the project are skipped unless includeNotProject is set.
     * Duplicates and the class itself are also skipped, and that is what stops the recursion on
     * cyclic hierarchies.
     */
    public static void findAllParentsForClass(@NotNull JSClass clazz, @NotNull Collection<JSClass> result, boolean includeNotProject)
    {
        for(JSClass superClass : clazz.getSupers())
        {
            if ((includeNotProject || clazz.getManager().isInProject(superClass)) && !superClass.isEquivalentTo(clazz) && !JSPsiImplUtils.containsEquivalent(result, superClass))
            {
                // The Object class is added without recursion. An interface never gets it.
                if (!JSResolveUtil.isObjectClass(superClass))
                {
                    result.add(superClass);
                    findAllParentsForClass(superClass, result, includeNotProject);
                }
                else if (!clazz.isInterface())
                {
                    result.add(superClass);
                }
            }
        }
    }

    /**
     * A method can be overridden unless it is a constructor or is static, final or private. A
     * method with no attribute list can be overridden.
     */
    public static boolean canBeSuperMethod(@NotNull final JSFunction method) {
        return !(method.isConstructor()) && canBeSuperMethod(method.getAttributeList());
    }

    public static boolean canBeSuperMethod(@Nullable final JSAttributeList methodAttributeList) {
        if (methodAttributeList != null) {
            if (methodAttributeList .hasModifier(JSAttributeList.ModifierType.STATIC) ||
                    methodAttributeList .hasModifier(JSAttributeList.ModifierType.FINAL) ||
                    methodAttributeList .getAccessType() == JSAttributeList.AccessType.PRIVATE) {
                return false;
            }
        }
        return true;
    }

    public static boolean canHaveSuperMethod(@NotNull final JSFunction method) {
        return !(method.isConstructor()) && canHaveSuperMethod(method.getAttributeList());
    }

    /**
     * Unlike canBeSuperMethod, a null attribute list gives false here, and only static is
     * excluded. A private or final method can still have a super method.
     */
    public static boolean canHaveSuperMethod(@Nullable final JSAttributeList methodAttributeList) {
        if (methodAttributeList != null) {
            return !methodAttributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
        }
        return false;
    }

  @Nullable
  public static JSClass findNearestBaseClass(JSClass clazz, boolean includeNonProject) {
    JSClass superClass = null;
    final JSClass[] supers = clazz.getSupers();
    if (supers.length > 0) {
      JSClass firstSuper = supers[0];
      if (JSResolveUtil.isObjectClass(firstSuper) && supers.length > 1) {
        firstSuper = supers[1];
      }
      if (includeNonProject || firstSuper.getManager().isInProject(firstSuper)) {
        superClass = firstSuper;
      } else {
        superClass = null;
      }
    }
    return superClass;
  }

  /**
   * A member of superClass itself counts only when allowSuperClass is set. Any other class must be
   * a strict descendant of superClass.
   */
  public static boolean isMemberOfSubclass(JSClass superClass, JSElement classMember, boolean allowSuperClass) {
    final JSClass memberClass = JSUtils.getMemberContainingClass(classMember);
    if (memberClass == null) return false;
    if (superClass.isEquivalentTo(memberClass)) return allowSuperClass;
    return isParentClass(memberClass, superClass);
  }

  public static Collection<JSClass> findDirectSubClasses(JSClass jsClass, final boolean skipSubInterfaces) {
    List<JSClass> result = new ArrayList<JSClass>();
    // Searches class inheritors unless the class is an interface and sub-interfaces are to be
    // skipped. Duplicates are removed by equivalence, not by identity.
    if (!jsClass.isInterface() || !skipSubInterfaces) {
      JSClassSearch.searchClassInheritors(jsClass, false).forEach(candidate -> {
        if (!JSPsiImplUtils.containsEquivalent(result, candidate)) {
          result.add(candidate);
        }
        return true;
      });
    }
    if (jsClass.isInterface()) {
      JSClassSearch.searchInterfaceImplementations(jsClass, false).forEach(candidate -> {
        // With skipSubInterfaces set, every implementation is accepted. Otherwise a candidate must
        // list the interface among its own direct supers, so classes that implement it only
        // through another type are left out.
        if (skipSubInterfaces || JSPsiImplUtils.containsEquivalent(candidate.getSupers(), jsClass)) {
          if (!JSPsiImplUtils.containsEquivalent(result, candidate)) {
            result.add(candidate);
          }
        }
        return true;
      });
    }

    return result;
  }

  public static boolean isParentClass(@NotNull JSClass clazz, @NotNull final JSClass parentClass, boolean strict) {
    return isParentClass(clazz, parentClass, strict, JSResolveUtil.getResolveScope(clazz));
  }

  public static boolean isParentClass(@NotNull final JSClass clazz, @NotNull final JSClass parentClass, boolean strict, @Nullable PsiElement context) {
    return isParentClass(clazz, parentClass, strict, JSResolveUtil.getResolveScope((context != null) ? context : clazz));
  }

  /**
   * A class counts as its own parent only when strict is false. The ancestor check runs with the
   * given scope enforced, so caches built on CacheByEnforcedResolveScope resolve supers against
   * that scope during the check.
   */
  public static boolean isParentClass(@NotNull final JSClass clazz, @NotNull final JSClass parentClass, boolean strict, @NotNull GlobalSearchScope resolveScope) {
    if (!strict && clazz.isEquivalentTo(parentClass)) {
      return true;
    }

    return withEnforcedScope(() -> {
      return checkClassHasParentOfAnotherOne(clazz, parentClass, new THashSet<JSClass>());
    }, resolveScope);
  }

  public static boolean isParentClass(@NotNull JSClass clazz, @NotNull final JSClass parentClass) {
    return isParentClass(clazz, parentClass, true);
  }

  @Nullable
  public static JSFunction findMethodInClass(final JSFunction pattern, final JSClass aClass, boolean lookInSupers) {
    if (pattern == null) return null;
    final JSFunction method = aClass.findFunctionByNameAndKind(pattern.getName(), pattern.getKind());
    if (method != null) return method;

    if (lookInSupers && canHaveSuperMethod(pattern)) {
      final Ref<JSFunction> result = new Ref<JSFunction>();
      JSResolveUtil.iterateType(pattern, aClass, aClass.getQualifiedName(), new JSResolveUtil.OverrideHandler() {
        public boolean process(@NotNull List<JSPsiElementBase> elements, PsiElement scope, String className) {
          result.set((JSFunction)elements.iterator().next());
          return false;
        }
      });
      return result.get();
    }
    return null;
  }

  /**
   * The processor stops at the first related function, so processHierarchy returns false exactly
   * when some implemented, overridden or overriding function exists.
   */
  public static boolean participatesInHierarchy(JSFunction fun) {
    return !processHierarchy(fun, new Processor<JSFunction>() {
        @Override
        public boolean process(JSFunction jsFunction) {
            return false;
        }
    });
  }

  /**
   * Functions outside a class are not processed and give true. For the rest, the order is:
   * implemented interface methods, then overridden methods upward, then overriding and
   * implementing functions downward. Any false stops the walk.
   */
  public static boolean processHierarchy(@NotNull JSFunction fun, Processor<JSFunction> processor) {
    if (JSUtils.getMemberContainingClass(fun) == null) return true;
    if (!ContainerUtil.process(findImplementedMethods(fun), processor)) return false;
    if (!JSInheritanceUtil.iterateOverriddenMethodsUp(fun, processor)) return false;
    if (!iterateMethodsDown(fun, processor)) return false;
    return true;
  }

  public static boolean iterateMethodsDown(@NotNull JSFunction fun, Processor<JSFunction> processor) {
    return iterateMethodsDown(fun, processor, false);
  }
  public static boolean iterateMethodsDown(@NotNull JSFunction fun, Processor<JSFunction> processor, boolean checkOverrideModifier) {
    // With checkOverrideModifier set, overriding functions without the override modifier are
    // passed over without stopping the search. Implementing functions below still go to the
    // unfiltered processor.
    Processor<JSFunction> p = !checkOverrideModifier ? processor : jsFunction -> {
      final JSAttributeList attributeList = jsFunction.getAttributeList();
      if(attributeList == null || !attributeList.hasModifier(JSAttributeList.ModifierType.OVERRIDE)) return true;
      return processor.process(jsFunction);
    };
    if (!JSFunctionsSearch.searchOverridingFunctions(fun, true).forEach(p)) return false;
    if (!JSFunctionsSearch.searchImplementingFunctions(fun, true).forEach(processor)) return false; 
    return true;
  }

  public static boolean hasSuperMethods(JSFunction method) {
      // The processor stops at the first element found, so any overridden member makes this true.
      // A member that is not a function stops the walk too.
      return !iterateOverriddenMethodsUp(method, function -> false);
  }

  public static Collection<JSFunction> collectFunctionsToOverride(final JSClass clazz) {
    // Interfaces give an empty list. For classes, the functions visible in all superclasses are
    // gathered, then every function that the class declares itself is struck out by name and kind.
    if (clazz.isInterface()) return Collections.emptyList();
    FunctionCollector functionsToOverride = null;

    // Applies the same static, final and private rule as canBeSuperMethod, and also requires the
    // function to be accessible from the class's package.
    final Function<JSFunction, Boolean> functionFilter = function -> {
      JSAttributeList attributeList = function.getAttributeList();        

      if (attributeList != null &&
          (attributeList.hasModifier(JSAttributeList.ModifierType.STATIC) ||
           attributeList.hasModifier(JSAttributeList.ModifierType.FINAL) ||
           attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE)
        ) {
        return Boolean.FALSE;
      }
      return JSResolveUtil.isAccessibleFromCurrentPackage(function, clazz);
    };

    for (JSClass superClazz : clazz.getSuperClasses()) {
      // The collector is null until the first superclass creates it, and each later superclass
      // adds to the same one.
      functionsToOverride = FunctionCollector.collectAllVisibleClassFunctions(superClazz, functionsToOverride, functionFilter);
    }

    final FunctionCollector functionsToOverrideF = functionsToOverride;
    final ResolveProcessor collectOwnFunctions = new ResolveProcessor(null, clazz) {
      {
        // Visits only the class's own members, with hierarchy processing turned off, so inherited
        // functions are not removed.
        setToProcessMembers(true);
        setToProcessHierarchy(false);
        setLocalResolve(true);
      }

      public boolean execute(@NotNull final PsiElement element, @NotNull final ResolveState state) {
        if (element instanceof JSFunction) {
          final JSFunction function = (JSFunction)element;

          if (!function.isConstructor()) {
            // With no superclasses there is no collector, so there is nothing to remove.
            if (functionsToOverrideF == null) return true;
            functionsToOverrideF.removeFunctionByNameAndKind(function.getName(), function.getKind());
          }
        }
        return true;
      }
    };

    // With no superclasses the collector is still null, and an empty list is returned.
    clazz.processDeclarations(collectOwnFunctions, ResolveState.initial(), clazz, clazz);
    return functionsToOverride != null ? functionsToOverride.getFunctions() : Collections.<JSFunction>emptyList();
  }

  public static Collection<JSCallExpression> findSuperConstructorCalls(final JSFunction constructor) {
      final JSClass clazz = JSUtils.getMemberContainingClass(constructor);
      return clazz != null ? findSuperConstructorCalls(clazz) : Collections.<JSCallExpression>emptyList();
  }

  /**
   * Gathers at most one super call from the constructor of each direct subclass. Sub-interfaces
   * are skipped because they have no constructors. The processor always returns true, so the loop
   * never breaks early.
   */
  public static Collection<JSCallExpression> findSuperConstructorCalls(@NotNull JSClass clazz) {
    Collection<JSCallExpression> result = new ArrayList<JSCallExpression>();
    Processor<JSCallExpression> p = call -> {
      result.add(call);
      return true;
    };
    for(JSClass subClass:findDirectSubClasses(clazz, true)) {
      if (!processSuperCallsIn(subClass, p)) break;
    }
    return result;
  }

  public static boolean processSuperCallsIn(JSClass subClass, Processor<JSCallExpression> processor) {
    final JSFunction subClassConstructor = subClass.getConstructor();
    if (subClassConstructor != null) {
        final SuperCallSearcher superCallSearcher = new SuperCallSearcher();
        subClassConstructor.accept(superCallSearcher);
        // A subclass with no constructor, or with a constructor that has no super call, is skipped
        // and does not stop the loop.
        if (superCallSearcher.myResult != null && !processor.process(superCallSearcher.myResult)) return false;
    }
    return true;
  }

  /**
   * Walks a constructor body and keeps the last call it reaches whose callee is super, so only one
   * call is reported per constructor.
   */
  private static class SuperCallSearcher extends JSRecursiveElementVisitor {
    private JSCallExpression myResult;

    public void visitJSCallExpression(final JSCallExpression node) {
      if (node.getMethodExpression() instanceof JSSuperExpression) {
        myResult = node;
      }
    }
  }

  public static enum SearchedMemberType {
    Fields, Methods, FieldsAndMethods
  }

  @Nullable
  public static JSQualifiedNamedElement findMember(final String name,
                                                   final JSClass jsClass,
                                                   final SearchedMemberType searchedMemberType,
                                                   @Nullable final JSFunction.FunctionKind limitByFunctionKind,
                                                   final boolean lookInSupers) {
    // A real visited set is needed only when supers are searched. Otherwise an empty set is
    // passed, and nothing is ever added to it.
    return findMember(name, jsClass, searchedMemberType, limitByFunctionKind, lookInSupers, (lookInSupers) ? new THashSet<JSClass>() : Collections.<JSClass>emptySet());
  }

  @Nullable
  private static JSQualifiedNamedElement findMember(final String name,
                                                    final JSClass jsClass,
                                                    final SearchedMemberType memberType,
                                                    @Nullable final JSFunction.FunctionKind limitByFunctionKind,
                                                    final boolean lookInSupers,
                                                    Set<JSClass> visited) {
    // Fields are checked before methods, so with FieldsAndMethods a field wins over a method of
    // the same name in the same class. A null function kind matches a function of any kind.
    if (visited.contains(jsClass)) return null;

    if (memberType == SearchedMemberType.Fields || memberType == SearchedMemberType.FieldsAndMethods) {
      final JSVariable field = jsClass.findFieldByName(name);
      if (field != null) return field;
    }
    if (memberType == SearchedMemberType.Methods || memberType == SearchedMemberType.FieldsAndMethods) {
      final JSFunction function = limitByFunctionKind == null ? jsClass.findFunctionByName(name):jsClass.findFunctionByNameAndKind(name, limitByFunctionKind);
      if (function != null) return function;
    }
    if (lookInSupers) {
      // The class is marked before its superclasses are searched, so a cycle returns null instead
      // of recursing forever. The search is depth-first, and the first match along the first
      // superclass chain wins.
      visited.add(jsClass);
      for (JSClass superClass : jsClass.getSuperClasses()) {
        final JSQualifiedNamedElement inSuper = findMember(name, superClass, memberType, limitByFunctionKind, lookInSupers, visited);
        if (inSuper != null) return inSuper;
      }
    }
    return null;
  }

  /**
   * A depth-first search for parent among the supers of aClass. A class that has already been seen
   * gives false, so cyclic hierarchies end.
   */
  private static boolean checkClassHasParentOfAnotherOne(final JSClass aClass, final JSClass parent, Set<JSClass> visited) {
    if (visited.contains(aClass)) return false;
    for(JSClass superClazz:aClass.getSupers()) {
      if (superClazz.isEquivalentTo(parent)) return true;
      // The class is marked only once the loop reaches a super that is not the target, so a class
      // with no supers is never marked.
      visited.add(aClass);
      if (checkClassHasParentOfAnotherOne(superClazz, parent, visited)) return true;
    }
    return false;
  }

  /**
   * Only one enforced scope can be active per thread: the assertion fails on a nested call when
   * assertions are on. The finally block clears the scope even if the computation throws.
   */
  public static <T> T withEnforcedScope(Computable<T> r, GlobalSearchScope scope) {
    assert getEnforcedScope() == null;
    ourEnforcedScope.set(scope);
    try {
        return r.compute();
    } finally {
        ourEnforcedScope.set(null);
    }
  }

  /**
   * Caches one value per enforced scope for each instance. The marker stands for "no scope
   * enforced", because the map needs a non-null key.
   */
  public static abstract class CacheByEnforcedResolveScope<T> {
    /**
     * A scope that contains no files and ranks all files equal. It is used only as a map key.
     */
    private static class NoEnforcedScopeMarker extends GlobalSearchScope {
          @Override
          public boolean contains(@NotNull VirtualFile file) {
              return false;
          }

          @Override
          public int compare(@NotNull VirtualFile file1, @NotNull VirtualFile file2) {
              return 0;
          }

          @Override
          public boolean isSearchInModuleContent(@NotNull Module aModule) {
              return false;
          }

          @Override
          public boolean isSearchInLibraries() {
              return false;
          }
      }

    private static final GlobalSearchScope NO_ENFORCED_SCOPE_MARKER = new NoEnforcedScopeMarker();

    private final Map<GlobalSearchScope,T> myCache = ContainerUtil.newConcurrentMap();

    public T compute() {
        final GlobalSearchScope enforcedScope = getEnforcedScope();

        final GlobalSearchScope key = enforcedScope != null ? enforcedScope : NO_ENFORCED_SCOPE_MARKER;

        // Reading and storing are separate steps, so two threads may both compute the same entry.
        // The one that stores last keeps its value.
        T value = myCache.get(key);
        if (value == null) {
            // The real scope is passed, so when no scope is enforced, the subclass sees null and
            // not the marker.
            value = computeForScope(enforcedScope);
            myCache.put(key, value);
        }

        return value;
    }

    protected abstract T computeForScope(@Nullable GlobalSearchScope scope);
  }

  public static GlobalSearchScope getEnforcedScope() {
    return ourEnforcedScope.get();
  }

  @Nullable
  public static JSParameter findMatchedSuperParameter(JSParameter parameter, final JSFunction function) {
    int index = Integer.MAX_VALUE;
    final JSParameter[] parameters = function.getParameterVariables();

    for(int i = 0; i < parameters.length; ++i) {
      if (parameters[i] == parameter) {
        index = i;
        break;
      }
    }

    final int parameterIndex = index;
    final Ref<JSParameter> matchedSuperParameter = Ref.create(null);

    processNearestOverriddenMethods(function, overridden -> {
      if (overridden != null) {
        final JSParameter[] overriddenParameters = overridden.getParameterVariables();
        if (parameterIndex < overriddenParameters.length) {
          matchedSuperParameter.set(overriddenParameters[parameterIndex]);
          // Returning false stops the search once the first match is found.
          return false;
        }
      }

      return true;
    });

    return matchedSuperParameter.get();
  }

  /**
   * Starts from each top method and walks down. The unique processor makes sure that a function
   * reachable from several top methods is handed to the caller only once.
   */
  public static boolean iterateAllMethodsInHierarchy(JSFunction function, Processor<JSFunction> processor) {
    final CommonProcessors.UniqueProcessor<JSFunction> uniqueProcessor = new CommonProcessors.UniqueProcessor<JSFunction>(processor);
    for(JSFunction topMethod: findTopMethods(function)) {
      if (!uniqueProcessor.process(topMethod) || !iterateMethodsDown(topMethod, uniqueProcessor)) return false;
    }
    return true;
  }

  public static boolean isParentClass(@NotNull final String className, @NotNull final String parentClassName, @NotNull final PsiElement context) {
    // processElements stops, and returns false, at the first class indexed under parentClassName (a
    // class extending it) whose qualified name equals className. The negation turns that into true.
    return !StubIndex.getInstance().processElements(JSSuperClassIndex.KEY, parentClassName, context.getProject(), JSResolveUtil.getResolveScope(context), JSClass.class, element -> !className.equals(element.getQualifiedName()));
  }
}
