// Stand-in for the host's RepoPackage: a package a repository offers.
package com.intellij.webcore.packaging;

public class RepoPackage {
  private final String myName;
  private final String myRepoUrl;
  private final String myLatestVersion;

  public RepoPackage(String name, String repoUrl, String latestVersion) {
    myName = name;
    myRepoUrl = repoUrl;
    myLatestVersion = latestVersion;
  }

  public String getName() {
    return myName;
  }

  public String getRepoUrl() {
    return myRepoUrl;
  }

  public String getLatestVersion() {
    return myLatestVersion;
  }
}
