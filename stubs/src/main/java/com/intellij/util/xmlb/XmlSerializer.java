// Stand-in for the host IDE's bean-to-XML serializer, on jdom: fields become <option name value> elements, lists nest.
package com.intellij.util.xmlb;

import org.jdom.Element;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class XmlSerializer {
  public static void serializeInto(Object bean, Element element) {
    try {
      for (Field field : fields(bean.getClass())) {
        Object value = field.get(bean);
        if (value == null) continue;
        Element option = new Element("option").setAttribute("name", field.getName());
        if (value instanceof Collection) {
          Element list = new Element("list");
          for (Object item : (Collection<?>)value) list.addContent(toElement(item));
          option.addContent(list);
        }
        else if (isSimple(value.getClass())) option.setAttribute("value", String.valueOf(value));
        else option.addContent(toElement(value));
        element.addContent(option);
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  public static <T> T deserialize(Element element, Class<T> beanClass) {
    try {
      T bean = beanClass.getDeclaredConstructor().newInstance();
      for (Field field : fields(beanClass)) {
        for (Object o : element.getChildren("option")) {
          Element option = (Element)o;
          if (!field.getName().equals(option.getAttributeValue("name"))) continue;
          if (Collection.class.isAssignableFrom(field.getType())) {
            Class<?> itemClass = (Class<?>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
            List<Object> items = new ArrayList<>();
            Element list = option.getChild("list");
            if (list != null) for (Object item : list.getChildren()) items.add(fromElement((Element)item, itemClass));
            field.set(bean, items);
          }
          else if (isSimple(field.getType())) field.set(bean, parse(option.getAttributeValue("value"), field.getType()));
          else if (!option.getChildren().isEmpty()) field.set(bean, fromElement((Element)option.getChildren().get(0), field.getType()));
        }
      }
      return bean;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Element toElement(Object value) {
    if (isSimple(value.getClass())) return new Element("option").setAttribute("value", String.valueOf(value));
    Element element = new Element(value.getClass().getSimpleName());
    serializeInto(value, element);
    return element;
  }

  private static Object fromElement(Element element, Class<?> type) {
    return isSimple(type) ? parse(element.getAttributeValue("value"), type) : deserialize(element, type);
  }

  private static List<Field> fields(Class<?> beanClass) {
    List<Field> result = new ArrayList<>();
    for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        // Every non-static, non-transient field is written, private ones too, while the IDE's
        // serializer takes public fields and getter-setter properties.
        if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
        field.setAccessible(true);
        result.add(field);
      }
    }
    return result;
  }

  private static boolean isSimple(Class<?> type) {
    return type.isPrimitive() || type == String.class || type == Boolean.class || Number.class.isAssignableFrom(type);
  }

  private static Object parse(String value, Class<?> type) {
    if (value == null || type == String.class) return value;
    if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(value);
    if (type == int.class || type == Integer.class) return Integer.valueOf(value);
    if (type == long.class || type == Long.class) return Long.valueOf(value);
    // Only String, boolean, int and long read back here, so a double or other number field throws,
    // though the IDE's serializer reads those types.
    throw new IllegalArgumentException("Unsupported type " + type);
  }
}
