package examples;

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import com.jetbrains.nodejs.library.NodeJsCoreSourcesFetchSession;

import java.io.File;
import java.util.Arrays;

/**
 * Does the host's part for the 005_nodejs jobs: {@code <interpreter> <folder> <command> [args]}.
 * core-sources OUTDIR fetches the core module sources from node 7 over the V8 debug protocol.
 */
public class NodeJsExample {
  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("usage: <interpreter> <folder> core-sources <outdir>");
      System.exit(2);
    }
    String interpreter = new File(args[0]).getAbsolutePath();
    File folder = new File(args[1]).getAbsoluteFile();
    String command = args[2];
    String[] rest = Arrays.copyOfRange(args, 3, args.length);
    Project project = new Project(folder.getPath());
    switch (command) {
      case "core-sources" -> {
        File outDir = new File(rest[0]).getAbsoluteFile();
        new NodeJsCoreSourcesFetchSession(project, new NodeJsLocalInterpreter(interpreter), outDir).fetchSourcesSync();
        String[] names = outDir.list();
        Arrays.sort(names);
        System.out.println(names.length + " core module sources in " + outDir + ": " + String.join(" ", names));
      }
      default -> {
        System.err.println("unknown command: " + command);
        System.exit(2);
      }
    }
    System.exit(0);
  }
}
