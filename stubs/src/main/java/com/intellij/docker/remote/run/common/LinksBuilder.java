// Stand-in for the host's builder of docker-java container links from name:alias entries.
package com.intellij.docker.remote.run.common;

import com.github.dockerjava.api.model.Link;

import java.util.ArrayList;
import java.util.List;

public class LinksBuilder {
  private final List<Link> myLinks = new ArrayList<>();

  public static LinksBuilder builder() {
    return new LinksBuilder();
  }

  public LinksBuilder addLinks(List<String> links) {
    for (String link : links) myLinks.add(Link.parse(link));
    return this;
  }

  public List<Link> build() {
    return myLinks;
  }
}
