/*
 * Base for servlet request handlers. The constructor binds the request, response and servlet
 * context, finds the session's HTMLInterface under a key built from a request parameter (or gets a
 * new one from HTMLInterface.getInstance), and takes the system, data and resources from it.
 * doAction then runs beforeExecute, prepareExecute, the subclass's execute and afterExecute, in
 * that order. prepareExecute picks the output channel, sets cache headers and runs the
 * authentication, authorization and manager checks. Those steps read the protected flags and
 * outputType, so a subclass must set them before doAction is called.
 */
package wfr.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import unnamed.a;

import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRAccessDenied;
import wfr.exceptions.WFRException;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.HTMLInterface.HTMLInterface;
import wfr.sys.InnerPrintWriter;
import wfr.sys.WFRData;
import wfr.util.Functions;
import wfr.util.Resources;

/**
 * Subclasses need a public (request, response, context) constructor, because ActionFactory creates
 * them through it by reflection.
 */
public abstract class Action  implements Serializable
{
  private static final long serialVersionUID = -5230064406637868652L;
  /**
   * Values for outputType; defineOutput opens a writer for PRINT_WRITER and a byte stream for
   * OUTPUT_STREAM.
   */
  public final static int  PRINT_WRITER  = 0;
  public final static int  OUTPUT_STREAM = 1;
  
  /**
   * Values for methodType; the constructor starts at GET_METHOD and switches to POST_METHOD only
   * when the HTTP method matches.
   */
  public final static int  POST_METHOD   = 1;
  public final static int  GET_METHOD    = 2;
  
  protected  WFRSystem        system;
  protected  WFRData          data;
  protected  Resources        resources;
  protected  HTMLInterface    htmlInterface;
  protected  ServletContext   servletContext;
  protected  HttpServletRequest  request;
  protected  HttpServletResponse response;
  protected  HttpSession         session;
  protected  PrintWriter         out;
  protected  OutputStream        outputStream;
  protected  String              form;
  protected  String              dataConnection;
  protected  int                 methodType;
  protected  int                 outputType;
  
  /**
   * Each flag is read by one step of prepareExecute, so a change made after doAction has started
   * has no effect.
   */
  protected boolean isCacheable              = true;
  protected boolean requiresAuthentication   = false;
  protected boolean isInnerPrintWriter       = false;
  protected boolean requiresManagerUser      = false;
  protected boolean showLoadTime             = true;
  protected boolean allowsExternalAccess     = false;
  protected boolean checkFormAuthorization   = false;
  protected boolean checkRuleAuthorization   = false;
  protected boolean checkReportAuthorization = false;
  
  /**
   * Same as the four-argument constructor with createSystem true, so a missing interface is
   * created instead of rejected.
   */
  public Action (HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)	throws Exception
  {
    this(request,response,servletContext,true);
  }
  
  public Action(HttpServletRequest request, HttpServletResponse response,
		           ServletContext servletContext, boolean createSystem) throws Exception
  {
    this.methodType = GET_METHOD;
    this.outputType = PRINT_WRITER;
    this.request  = request;
    this.response = response;
    this.session  = request.getSession();
    this.servletContext = servletContext;

    // getParameter never returns null, so form and dataConnection are at worst empty strings.
    this.form  = getParameter(a.a(""));
    this.dataConnection = getParameter(a.a(""));

    String htmlInterfaceName  = getParameter(a.a(""));
    // The key is built even when the parameter is empty, so requests without it all share the key
    // made from the prefix alone.
    String htmlInterfaceKey = a.a("") + htmlInterfaceName;

    this.htmlInterface =
      (HTMLInterface) request.getSession().getAttribute(htmlInterfaceKey);

    if (this.htmlInterface ==  null)
    {
      // With createSystem false a missing interface fails the request with
      // ERROR_SYSTEM_NOT_LOADED.
      if (createSystem)
      {//cria a interface
        htmlInterface = HTMLInterface.getInstance(request);
        htmlInterface.setRemoteAddress(request.getRemoteAddr());
        htmlInterface.setRemoteHost(request.getRemoteHost());
      }
      else
      {
        throw new WFRException(ExceptionMessage.ERROR_SYSTEM_NOT_LOADED);
      }
    }

    // A closed system drops its session entry so the next request gets a fresh lookup, and this
    // request fails with a retry message.
    if (htmlInterface.getSystem().isClosed())
    {
      request.getSession().removeAttribute(htmlInterfaceKey);
      throw new WFRException(ExceptionMessage.INFO_SYSTEM_RELOADED_TRY_AGAIN);
    }

    // Puts the interface on the request so that forwarded resources can reach it.
    request.setAttribute(a.a(""),htmlInterface);
    system = htmlInterface.getSystem();
    data   = htmlInterface.getData();
    resources = htmlInterface.getResources();

    // Any HTTP method other than the matching one keeps methodType at GET_METHOD.
    if (request.getMethod().equals(a.a("")))
    {
      methodType = POST_METHOD;
    }
  }

  protected String getParameter(String paramName)
  {
    // Null from the conversion becomes "", so every typed getter below works on a non-null string.
    String ret = Functions.fromISOtoBASE(request.getParameter(paramName));
    
    if (ret == null)
      ret = "";
    
    return ret;
  }

  /**
   * A blank or missing parameter gives 0, and " 42 " gives 42 after trimming. Non-numeric text
   * throws NumberFormatException.
   */
  protected int getIntegerParameter(String paramName)
  {
    int retValue = 0;
    String param = getParameter(paramName);

    if ( (param != null) && (param.trim().length() != 0) )
    {
      retValue = Integer.parseInt(param.trim());
    }

    return retValue;
  }

  /**
   * Same rules as getIntegerParameter, parsed as float; blank gives 0.
   */
  protected float getFloatParameter(String paramName)
  {
    float retValue = 0;

    String param = getParameter(paramName);

    if ( (param != null) && (param.trim().length() != 0) )
    {
      retValue = Float.parseFloat(param.trim());
    }

    return retValue;
  }

  /**
   * Same rules as getIntegerParameter, parsed as double; blank gives 0.
   */
  protected double getDoubleParameter(String paramName)
  {
    double retValue = 0;

    String param = getParameter(paramName);

    if ( (param != null) && (param.trim().length() != 0) )
    {
      retValue = Double.parseDouble(param.trim());
    }

    return retValue;
  }

  protected boolean getBooleanParameter(String paramName)
  {    
    return Functions.stringToBoolean(getParameter(paramName));
  }

  protected String getTrimParameter(String paramName)
  {
    // Never null, because getParameter already maps null to "".
    return getParameter(paramName).trim();
  }

  protected abstract void execute() throws Exception;

  protected void beforeExecute() throws Exception
  {

  }

  protected void afterExecute() throws Exception
  {

  }

  public void doAction() throws Exception
  {
    beforeExecute();
    prepareExecute();
		long loadTime = 0;
    
		// Timing starts after prepareExecute, so only execute is measured.
		if (showLoadTime)
			loadTime = System.currentTimeMillis();

		execute();
    
		if (showLoadTime)
    {
      // out is null when outputType is OUTPUT_STREAM, because defineOutput then sets only
      // outputStream, so no timing text is written.
      if (getOut() != null)
      {
        getOut().write(a.a("") +
          (System.currentTimeMillis() - loadTime) +
          a.a(""));
      }
    }
    
    afterExecute();
  }
  
  protected void reloadParent(PrintWriter out)
  {
    out.println("");
    out.println(a.a(""));
    out.println(a.a(""));
    out.println(a.a(""));
    out.println("");
  }

  /**
   * reset adds one extra line between the fixed lines; the one-argument overload passes true.
   */
  protected void reloadParentOpener(PrintWriter out, boolean reset)
  {
    out.println("");
    out.println(a.a(""));
    out.println(a.a(""));
    if (reset)
      out.println(a.a(""));
    out.println(a.a(""));
    out.println("");
  }

  protected void reloadParentOpener(PrintWriter out)
  {
    reloadParentOpener(out, true);
  }

  protected void forward(String uri) throws ServletException, IOException
  {
    RequestDispatcher rd = request.getRequestDispatcher(uri);
    rd.forward(request,response);
  }

  protected void sendRedirect(String uri) throws IOException
  {
    response.sendRedirect(uri);
  }

  protected void defineOutput() throws Exception
  {
    // An outputType other than the two constants leaves both out and outputStream untouched.
    switch(outputType)
    {
      case PRINT_WRITER:
      {
        // The InnerPrintWriter wraps the response writer instead of replacing it.
        if (isInnerPrintWriter)
        {
          this.out = new InnerPrintWriter(response.getWriter());
        }
        else
        {
          this.out = response.getWriter();
        }

        break;
      }

      case OUTPUT_STREAM:
      {
        this.outputStream = response.getOutputStream();
        break;
      }
    }
  }

  private void prepareExecute() throws Exception
  {
    // Output must exist before checkAuthorization, because logonSys is handed out.
    defineOutput();
    defineCache();
    checkAuthentication();
    checkAuthorization();
    checkManagerUser();
  }

  protected void checkManagerUser() throws  WFRAccessDenied
  {
    if (requiresManagerUser)
    {
      checkManager();
    }
  }

  protected void checkAuthentication() throws Exception
  {
    if (requiresAuthentication)
    {
      this.htmlInterface.checkAccess(true);
    }
  }

  protected void checkAuthorization() throws Exception
  {
    // When no data is loaded yet and the system property compares equal, ignoring case, to the
    // literal, a logon runs with fixed arguments before the flag checks.
    if (this.htmlInterface.getData() == null &&
        system.getProperty(ComponentProperty.REQUER_AUTENTICACAO).equalsIgnoreCase(a.a("")))
    {
      htmlInterface.logonSys(out, a.a(""), a.a(""),
        null, request, response, false, false);
    }

    if (this.checkFormAuthorization)
    {
      String formId = this.form;
      // Only the part before the first underscore is checked: "ABC_2" is checked as "ABC", and a
      // form without an underscore is checked whole.
      int formSeparator = formId.indexOf('_');

      if (formSeparator != -1)
        formId = formId.substring(0,formSeparator);

      this.htmlInterface.checkFormAuthorization(formId);
    }

    if (this.checkRuleAuthorization)
    {
      // Three parameters are tried in order and the first non-empty one wins; if all three are
      // empty, "" is checked.
      String ruleName = getParameter(a.a(""));

      if (ruleName.length() == 0)
      {
        ruleName = getParameter(a.a(""));
      }

      if (ruleName.length() == 0)
      {
        ruleName = getParameter(a.a(""));
      }

      this.htmlInterface.checkRuleAuthorization(ruleName);
    }

    if (this.checkReportAuthorization)
    {
      String reportName = getParameter(a.a(""));
      this.htmlInterface.checkReportAuthorization(reportName);
    }

    // Anonymous access is set up only when the action allows it and the interface is not yet
    // authenticated.
    if (this.allowsExternalAccess && !this.htmlInterface.isAuthenticated())
    {
      allowsAnonymousAccess();
    }

    // data is read again because logonSys or connect may have replaced it since the constructor
    // ran.
    this.data = htmlInterface.getData();
  }

  protected void checkManager() throws WFRAccessDenied
  {
    if (!this.htmlInterface.isManager())
    {
      throw new WFRAccessDenied(ExceptionMessage.ERROR_LOG_LIKE_MANAGER);
    }
  }

  protected void defineCache()
  {
    if (!isCacheable)
    {
      // The date header is set to 0, which is the epoch, so the response counts as already
      // expired.
      response.setHeader(a.a(""),        a.a(""));
      response.setHeader(a.a(""), a.a(""));
      response.setDateHeader (a.a(""),   0);
    }
  }

  protected boolean isPostMethod()
  {
    return this.methodType == POST_METHOD;
  }

  protected boolean isGetMethod()
  {
    boolean changedMethod = false;

    // parseBoolean gives true only for "true" in any case; "" or any other text leaves
    // changedMethod false.
    if (getParameter(a.a("")) != null)
      changedMethod = Boolean.parseBoolean(getParameter(a.a("")));

    return this.methodType == GET_METHOD || changedMethod;
  }

  protected void searchURLMethodType()
  {
    String actionMethod = getParameter(a.a(""));

    if (actionMethod.trim().length() > 0)
    {
      // Any integer is accepted: "1" selects POST_METHOD and "2" selects GET_METHOD. Text that is
      // not a number throws NumberFormatException.
      methodType = Integer.parseInt(actionMethod.trim());
    }
  }
  
  protected void allowsAnonymousAccess() throws Exception
  {
    // The session timeout is changed only when it differs from the interface's session time.
    if (session.getMaxInactiveInterval() != htmlInterface.getSessionTime())
    {
      session.setMaxInactiveInterval(htmlInterface.getSessionTime());
    }
    
    this.htmlInterface.connect();
    // A request attribute is set to true after connecting.
    request.setAttribute(a.a(""),true);
  }

  public WFRSystem getSystem()
  {
    return system;
  }

  public ServletContext getServletContext()
  {
    return servletContext;
  }

  public HttpServletRequest getRequest()
  {
    return request;
  }

  public HttpServletResponse getResponse()
  {
    return response;
  }

  public HttpSession getSession()
  {
    return session;
  }

  public PrintWriter getOut()
  {
    return out;
  }

  public String getForm()
  {
    return form;
  }

  public int getMethodType()
  {
    return methodType;
  }

  public HTMLInterface getHtmlInterface()
  {
    return this.htmlInterface;
  }

  public WFRData getData()
  {
    return data;
  }

  public void setServletContext(ServletContext servletContext)
  {
    this.servletContext = servletContext;
  }

  public void setRequest(HttpServletRequest request)
  {
    this.request = request;
  }

  public void setResponse(HttpServletResponse response)
  {
    this.response = response;
  }

  public void setSession(HttpSession session)
  {
    this.session = session;
  }

  /**
   * For PRINT_WRITER, defineOutput overwrites out during doAction, so a writer set here beforehand
   * is replaced.
   */
  public void setOut(PrintWriter out)
  {
    this.out = out;
  }

  public void setForm(String form)
  {
    this.form = form;
  }

  public void setMethodType(int method_type)
  {
    this.methodType = method_type;
  }

  public void setHtmlInterface(HTMLInterface htmlInterface)
  {
    this.htmlInterface = htmlInterface;
  }

  public void setData(WFRData data)
  {
    this.data = data;
  }

  public int getOutputType()
  {
    return outputType;
  }

  /**
   * defineOutput reads this during doAction, so the value must be set before doAction.
   */
  public void setOutputType(int outputType)
  {
    this.outputType = outputType;
  }

  public boolean isCacheable()
  {
    return isCacheable;
  }

  public void setCacheable(boolean isCacheable)
  {
    this.isCacheable = isCacheable;
  }

  public boolean isRequiresAuthentication()
  {
    return requiresAuthentication;
  }

  public void setRequiresAuthentication(boolean requiresAuthentication)
  {
    this.requiresAuthentication = requiresAuthentication;
  }

  public boolean isInnerPrintWriter()
  {
    return isInnerPrintWriter;
  }

  /**
   * defineOutput reads this during doAction, so the value must be set before doAction.
   */
  public void setInnerPrintWriter(boolean isInnerPrintWriter)
  {
    this.isInnerPrintWriter = isInnerPrintWriter;
  }

  public OutputStream getOutputStream()
  {
    return outputStream;
  }

  public void setOutputStream(OutputStream outputStream)
  {
    this.outputStream = outputStream;
  }

  public boolean isRequiresManagerUser()
  {
    return requiresManagerUser;
  }

  public void setRequiresManagerUser(boolean requiresManagerUser)
  {
    this.requiresManagerUser = requiresManagerUser;
  }

  public boolean isShowLoadTime()
  {
    return showLoadTime;
  }

  public void setShowLoadTime(boolean showLoadTime)
  {
    this.showLoadTime = showLoadTime;
  }

  public boolean isAllowsExternalAccess()
  {
    return allowsExternalAccess;
  }

  public void setAllowsExternalAccess(boolean allowsExternalAccess)
  {
    this.allowsExternalAccess = allowsExternalAccess;
  }

  public boolean isCheckFormAuthorization()
  {
    return checkFormAuthorization;
  }

  public void setCheckFormAuthorization(boolean checkFormAuthorization)
  {
    this.checkFormAuthorization = checkFormAuthorization;
  }

  public boolean isCheckRuleAuthorization()
  {
    return checkRuleAuthorization;
  }

  public void setCheckRuleAuthorization(boolean checkRuleAuthorization)
  {
    this.checkRuleAuthorization = checkRuleAuthorization;
  }

  public boolean isCheckReportAuthorization()
  {
    return checkReportAuthorization;
  }

  public void setCheckReportAuthorization(boolean checkReportAuthorization)
  {
    this.checkReportAuthorization = checkReportAuthorization;
  }

  public void setSystem(WFRSystem system)
  {
    this.system = system;
  }
  
  
}
