// Stand-in for the debugger connector's ScriptLiveChangeResult (org.jetbrains.v8.liveEditProtocol): how a hot swap went.
package org.jetbrains.v8.liveEditProtocol;

public class ScriptLiveChangeResult {
  public enum ChangeStatus {CHANGED, FAILED}

  private final ChangeStatus myStatus;
  private final String myStatusExplanation;
  private final Runnable myRecommended;

  public ScriptLiveChangeResult(ChangeStatus status, String statusExplanation, Runnable recommended) {
    myStatus = status;
    myStatusExplanation = statusExplanation;
    myRecommended = recommended;
  }

  public ChangeStatus getStatus() {
    return myStatus;
  }

  public String getStatusExplanation() {
    return myStatusExplanation;
  }

  /** Does what the VM asks for after the change, such as stepping in when a paused stack changed. */
  public void doRecommended() {
    if (myRecommended != null) myRecommended.run();
  }
}
