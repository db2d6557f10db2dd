// Stand-in for the Vagrant program: a box's SSH settings, read from the config.ssh lines of its Vagrantfile.
package com.intellij.remote;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Vagrant {
  private static final Pattern SSH_SETTING = Pattern.compile("config\\.ssh\\.(\\w+)\\s*=\\s*\"?([^\"\\s]+)\"?");

  /** The SSH credentials of the box in this folder; fails when there is no Vagrantfile or it lacks a host, port or user. */
  public static RemoteCredentials getSshCredentials(File instanceFolder) throws IOException {
    File vagrantfile = new File(instanceFolder, "Vagrantfile");
    if (!vagrantfile.isFile()) throw new IOException("No Vagrantfile in " + instanceFolder);
    Map<String, String> settings = new HashMap<>();
    Matcher m = SSH_SETTING.matcher(Files.readString(vagrantfile.toPath()));
    while (m.find()) settings.put(m.group(1), m.group(2));
    // Real Vagrant falls back to its defaults for SSH settings the Vagrantfile leaves unset; here
    // a missing host, port or user fails.
    for (String key : new String[]{"host", "port", "username"}) {
      if (!settings.containsKey(key)) throw new IOException("Vagrantfile sets no config.ssh." + key);
    }
    return new RemoteCredentialsHolder(settings.get("host"), Integer.parseInt(settings.get("port")), settings.get("username"), settings.get("password"));
  }
}
