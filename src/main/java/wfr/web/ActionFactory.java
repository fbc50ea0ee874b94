/*
 * Turns an action name, taken from a request parameter or passed in directly, into an Action
 * instance. The name is trimmed, its first letter is capitalised and a suffix is appended. The
 * class is loaded by name under a package prefix and cached in a concurrent map. It is then built
 * through its (request, response, context) constructor.
 */
package wfr.web;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;

public class ActionFactory
{
  /**
   * Shared by all threads and keyed by the normalised class name, so each class is loaded once in
   * the normal case.
   */
  private static final Map<String, Class<?>> actions = new ConcurrentHashMap<String, Class<?>>();

  public static final Action getAction(HttpServletRequest pRequest,
    HttpServletResponse pResponse, ServletContext servletContext)
      throws Exception
  {
    String actionName  = pRequest.getParameter(a.a(""));
    return getAction(pRequest,pResponse,servletContext,actionName);
  }

  private ActionFactory()
  {
  }

  private static Class<?> getActionClass(String actionName) throws Exception
  {
    Class<?> actionClass = null;
    actionName = actionName.trim();
    // For example, "save" becomes "Save" followed by the suffix. Callers guarantee a non-empty
    // trimmed name, so substring(0, 1) cannot fail.
    actionName = actionName.substring(0, 1).toUpperCase()
      + actionName.substring(1) + a.a("");

    actionClass = actions.get(actionName);

    if (actionClass == null)
    {
      // An unknown name throws ClassNotFoundException to the caller.
      actionClass = Class.forName(a.a("") + actionName);
      // When two threads load the same class at once, only the first put is kept; both get an
      // equivalent Class object.
      synchronized(actions)
      {
        if (actions.get(actionName) == null)
        {
          actions.put(actionName, actionClass);
        }
      }
    }

    return actionClass;
  }

  public static final Action getAction(HttpServletRequest pRequest,
    HttpServletResponse pResponse, ServletContext servletContext,
      String actionName) throws Exception
  {
    if (actionName != null && actionName.trim().length() > 0)
    {
      Class<?> actionClass = getActionClass(actionName.trim());

      // A missing public constructor of this shape throws NoSuchMethodException, and exceptions
      // thrown by the constructor arrive wrapped in InvocationTargetException.
      Constructor<?> actionConstructor =
        actionClass.getConstructor(HttpServletRequest.class, HttpServletResponse.class,
        ServletContext.class);

      Object actionObject = actionConstructor.newInstance(pRequest, pResponse,
        servletContext);

      // A loaded class that is not an Action fails here with ClassCastException.
      return Action.class.cast(actionObject);
    }
    else
    {
      // A null, empty or whitespace-only name is rejected before any class lookup.
      throw new WFRException(ExceptionMessage.ERROR_UNSPECIFIED_ACTION);
    }
  }
}
