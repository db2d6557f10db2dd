// The "typescript" plugin of js-language-service.js: a TypeScript LanguageService per tsconfig
// (or per folder of files outside any tsconfig) over the files on disk and the texts the IDE sends,
// using the typescript package found in the state's serverFolderPath.
'use strict';
const path = require('path');

exports.create = function (state) {
  const ts = require(path.join(state.serverFolderPath, 'typescript.js'));
  const overlays = new Map();   // path -> {text, version}
  let projects = new Map();     // tsconfig path, or folder for files without one -> project
  let overlayVersion = 0;

  function version(fileName) {
    const overlay = overlays.get(fileName);
    if (overlay) return 'o' + overlay.version;
    const stat = ts.sys.getModifiedTime && ts.sys.getModifiedTime(fileName);
    return stat ? String(stat.getTime()) : '0';
  }

  function readText(fileName) {
    const overlay = overlays.get(fileName);
    return overlay ? overlay.text : ts.sys.readFile(fileName);
  }

  function createProject(configPath, folder) {
    let options = {allowNonTsExtensions: true, sourceMap: false};
    let fileNames = [];
    let errors = [];
    if (configPath) {
      const parsed = ts.getParsedCommandLineOfConfigFile(configPath, {}, Object.assign({}, ts.sys, {
        readFile: readText,
        onUnRecoverableConfigFileDiagnostic: d => errors.push(d)
      }));
      if (parsed) {
        options = parsed.options;
        fileNames = parsed.fileNames;
        errors = errors.concat(parsed.errors);
      }
    }
    const project = {configPath, folder, options, fileNames, errors, extraFiles: new Set()};
    const host = {
      getScriptFileNames: () => project.fileNames.concat(Array.from(project.extraFiles)),
      getScriptVersion: version,
      getScriptSnapshot: fileName => {
        const text = readText(fileName);
        return text === undefined ? undefined : ts.ScriptSnapshot.fromString(text);
      },
      getCurrentDirectory: () => folder,
      getCompilationSettings: () => project.options,
      getDefaultLibFileName: options => ts.getDefaultLibFilePath(options),
      fileExists: fileName => overlays.has(fileName) || ts.sys.fileExists(fileName),
      readFile: readText,
      readDirectory: ts.sys.readDirectory,
      directoryExists: ts.sys.directoryExists,
      getDirectories: ts.sys.getDirectories,
      useCaseSensitiveFileNames: () => ts.sys.useCaseSensitiveFileNames,
      writeFile: ts.sys.writeFile
    };
    project.service = ts.createLanguageService(host, ts.createDocumentRegistry());
    return project;
  }

  function projectOfConfig(configPath) {
    if (!projects.has(configPath)) projects.set(configPath, createProject(configPath, path.dirname(configPath)));
    return projects.get(configPath);
  }

  // The project whose tsconfig lists the file; a file no tsconfig lists gets its folder's project.
  function projectOfFile(fileName) {
    let configPath = ts.findConfigFile(path.dirname(fileName), ts.sys.fileExists);
    while (configPath) {
      const project = projectOfConfig(configPath);
      if (project.fileNames.includes(fileName)) return project;
      const parent = path.dirname(path.dirname(configPath));
      if (parent === path.dirname(configPath)) break;
      configPath = ts.findConfigFile(parent, ts.sys.fileExists);
    }
    const folder = path.dirname(fileName);
    if (!projects.has(folder)) projects.set(folder, createProject(null, folder));
    const project = projects.get(folder);
    project.extraFiles.add(fileName);
    return project;
  }

  function position(sourceFile, pos) {
    const lc = sourceFile.getLineAndCharacterOfPosition(pos);
    return {line: lc.line, offset: lc.character};
  }

  function toInfos(diagnostics, files) {
    const byFile = new Map();
    (files || []).forEach(file => byFile.set(file, []));
    diagnostics.forEach(d => {
      const file = d.file ? d.file.fileName : undefined;
      if (!byFile.has(file)) byFile.set(file, []);
      const item = {
        text: 'TS' + d.code + ': ' + ts.flattenDiagnosticMessageText(d.messageText, '\n'),
        category: ts.DiagnosticCategory[d.category].toLowerCase()
      };
      if (d.file && d.start !== undefined) {
        item.start = position(d.file, d.start);
        item.end = position(d.file, d.start + (d.length || 0));
      }
      else {
        item.start = item.end = {line: -1, offset: -1};
      }
      byFile.get(file).push(item);
    });
    return Array.from(byFile, ([file, diagnostics]) => ({file, diagnostics}));
  }

  function fileDiagnostics(project, fileName) {
    return project.service.getSyntacticDiagnostics(fileName).concat(project.service.getSemanticDiagnostics(fileName));
  }

  function write(outputFiles, generated) {
    outputFiles.forEach(output => {
      ts.sys.writeFile(output.name, output.text, output.writeByteOrderMark);
      generated.push(output.name);
    });
  }

  const commands = {
    open: args => {
      projectOfFile(args.file);
      return {};
    },
    updateFiles: args => {
      Object.keys(args.files || {}).forEach(file => overlays.set(file, {text: args.files[file], version: ++overlayVersion}));
      return {};
    },
    reloadProjects: () => {
      projects = new Map();
      return {};
    },
    ideGetErr: args => ({
      infos: args.files.map(file => toInfos(fileDiagnostics(projectOfFile(file), file), [file])[0])
    }),
    compile: args => {
      const generated = [];
      let diagnostics = [];
      const files = [];
      if (args.tsConfig) {
        const project = projectOfConfig(args.tsConfig);
        const program = project.service.getProgram();
        program.getSourceFiles().filter(f => !f.isDeclarationFile && project.fileNames.includes(f.fileName)).forEach(f => {
          files.push(f.fileName);
          write(project.service.getEmitOutput(f.fileName).outputFiles, generated);
        });
        diagnostics = project.errors.concat(ts.getPreEmitDiagnostics(program));
      }
      else {
        const project = projectOfFile(args.file);
        files.push(args.file);
        write(project.service.getEmitOutput(args.file).outputFiles, generated);
        diagnostics = fileDiagnostics(project, args.file);
      }
      const body = {generatedFiles: generated};
      if (args.includeErrors) body.infos = toInfos(diagnostics, files);
      return body;
    },
    completions: args => {
      const project = projectOfFile(args.file);
      const sourceFile = project.service.getProgram().getSourceFile(args.file);
      const pos = ts.getPositionOfLineAndCharacter(sourceFile, args.line - 1, args.offset - 1);
      const info = project.service.getCompletionsAtPosition(args.file, pos, {});
      if (!info) return [];
      return info.entries.map((entry, i) => {
        const detail = i < 100 ? project.service.getCompletionEntryDetails(args.file, pos, entry.name, undefined, entry.source, undefined, entry.data) : undefined;
        return {
          name: entry.name,
          kind: entry.kind,
          kindModifiers: entry.kindModifiers,
          sortText: entry.sortText,
          displayParts: detail ? detail.displayParts : undefined,
          documentation: detail ? detail.documentation : undefined
        };
      });
    }
  };
  return {commands};
};
