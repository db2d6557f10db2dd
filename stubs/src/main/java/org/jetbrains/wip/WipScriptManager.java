// Stand-in for the debugger connector's WIP script manager: scripts from Debugger.scriptParsed, Debugger.setScriptSource.
package org.jetbrains.wip;

import com.google.gson.JsonObject;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.ScriptManager;
import org.jetbrains.v8.liveEditProtocol.HotSwapScriptManager;
import org.jetbrains.v8.liveEditProtocol.ScriptLiveChangeResult;
import org.jetbrains.wip.protocol.WipRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WipScriptManager implements ScriptManager, HotSwapScriptManager {
  private final Map<String, Script> myScripts = new ConcurrentHashMap<>();
  private final WipCommandProcessor myCommandProcessor;

  public WipScriptManager(WipCommandProcessor commandProcessor) {
    myCommandProcessor = commandProcessor;
    commandProcessor.addEventListener("Debugger.scriptParsed", JsonObject.class, params -> {
      String url = params.get("url").getAsString();
      if (!url.isEmpty()) myScripts.put(url, new Script(params.get("scriptId").getAsString(), url));
    });
  }

  @Override
  public Script findScriptByUrl(String url) {
    return myScripts.get(url);
  }

  @Override
  public Promise<ScriptLiveChangeResult> setSourceOnRemote(Script script, CharSequence newSource, boolean preview) {
    WipRequest request = new WipRequest("Debugger.setScriptSource");
    request.getParams().addProperty("scriptId", script.getId());
    request.getParams().addProperty("scriptSource", newSource.toString());
    request.getParams().addProperty("dryRun", preview);
    return myCommandProcessor.send(request).then(result -> {
      // "Ok", or why the VM refused (CompileError, BlockedByActiveFunction, ...); older VMs send no status.
      String status = result.has("status") ? result.get("status").getAsString() : "Ok";
      String explanation = result.has("exceptionDetails") ? result.getAsJsonObject("exceptionDetails").get("text").getAsString() : status;
      boolean stackChanged = result.has("stackChanged") && result.get("stackChanged").getAsBoolean();
      return new ScriptLiveChangeResult("Ok".equals(status) ? ScriptLiveChangeResult.ChangeStatus.CHANGED : ScriptLiveChangeResult.ChangeStatus.FAILED,
                                        explanation, stackChanged ? () -> myCommandProcessor.send(new WipRequest("Debugger.stepInto")) : null);
    });
  }
}
