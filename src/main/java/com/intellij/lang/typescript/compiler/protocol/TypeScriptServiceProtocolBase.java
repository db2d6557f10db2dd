/*
 * Launches a Node.js process that runs a bridge script for a TypeScript language service, builds
 * its command line from the project's TypeScript compiler settings, and waits until the process
 * reports that it is ready. createCommandLine resolves the interpreter and entry script and adds
 * the session id; setManualOptions can append main file, output, source map and free-form compiler
 * options. createProcessHandler starts the process through waitingReadyNotification, which reads
 * stdout lines prefixed with the session id. The id is taken from the clock at construction and
 * ties "ready" and "error" answers to this instance; an error text is kept for getInitializeError.
 */
package com.intellij.lang.typescript.compiler.protocol;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.ProjectFileDirMacro;
import com.intellij.ide.macro.ProjectNameMacro;
import com.intellij.ide.macro.ProjectPathMacro;
import com.intellij.ide.macro.UnixSeparatorsMacro;
import com.intellij.javascript.nodejs.NodeDetectionUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.BaseDataReader;
import com.intellij.util.io.BaseOutputReader;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TypeScriptServiceProtocolBase implements JSLanguageServiceProtocol{
    public static final Logger LOGGER = Logger.getInstance("#com.intellij.lang.javascript.compiler.JSLanguageExternalCompilerImpl");

    /**
     * Evaluates to 52,428,800.
     */
    public static final int OBJECT_LENGTH = 50 * 1024*1024;

    /**
     * These answers are only recognised after toSystemCommand prefixes them with the session id,
     * so the process must print for example "123 ready" or "123 error <text>".
     */
    protected static final String ANSWER_READY = "ready";
    protected static final String ANSWER_ERROR = "error";
    /**
     * Each macro is matched in the out directory setting as its name wrapped in '$' signs and
     * replaced by setManualOptions.
     */
    protected static final Set<Macro> PROJECT_LEVEL_MACRO =
            ContainerUtil.newHashSet(new UnixSeparatorsMacro(), new ProjectFileDirMacro(), new ProjectNameMacro(), new ProjectPathMacro());
    /**
     * Sent to the process as "-id=<value>" and expected back as the prefix of every ready or error
     * line.
     */
    protected final long mySessionId = System.currentTimeMillis();
    protected final Project myProject;
    protected final boolean myWithConfig;

    /**
     * Stays null until the startup listener sees an error line, then holds the text after the
     * prefix.
     */
    @Nullable
    protected String myInitializeError;

    /**
     * Only logs non-null answers at debug level and does nothing else with them.
     */
    protected JSLanguageServiceAnswerConsumer myDefaultConsumer = new JSLanguageServiceAnswerConsumer() {
        @Override
        public void consume(JSLanguageServiceAnswer message) {
            if (message != null) {
                LOGGER.debug(message.toString());
            }
        }
    };

    public TypeScriptServiceProtocolBase(Project project, boolean withConfig) {
        this.myProject = project;
        this.myWithConfig = withConfig;
    }


    protected static void setSkipForTSConfig(GeneralCommandLine line) {
        line.addParameter("-skip=true");
    }

    private static String getOutPath(String path) {
        return "-outPathTemplate=" + path;
    }

    @Override
    @Nullable
    public String getInitializeError() {
        return myInitializeError;
    }

    private VirtualFile getRootDir() {
        return myProject.getBaseDir();
    }

    /**
     * Appends options in a fixed order: main file, project path and out directory, source map
     * flag, the user's own parameters, then a computed -out file if the user did not give one.
     */
    protected void setManualOptions(TypeScriptCompilerSettings settings, GeneralCommandLine commandLine)
            throws Macro.ExecutionCancelledException {
        String outFile = null;
        boolean hasMainFile = settings.isUseMainFile() && !StringUtil.isEmpty(settings.getMainFilePath());
        if (hasMainFile) {
            String mainFilePath = FileUtil.toSystemDependentName(settings.getMainFilePath());
            commandLine.addParameter("-mainFilePath=" + mainFilePath);
        }
        if (settings.isHasOutDirectory() && !StringUtil.isEmpty(settings.getOutDirectory())) {
            // Converting to '/' separators lets the later lastIndexOf('/') and VfsUtil calls split
            // the path on every platform.
            String outWithExpandedProjectMacro = FileUtil.toSystemIndependentName(settings.getOutDirectory());

            DataContext context = SimpleDataContext.getProjectContext(myProject);

            // Each macro is expanded against the project context, and a null expansion becomes an
            // empty string; for example "$ProjectFileDir$/out" becomes the project directory
            // followed by "/out".
            for (Macro macro : PROJECT_LEVEL_MACRO) {
                String macroName = '$' + macro.getName() + '$';
                if (outWithExpandedProjectMacro.contains(macroName)) {
                    String expand = macro.expand(context);
                    if (expand == null) {
                        expand = "";
                    }
                    outWithExpandedProjectMacro = StringUtil.replace(outWithExpandedProjectMacro, macroName, expand);
                }
            }

            // The project path is passed only when an out directory is configured.
            commandLine.addParameter(getProjectPath());
            // search name of out
            if (hasMainFile) {
                // With a main file, an out value that ends in an extension is a file:
                // "build/app.js" has its dot at 9 after its slash at 5, so outFile is "app.js" and
                // the directory is "build". "build.v2/out" keeps its dot before the slash and
                // stays a directory, and a leading dot at index 0 is also treated as a directory.
                int indexOfDot = outWithExpandedProjectMacro.lastIndexOf('.');
                if (indexOfDot > 0) {
                    int indexOfSeparator = outWithExpandedProjectMacro.lastIndexOf('/');
                    if (indexOfDot > indexOfSeparator) {
                        if (indexOfSeparator >= 0) {
                            outFile = VfsUtil.extractFileName(outWithExpandedProjectMacro);
                            outWithExpandedProjectMacro = VfsUtil.getParentDir(outWithExpandedProjectMacro);
                        }
                        else {
                            // With no separator the whole value is the file name, and the null
                            // directory means no -outPathTemplate is added.
                            outFile = outWithExpandedProjectMacro;
                            outWithExpandedProjectMacro = null;
                        }
                    }
                }
            }

            if (!StringUtil.isEmpty(outWithExpandedProjectMacro)) {
                commandLine.addParameter(getOutPath(FileUtil.toSystemDependentName(outWithExpandedProjectMacro)));
            }
        }
        if(settings.isGenerateSourceMap()){
            commandLine.addParameter("--sourceMap");
        }

        // If the user's own parameters already contain "-out", the computed out file is not added,
        // so -out is not passed twice.
        boolean existsCommandLineOutParam = false;
        if (null != settings.getTypeScriptCompilerParams()) {
            String[] parse = ParametersList.parse(settings.getTypeScriptCompilerParams());
            for (String s : parse) {
                if("-out".equals(s)){
                    existsCommandLineOutParam = true;
                    break;
                }
            }
            commandLine.addParameters(parse);
        }
        if (!StringUtil.isEmpty(outFile) && !existsCommandLineOutParam) {
            commandLine.addParameter("-out");
            commandLine.addParameter(FileUtilRt.toSystemDependentName(outFile));
        }
    }
    protected String getSessionIdParam(){
        return "-id=" + mySessionId;
    }
    /**
     * Requires the project base directory to have a canonical path; the assert fails otherwise
     * when assertions are enabled.
     */
    private String getProjectPath() {
        String path = getRootDir().getCanonicalPath();
        assert path != null;
        return "-projectPath=" + FileUtil.toSystemDependentName(path);
    }

    /**
     * Returns null only when no interpreter is configured and none is found on the PATH. It throws
     * if the configured interpreter is an empty string or the entry script does not exist. The
     * arguments are the entry script's absolute path followed by the session id, run from the
     * project base path.
     */
    @Nullable
    protected GeneralCommandLine createCommandLine() throws Macro.ExecutionCancelledException {
        final TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(myProject);

        String interpreter = settings.getNodeInterpreter();
        if (interpreter == null) {
            final File file = NodeDetectionUtil.findInterpreterInPath();
            if (file == null) {
                return null;
            }
            else {
                interpreter = file.getAbsolutePath();
            }
        }
        if (StringUtil.isEmpty(interpreter)) {
            throw new RuntimeException("Node interpreter path is empty. Please check the TypeScript settings");
        }

        GeneralCommandLine commandLine = new GeneralCommandLine(interpreter);

        final File file = new File(getEntryPointFolder(), getEntryPointFile());
        if (!file.exists()) {
            throw new RuntimeException("Cannot find resource bridge.js: " + file.getAbsolutePath());

        }
        commandLine.withWorkDirectory(myProject.getBasePath());
        commandLine.addParameter(file.getAbsolutePath());
        commandLine.addParameter(getSessionIdParam());
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Commandline " + commandLine.toString());
        }
        return commandLine;
    }


    /**
     * Defaults to the bundled TypeScript compiler folder; subclasses choose the file inside it
     * through getEntryPointFile.
     */
    protected File getEntryPointFolder() {
        return TypeScriptUtil.getTypeScriptCompilerFolderFile();
    }

    @NotNull
    protected abstract String getEntryPointFile();

    /**
     * The listener is added before the action runs, so output printed right after start is not
     * lost. The latch is released by a ready line, an error line or process termination, and the
     * wait lasts at most 30 seconds. Returns true only if the ready line arrived; on timeout or
     * interrupt it returns whatever was recorded so far. The listener is removed before returning.
     */
    protected boolean waitingReadyNotification(final OSProcessHandler processHandler, ThrowableRunnable<Exception> action) throws Exception {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final Ref<Boolean> result = new Ref<Boolean>(false);
        final ProcessAdapter listener = new ProcessAdapter() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                if (outputType == ProcessOutputTypes.STDOUT && !StringUtil.isEmpty(event.getText())) {
                    LOGGER.debug("Starting language service output: " + event.getText());
                    // Trimming removes the line separator that the reader options keep, so the
                    // exact comparison with "<id> ready" can succeed.
                    String text = event.getText().trim();

                    if (toSystemCommand(ANSWER_READY).equals(text)) {
                        result.set(true);
                        countDownLatch.countDown();
                    }
                    final String prefix = toSystemCommand(ANSWER_ERROR);
                    // An error line releases the waiter but leaves the result false; the text
                    // after the prefix becomes the initialize error.
                    if (text.startsWith(prefix)) {
                        LOGGER.debug("Error initialization " + text.substring(prefix.length()));
                        myInitializeError = text.substring(prefix.length());
                        countDownLatch.countDown();
                    }
                }
                else if (outputType == ProcessOutputTypes.STDERR) {
                    LOGGER.debug("Starting language service output error: " + event.getText());
                }
            }

            @Override
            public void processTerminated(ProcessEvent event) {
                // Termination also releases the latch, so a process that dies does not hold the
                // caller for the full 30 seconds.
                countDownLatch.countDown();
            }
        };
        processHandler.addProcessListener(listener);
        action.run();
        try {
            LOGGER.debug("Start waiting for ready start");
            countDownLatch.await(30, TimeUnit.SECONDS);
            LOGGER.debug("End waiting for process starting. Result " + result.get());
        }
        catch (InterruptedException e) {
            LOGGER.debug("Process interrupted while waiting ready state");
        }
        processHandler.removeProcessListener(listener);
        return result.get();
    }


    /**
     * A null command line gives null. Otherwise the process is started and kept only if it reports
     * ready; when it does not, or when starting throws, the process is destroyed and then null is
     * returned or the exception is rethrown.
     */
    @Nullable
    protected OSProcessHandler createProcessHandler(GeneralCommandLine line) throws Exception {
        if (line == null) {
            LOGGER.debug("Cannot create command line for typescript compiler");
            return null;
        }

        OSProcessHandler processHandler = new OSProcessHandler(line) {
            // blocking reader that keeps line separators and never sends partial lines
            @NotNull
            @Override
            protected BaseOutputReader.Options readerOptions() {
                // The sleeping policy and line splitting are copied from the BLOCKING options, and
                // only the partial-line and separator settings are overridden. Each text event
                // therefore holds whole lines, which the ready and error matching depends on.
                final BaseOutputReader.Options options = BaseOutputReader.Options.BLOCKING;

                return new BaseOutputReader.Options() {
                    @Override
                    public BaseDataReader.SleepingPolicy policy() {
                        return options.policy();
                    }

                    @Override
                    public boolean splitToLines() {
                        return options.splitToLines();
                    }


                    @Override
                    public boolean sendIncompleteLines() {
                        return false;
                    }

                    @Override
                    public boolean withSeparators() {
                        return true;
                    }
                };
            }
        };

        try {
            // startNotify is passed as the action so that the ready listener is in place before
            // any output is read.
            if (waitingReadyNotification(processHandler, processHandler::startNotify)) {
                return processHandler;
            }
            else {
                processHandler.destroyProcess();
                return null;
            }
        }
        catch (Exception e) {
            processHandler.destroyProcess();
            throw e;
        }
    }

    /**
     * Builds the OS-dependent services path from the configured or default service directory and
     * adds a trailing '/'.
     */
    protected String getServicePath() {
        TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(myProject);
        return TypeScriptCompilerSettings.getOSDependTypeScriptServicesPathByDirectory(settings.getTypeScriptServiceDirectoryOrDefault()) + '/';
    }

    /**
     * For session id 123 and command "ready" this gives "123 ready".
     */
    @NotNull
    protected String toSystemCommand(String command) {
        return mySessionId + " " + command;
    }



}
