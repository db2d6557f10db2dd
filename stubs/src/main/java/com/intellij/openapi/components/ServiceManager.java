// Stand-in for the host IDE's ServiceManager: services are registered in the plug-ins' META-INF/plugin.xml
// (projectService/applicationService: serviceInterface, serviceImplementation) and created on first use,
// with constructor parameters filled by the project and other services.
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
  private static final Map<Class<?>, Object> APPLICATION_SERVICES = new ConcurrentHashMap<>();
  private static final Map<String, String> IMPLEMENTATIONS = readPluginXmls();

  public static <T> T getService(Project project, Class<T> serviceClass) {
    return project.getService(serviceClass);
  }

  @SuppressWarnings("unchecked")
  public static synchronized <T> T getService(Class<T> serviceClass) {
    Object service = APPLICATION_SERVICES.get(serviceClass);
    if (service == null) {
      service = createService(serviceClass, null);
      APPLICATION_SERVICES.put(serviceClass, service);
    }
    return (T)service;
  }

  /** Creates the registered implementation of the class (or the class itself), filling its constructor's parameters. */
  public static Object createService(Class<?> serviceClass, Project project) {
    try {
      String implementation = IMPLEMENTATIONS.get(serviceClass.getName());
      // An unregistered class is built itself here, where the host IDE gives null for a service
      // that has no registration.
      Class<?> aClass = implementation == null ? serviceClass : Class.forName(implementation, true, serviceClass.getClassLoader());
      Constructor<?> constructor = null;
      for (Constructor<?> candidate : aClass.getDeclaredConstructors()) {
        if (constructor == null || candidate.getParameterCount() > constructor.getParameterCount()) constructor = candidate;
      }
      if (constructor == null) throw new IllegalStateException("No constructor: " + aClass.getName());
      constructor.setAccessible(true);
      Class<?>[] types = constructor.getParameterTypes();
      Object[] arguments = new Object[types.length];
      for (int i = 0; i < types.length; i++) {
        arguments[i] = types[i] == Project.class ? project : project != null ? project.getService(types[i]) : getService(types[i]);
      }
      return constructor.newInstance(arguments);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
    }
  }

  private static Map<String, String> readPluginXmls() {
    Map<String, String> result = new HashMap<>();
    try {
      Enumeration<URL> urls = ServiceManager.class.getClassLoader().getResources("META-INF/plugin.xml");
      while (urls.hasMoreElements()) {
        org.w3c.dom.Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(urls.nextElement().openStream());
        for (String tag : new String[]{"projectService", "applicationService"}) {
          NodeList services = document.getElementsByTagName(tag);
          for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element)services.item(i);
            String key = service.getAttribute("serviceInterface");
            result.put(key.isEmpty() ? service.getAttribute("serviceImplementation") : key, service.getAttribute("serviceImplementation"));
          }
        }
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read plugin.xml", e);
    }
    return result;
  }
}
