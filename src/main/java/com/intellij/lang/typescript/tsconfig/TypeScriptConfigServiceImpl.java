/*
 * Decides, for one project, whether a file may see another under the tsconfig.json files found in
 * project scope, and caches each answer per file pair. The config list lives in a cached value
 * that is rebuilt whenever any tsconfig PsiFile or the file-system structure tracker changes; each
 * rebuild bumps a modification tracker and queues the optional library updater. isAccessible
 * memoizes isAccessibleImpl, which consults the memoized getConfigInclude and, as its last rule,
 * walks the file-include graph breadth-first looking for an including file that a config accepts.
 * Both memo maps are discarded whenever the type invalidation dependency changes.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.lang.typescript.TypeScriptSettings;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.include.FileIncludeManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConfigServiceImpl implements TypeScriptConfigService {
  public static final Logger LOGGER = Logger.getInstance(TypeScriptConfigService.class);
  /**
   * toConfig returns null for probable library files, and ContainerUtil.mapNotNull drops those
   * nulls from the config list.
   */
  private static final Function<PsiFile, TypeScriptConfig> MAP_TO_CONFIG = file -> toConfig(file);

  @NotNull private final Project myProject;
  @NotNull private final CachedValue<Collection<TypeScriptConfig>> myConfigs;
  /**
   * Maps a scope file to each referenced file and the accessibility answer computed for that pair.
   */
  private final CachedValue<ConcurrentMap<VirtualFile, Map<VirtualFile, Boolean>>> myFilesMappings;
  /**
   * Maps a scope file to the configs that include it, whether directly or through reference paths.
   */
  private final CachedValue<ConcurrentMap<VirtualFile, Collection<TypeScriptConfig>>> myFileConfigsInclude;
  /**
   * Incremented on every recomputation of the config list, so anything depending on getTracker
   * sees config changes.
   */
  private final SimpleModificationTracker myTracker;
  @Nullable private final TypeScriptConfigLibraryUpdater myUpdater;

  public TypeScriptConfigServiceImpl(@NotNull final Project project, @Nullable final TypeScriptConfigLibraryUpdater updater) {
    myTracker = new SimpleModificationTracker();
    myProject = project;
    myUpdater = updater;
    CachedValueProvider<Collection<TypeScriptConfig>> configsProvider =
      () -> {
        // The read lock is held while the filename index and PSI are queried, and it is released
        // in the finally block.
        AccessToken token = ApplicationManager.getApplication().acquireReadActionLock();
        // Runs once per recomputation, which happens only after a tsconfig file or the file-system
        // structure changes.
        update();
        try {
          PsiFile[] files = FilenameIndex.getFilesByName(myProject, "tsconfig.json", GlobalSearchScope.projectScope(myProject));
          Collection<TypeScriptConfig> configs = ContainerUtil.mapNotNull(files, MAP_TO_CONFIG);
          // Every found tsconfig PsiFile plus the structure tracker become dependencies, so
          // editing any of them forces a fresh scan.
          Collection<Object> depends = ContainerUtil.<Object>newArrayList(files);
          depends.add(JSProjectUtil.FILE_SYSTEM_STRUCTURE_MODIFICATION_TRACKER);
          return CachedValueProvider.Result.create(configs, depends);
        } finally {
          token.finish();
        }
      };

    myConfigs =
      CachedValuesManager.getManager(myProject).createCachedValue(configsProvider, false);
    // Each invalidation yields a new empty map, which drops every memoized accessibility answer at
    // once.
    myFilesMappings =
      CachedValuesManager.getManager(myProject).createCachedValue(
        () -> CachedValueProvider.Result
          .create(ContainerUtil.<VirtualFile, Map<VirtualFile, Boolean>>newConcurrentMap(), JSTypeUtils.getTypeInvalidationDependency()),
        false);
    myFileConfigsInclude =
      CachedValuesManager.getManager(myProject).createCachedValue(
        () -> CachedValueProvider.Result
          .create(ContainerUtil.<VirtualFile, Collection<TypeScriptConfig>>newConcurrentMap(), JSTypeUtils.getTypeInvalidationDependency()),
        false);
  }

  private void update() {
    myTracker.incModificationCount();
    if (myUpdater != null) {
      myUpdater.queueToUpdate();
    }
  }

  public boolean isEnabled() {
    // Tests always run with config checks on, while a project without settings has them off.
    if (ApplicationManager.getApplication().isUnitTestMode()) return true;
    TypeScriptSettings settings = TypeScriptSettings.getSettings(myProject);
    if (settings == null) {
      return false;
    }
    return settings.isEnabledConfig();
  }

  public boolean isCheckReferencePaths() {
    if (ApplicationManager.getApplication().isUnitTestMode()) return true;
    TypeScriptSettings settings = TypeScriptSettings.getSettings(myProject);
    if (settings == null) {
      return false;
    }
    return settings.isCheckReferencePaths();
  }

  @Override
  public boolean isAccessible(final VirtualFile scope, final VirtualFile referenced) {
    // A file always sees itself, and a disabled service allows everything without touching the
    // cache.
    if (scope.equals(referenced)) return true;
    if (!isEnabled()) return true;
    ConcurrentMap<VirtualFile, Map<VirtualFile, Boolean>> filesRefsMap = myFilesMappings.getValue();
    Map<VirtualFile, Boolean> scopeFileMap = filesRefsMap.get(scope);
    if (scopeFileMap == null) {
      scopeFileMap = ContainerUtil.newConcurrentMap();
      // putIfAbsent lets concurrent callers share one inner map, and a thread that loses the race
      // adopts the winner's map.
      Map<VirtualFile, Boolean> prevValue = filesRefsMap.putIfAbsent(scope, scopeFileMap);
      if (prevValue != null) {
        scopeFileMap = prevValue;
      }
    }
    Boolean value = scopeFileMap.get(referenced);
    // Two threads may compute the same pair at once; the later put simply overwrites the earlier
    // one.
    if (value == null) {
      value = isAccessibleImpl(scope, referenced);
      scopeFileMap.put(referenced, value);
    }
    return value;
  }

  private boolean isAccessibleImpl(@NotNull VirtualFile scope, @NotNull VirtualFile file) {
    final String fileName = file.getName();
    final boolean isStandardLib = JavaScriptIndex.LIBS_D_TS.contains(fileName);
    // A standard-lib file name counts only when the file is one of the bundled predefined files,
    // so a same-named file elsewhere goes on to the config rules.
    if(isStandardLib) {
      if(JSCorePredefinedLibrariesProvider.getTypeScriptPredefinedLibraryFiles().contains(file) ||
         JSCorePredefinedLibrariesProvider.getTypeScriptES6PredefinedLibraryFiles().contains(file)) {
        return true;
      }
    }
    Collection<TypeScriptConfig> files = getConfigFiles();
    // With no tsconfig in the project, every file is accessible.
    if (files.isEmpty()) {
      return true;
    }
    boolean isScopeIncluded = false;
    boolean bothIncludes = false;
    final Collection<TypeScriptConfig> scopeConfigs = getConfigInclude(scope);
    // isScopeIncluded turns true if the scope has any config; the loop stops at the first scope
    // config that also accepts the file.
    for (TypeScriptConfig config : scopeConfigs) {
      isScopeIncluded = true;
      if (config.accept(file)) {
        bothIncludes = true;
        break;
      }
    }
    if (bothIncludes) {
      return true;
    }

    // A definition file under node_modules that is not a standard or core lib is visible if it is
    // a CommonJS module, or if the scope is in no config and not under node_modules itself.
    if (TypeScriptUtil.isUnderNodeModules(file, myProject)) {
      if(!isStandardLib && !JavaScriptIndex.CORE_LIBS_D_TS.contains(fileName) && TypeScriptUtil.isDefinitionFile(fileName)) {
        final PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
        if(psiFile instanceof JSFile && ((JSFile)psiFile).isCommonJSModule()) {
          return true;
        }
        if (!isScopeIncluded && !TypeScriptUtil.isUnderNodeModules(scope, myProject)) {
          return true;
        }
      }
    } else if (!isScopeIncluded) {
      return true;
    }
    // Fallback: the file is visible if some file including it is accepted by a scope config; for
    // example, if a.ts is in config A and file is not, but b.ts in A includes file, this returns
    // true.
    return checkReferencePaths(file, scopeConfigs);
  }

  private boolean checkReferencePaths(@NotNull VirtualFile startFile, @Nullable final Collection<TypeScriptConfig> configs) {
    // The include graph needs indexes, so the walk reports false during dumb mode, for invalid
    // files, or when the setting is off.
    if (!isCheckReferencePaths() || !startFile.isValid() || DumbService.isDumb(myProject)) {
      return false;
    }
    if (configs == null) {
      return false;
    }
    Set<VirtualFile> visited = ContainerUtil.newHashSet();
    Deque<VirtualFile> toCheck = new ArrayDeque<VirtualFile>();
    toCheck.add(startFile);
    // The visited set keeps cycles in the include graph from looping, and each file is queued at
    // most once.
    visited.add(startFile);
    while (!toCheck.isEmpty()) {
      ProgressIndicatorProvider.checkCanceled();
      VirtualFile fileToCheck = toCheck.pop();
      // Fetches the files that include fileToCheck, so the walk moves outward from the start file
      // toward its includers.
      VirtualFile[] files = FileIncludeManager.getManager(myProject).getIncludingFiles(fileToCheck, false);
      if (files != null && files.length != 0) {
        // Succeeds as soon as any includer at this level is accepted, and only otherwise queues
        // the unseen includers.
        if (checkPlainIncludeFiles(configs, files)) {
          return true;
        }
        for (VirtualFile file : files) {
          if (visited.add(file)){
            toCheck.add(file);
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns true when any of the files is accepted by any of the configs.
   */
  private static boolean checkPlainIncludeFiles(@NotNull final Collection<TypeScriptConfig> configs, VirtualFile[] files) {
    for (VirtualFile virtualFile : files) {
      for (TypeScriptConfig config : configs) {
        if (config.accept(virtualFile)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Keeps each config that takes the scope file either directly or through a chain of including
   * files.
   */
  private Collection<TypeScriptConfig> getConfigIncludeImpl(@NotNull VirtualFile scopeFile) {
    Collection<TypeScriptConfig> files = getConfigFiles();
    if (files.isEmpty()) {
      return ContainerUtil.emptyList();
    }
    ArrayList<TypeScriptConfig> result = ContainerUtil.newArrayList();
    for (TypeScriptConfig config : files) {
      if (isConfigInclude(scopeFile, config)) {
        result.add(config);
      }
    }
    return result;
  }

  @Override
  @NotNull
  public Collection<TypeScriptConfig> getConfigInclude(@NotNull final VirtualFile scopeFile) {
    ConcurrentMap<VirtualFile, Collection<TypeScriptConfig>> fileConfigsIncludeCache = myFileConfigsInclude.getValue();
    // Empty results are cached as well, so a scope that no config includes is not recomputed;
    // concurrent misses may compute it twice.
    if (fileConfigsIncludeCache.containsKey(scopeFile)) {
      return fileConfigsIncludeCache.get(scopeFile);
    }
    Collection<TypeScriptConfig> includedConfigs = getConfigIncludeImpl(scopeFile);
    fileConfigsIncludeCache.put(scopeFile, includedConfigs);
    return includedConfigs;
  }

  @Override
  public boolean isConfigInclude(@NotNull final VirtualFile scopeFile, @NotNull final TypeScriptConfig config) {
    // Tries the cheap direct accept first, and only then walks reference paths restricted to this
    // one config.
    return config.accept(scopeFile)
           ||
           checkReferencePaths(scopeFile, ContainerUtil.createMaybeSingletonList(config));
  }


  @Override
  public ModificationTracker getTracker() {
    return myTracker;
  }

  @Override
  @NotNull
  public Collection<TypeScriptConfig> getConfigFiles() {
    Collection<TypeScriptConfig> value = myConfigs.getValue();
    // A null cached value becomes an empty list, so callers can rely on isEmpty.
    return value == null ? ContainerUtil.<TypeScriptConfig>emptyList() : value;
  }

  private static TypeScriptConfig toConfig(final PsiFile file) {
    if (JSLibraryUtil.isProbableLibraryFile(file.getVirtualFile())) return null;
    return TypeScriptConfigImpl.getConfig(file);
  }
}
